package cn.quavilix.audio;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;

public class RingtonesList extends BaseServlet {
	private static final long serialVersionUID = 1L;

	/**
	 * GET takes the same path as POST.
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		this.doPost(request, response);
	}
 
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws IOException {

		// 设置响应编码
		response.setCharacterEncoding("utf-8");
		response.setContentType("application/json;charset=utf-8");
		response.setStatus(200);
		PrintWriter out = response.getWriter();

		Log.d("audio", "-------RingtonesList----------");

		String ringtonestypeString = request.getParameter("mm");
		String requestURL = request.getRequestURL().toString();

		File ringDir = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/quavilix/resourcering/");

		String localDirFilesName = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/quavilix/resourcering/"
				+ "adm_ring_" + ringtonestypeString + ".json";

		// This blocks an "mm" value such as "../../x" that would make the path resolve outside
		// ringDir.
		if (!isInsideDir(ringDir, new File(localDirFilesName))) {
			response.sendError(HttpServletResponse.SC_BAD_REQUEST);
			return;
		}

		// 来自PC端的请求直接返回本地文件
		if (requestURL.contains("127.0.0.1")) {
			Log.d("audio", "from pc -- 127.0.0.1 ");

			// If the local file is missing, readFileToString throws an IOException that leaves
			// doPost uncaught.
			String jsonlocaldata = FileUtils.readFileToString(new File(
					localDirFilesName));
			Log.d("audio", "jsonlocaldata=" + jsonlocaldata);

			out.print(jsonlocaldata);
			out.flush();
			return;
		}

		// The cache name carries the day in yyyy_MM_dd form, so each category gets one cache file
		// per day. The first request on a new day misses the cache and fetches again.
		SimpleDateFormat sdffileString = new SimpleDateFormat("yyyy_MM_dd");

		String actionDateFileString = sdffileString.format(new Date(System
				.currentTimeMillis()));

		String cacheFileString = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/quavilix/resourcering/"
				+ "adm_ring_"
				+ actionDateFileString + "-" + ringtonestypeString + ".json";
		if (!isInsideDir(ringDir, new File(cacheFileString))) {
			response.sendError(HttpServletResponse.SC_BAD_REQUEST);
			return;
		}

		// 本地缓存
		String jsoncachedata = null;
		try {

			jsoncachedata = FileUtils.readFileToString(new File(cacheFileString));

			// Content of five characters or fewer counts as no cache and falls through to the
			// network fetch.
			if ((!TextUtils.isEmpty(jsoncachedata))
					&& jsoncachedata.length() > 5) {
				Log.d("audio", "jsoncachedata=" + jsoncachedata);
				// 回写到客户端
				out.print(jsoncachedata);
				out.flush();
				return;
			}

		} catch (IOException e) {
			// A missing or unreadable cache file is only logged, and the code goes on to the
			// remote fetch.
			Log.e("audio", "jsoncachedata(" + cacheFileString
					+ ") is null,pls go on to visit the web_out_api");

		}

		// 外网下载
		String outValue = "http://www.ringsource.example/ring/"
				+ ringtonestypeString + ".txt";
		Log.d("audio", "outValue=" + outValue);

		String outJsonData = NetWorker.fetchContent(outValue);

		// On a failed fetch the client gets a fixed fallback string, and nothing is cached.
		if ("-1".equalsIgnoreCase(outJsonData)) {
			Log.e("audio", "outJsonData=" + outJsonData);
			outJsonData = "[默认的分类json]";
			Log.d("audio", "outJsonData=" + outJsonData);
			// 回写到客户端
			out.print(outJsonData);
			out.flush();
			return;
		}
		Log.d("audio", "outJsonData=" + outJsonData);
		// 回写到客户端
		out.print(outJsonData);
		out.flush();

		// Caching starts only after a successful fetch has already been written and flushed to the
		// client.
		RingtonesCacheThread ringtonesCacheThread = new RingtonesCacheThread(cacheFileString, outJsonData);
		ringtonesCacheThread.start();
	}

	private static boolean isInsideDir(File baseDir, File file)
			throws IOException {
		// The trailing separator stops a sibling such as ".../resourcering2/..." from passing the
		// prefix test. getCanonicalPath resolves ".." before the comparison.
		String basePath = baseDir.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(basePath);
	}


}
