/*
 * On click, builds a share text containing the current date and time and passes it to
 * UMSnsService.shareToSina, then finishes AboutActivity.
 */
package cn.quavilix.phone;

import android.view.View;

import com.umeng.api.sns.UMSnsService;

import java.text.SimpleDateFormat;
import java.util.Date;

final class UpdateClickListener implements View.OnClickListener {
	private final AboutActivity activity;
	UpdateClickListener(AboutActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(View view) {
		// Only ASCII letters are pattern letters in SimpleDateFormat, so the other characters pass
		// through as literal text, in the default locale and time zone.
		String sDateFormat = " yyyy年MM月dd日 HH时mm分 ";
		SimpleDateFormat formatter = new SimpleDateFormat(sDateFormat);
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String str = formatter.format(curDate);
		String mText = "在家庭wifi环境下,我在"
				+ str
				+ "用#安豆苗#同步手机和电脑之间的数据,通过浏览器就可以管理手机,真方便!."
				+ "下载地址: http://www.download.example/m/";
		UMSnsService.shareToSina(activity, mText, null);
		activity.finish();
	}
}
