/*
 * Downloads the image at imgUrl into the wallpaper folder on external storage and answers "1" or
 * "-1" as text. A DownloadProgress stored in the servlet context under "download_percent_" plus
 * the task id is updated in place as bytes arrive. After saving, a shared-preferences entry keyed
 * by the task id decides between deleting the file and passing it to the media scanner.
 */
package cn.quavilix.images;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.mortbay.fileop.MediaFileScanner;

import cn.quavilix.images.model.DownloadProgress;

public class LoveBiZhiDownload extends BaseServlet {
	private static final long serialVersionUID = 1L;

	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		response.setCharacterEncoding("utf-8");
		response.setContentType("text/html;charset=utf-8");
		response.setStatus(HttpServletResponse.SC_OK);
		PrintWriter wt = null;
		wt = response.getWriter();
		String imgUrl = request.getParameter("imgUrl");
		String taskid = request.getParameter("taskid");
		Log.d("images", "-----bizhi download----imgUrl-taskid--" + imgUrl
				+ "-----taskid=" + taskid);
		// A missing or empty imgUrl gets "-1" with no network access.
		if (TextUtils.isEmpty(imgUrl)) {
			wt.print("-1");
		} else {
			inputstreamtofile(request, wt, imgUrl, taskid);
		}

	}

	// 下载壁纸文件并记录下载进度
	private void inputstreamtofile(HttpServletRequest request, PrintWriter wt,
			String imgUrl, String taskid) throws IOException {
		InputStream insTream = null;
		FileOutputStream fos = null;
		File file = null;
		// Takes the text after the last slash, e.g. ".../img/abc.jpg" gives "abc.jpg".
		String fileName = imgUrl.substring(imgUrl.lastIndexOf('/') + 1,
				imgUrl.length());
		String saveFolder = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/wallpaper";
		DownloadProgress state = new DownloadProgress();
		state.percent = 0;
		state.taskId = taskid;
		// 将下载进度设置为0
		getServletContext().setAttribute(
				"download_percent_" + state.taskId, state);
		URL url = new URL(imgUrl);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(10 * 1000);
		insTream = conn.getInputStream();
		long maxSize = conn.getContentLength(); // 获取文件大小,单位是byte
		// getContentLength() returns -1 when the server sends no length; rejecting that also keeps
		// the percent division from dividing by zero.
		if (maxSize <= 0) {
			throw new RuntimeException("无法获知文件大小 ");
		}
		if (insTream == null) {
			throw new RuntimeException("stream is null");
		}
		long downLoadedSize = 0;
		File floderPath = new File(saveFolder);
		// 文件夹不存在则创建
		if (!floderPath.exists()) {
			floderPath.mkdirs();
		}

		Log.d("images", "-----bizhi download----fileName--"
				+ fileName);
		// A name without a dot, e.g. "abc", is saved as "abc.jpeg".
		if (fileName.indexOf(".") == -1) {
			fileName = fileName + ".jpeg";
		}
		file = new File(saveFolder + "/" + fileName);

		try {
			fos = new FileOutputStream(file);
			byte[] buff = new byte[1024];
			int hasRead = 0;
			// downLoadedSize is a long, so multiplying by 100 cannot overflow int; 512 of 2048
			// bytes gives 51200 / 2048 = 25 percent.
			while ((hasRead = insTream.read(buff)) != -1) {
				fos.write(buff, 0, hasRead);
				downLoadedSize = downLoadedSize + hasRead;
				// 计算文件的下载进度
				state.percent = (int) (downLoadedSize * 100 / maxSize);
			}
			fos.flush();
			fos.close();
			insTream.close();

			wt.print("1");
		} catch (IOException e) {
			// A failed read or write deletes the partial file and returns before the cancel check
			// and the scan.
			Log.e("ex", "inputstreamtofile .ex = " + e);
			wt.print("-1");
			file.delete();
			return;
		}
		Context ctx = context;
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		// A task with no stored entry reads as "1", so it counts as not cancelled; the match
		// ignores case.
		String selectedTag = sp.getString(taskid, "1");
		Log.d("images", "images taskid== " + taskid
				+ "-----iscancel==" + selectedTag);
		if ("USER_CANCELED".equalsIgnoreCase(selectedTag)) {
			// The "1" printed after the copy stays in the response, so a cancelled task adds "-1"
			// after it.
			wt.print("-1");
			wt.flush();
			wt.close();
			file.delete();
		} else {
			// Only a return value of 1 is logged; other results are ignored.
			int ret = MediaFileScanner.sanning(file, ctx);
			if (ret == 1) {
				Log.d("images", "Re-run-media-scanner, File is ["
						+ file.getName() + "]");
			}
		}

	}

	/**
	 * GET requests go through the same handling as POST.
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		doPost(request, response);
	}

}
