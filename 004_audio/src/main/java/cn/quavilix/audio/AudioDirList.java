/*
 * Builds the fixed list of ten audio categories and returns it as JSON. Each entry has a display
 * title, a live count from the MediaStore counting helpers inherited from BaseServlet, and a query
 * string in param. Music entries also carry a storage path. GET and POST give the same response.
 * The counts use the shared content resolver that BaseServlet.init stores, so the servlet must be
 * initialised before a request arrives.
 */
package cn.quavilix.audio;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio;
import android.util.Log;

import cn.quavilix.audio.model.CategoryItem;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.simple.JSONValue;

public class AudioDirList extends BaseServlet {
	private static final long serialVersionUID = 1L;

	/**
	 * POST has no separate meaning here and is answered exactly like GET.
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		doGet(request, response);
	}

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		response.setCharacterEncoding("utf-8");
		response.setContentType("applicatioin/json;charset=utf-8");
		response.setStatus(HttpServletResponse.SC_OK);
		PrintWriter writer = response.getWriter();
		Log.d("audio", "-----AudioDirList-------");

		List<CategoryItem> cataList = new ArrayList<CategoryItem>();

		CategoryItem item01 = new CategoryItem();
		item01.id = "" + 0;
		item01.title = "手机歌曲";
		item01.count = "";
		// This entry and the ringtone total at id 5 carry "-#-#-" instead of a listtype query,
		// which sets them apart from the entries that select a list.
		item01.param = "-#-#-";
		item01.path = "";
		cataList.add(item01);

		CategoryItem item3 = new CategoryItem();
		item3.id = "" + 1;
		item3.title = "最近三天";
		// countRecentMusic keeps rows whose day difference is strictly below the argument, so "4"
		// admits differences from 0 up to just under 4 days.
		item3.count = ""+countRecentMusic("4");//查询四天内歌曲
		item3.param = "listtype=music&value=4music";
		item3.path = externalPath + "/music";
		cataList.add(item3);

		CategoryItem item4 = new CategoryItem();
		item4.id = "" + 2;
		item4.title = "最近一周";
		item4.count = ""+countRecentMusic("8");//查询八天内歌曲
		item4.param = "listtype=music&value=8music";
		item4.path = externalPath + "/music";
		cataList.add(item4);

		CategoryItem item5 = new CategoryItem();
		item5.id = "" + 3;
		item5.title = "最近一月";
		item5.count = ""+countRecentMusic("31");//查询三十一天内歌曲
		item5.param = "listtype=music&value=31music";
		item5.path = externalPath + "/music";
		cataList.add(item5);

		CategoryItem item6 = new CategoryItem();
		item6.id = "" + 4;
		item6.title = "全部歌曲";
		item6.count = ""+countMusic();//查询全部歌曲
		item6.param = "listtype=music&value=allmusic";
		item6.path = externalPath + "/music";
		cataList.add(item6);

		CategoryItem itemsdc = new CategoryItem();
		itemsdc.id = "" + 5;
		itemsdc.title = "手机铃声";
		// Adds three separate counts, so a file flagged as both ringtone and alarm is counted once
		// in each and appears twice in this total.
		itemsdc.count = "" + (countAlarmRingtones() + countNotificationRingtones() + countRingtones());
		itemsdc.param = "-#-#-";
		cataList.add(itemsdc);

		CategoryItem sitem2 = new CategoryItem();
		sitem2.id = "" + 6;
		sitem2.title = "自定义铃声 ";
		Uri[] sdcStore = {MediaStore.Audio.Media.EXTERNAL_CONTENT_URI};
		// A single OR query over external storage only, so each file counts once here however many
		// ringtone flags it has, unlike the summed total above.
		Cursor sdc = contentResolver.query(sdcStore[0], null, Audio.Media.IS_RINGTONE + "=1 or "
				+ Audio.Media.IS_NOTIFICATION + "=1 or " + Audio.Media.IS_ALARM + "=1", null, null);
		sitem2.count = "" + sdc.getCount();
		sdc.close();
		sitem2.param = "listtype=ringsdcard&value=ring";
		cataList.add(sitem2);

		CategoryItem item7 = new CategoryItem();
		item7.id = "" + 7;
		item7.title = "来电铃声";
		item7.count = "" + countRingtones();
		item7.param = "listtype=ringcall&value=call";
		cataList.add(item7);

		CategoryItem item8 = new CategoryItem();
		item8.id = "" + 8;
		item8.title = "通知铃声";
		item8.count = "" + countNotificationRingtones();
		item8.param = "listtype=ringsms&value=sms";
		cataList.add(item8);

		CategoryItem item9 = new CategoryItem();
		item9.id = "" + 9;
		item9.title = "闹钟铃声";
		item9.count = "" + countAlarmRingtones();
		item9.param = "listtype=ringalarm&value=alarm";
		cataList.add(item9);

		// Wraps the serialised list under the key "cata", giving a body of the form
		// {"cata":[...]}.
		String jsonString = "{\"cata\":" + JSONValue.toJSONString(cataList) + "}";
		writer.print(jsonString);
		writer.flush();
	}
}
