package cn.quavilix.images;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;

public class LoveBiZhiImg extends BaseServlet {
	private static final long serialVersionUID = 1L;

	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		doPost(request, response);
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		response.setCharacterEncoding("utf-8");
		response.setContentType("application/json;charset=utf-8");
		response.setStatus(HttpServletResponse.SC_OK);
		PrintWriter wt = null;
		wt = response.getWriter();
		String outValue = null;
		String outJsonData = "{}";
		Log.d("images", "-------LoveBiZhiImg----------");
		String url = request.getParameter("url");
		String mm = request.getParameter("mm");
		boolean islocal = false;
		String requestUrl = request.getRequestURL().toString();
		StringBuilder dir_cache_file_name = new StringBuilder();
		dir_cache_file_name.append(Environment.getExternalStorageDirectory()
				.getAbsolutePath());
		dir_cache_file_name.append("/quavilix/");
		dir_cache_file_name.append("resourcewallpaper/lbz_wallpaper_");
		// A null mm is appended as the text "null", giving lbz_wallpaper_null.json.
		dir_cache_file_name.append(mm);
		dir_cache_file_name.append(".json");
		if (requestUrl.contains("127.0.0.1")) {
			Log.d("images", "from pc -- 127.0.0.1 ");
			File file = new File(dir_cache_file_name.toString());
			File baseDir = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/quavilix/resourcewallpaper");
			// The trailing separator stops a sibling such as resourcewallpaper2 from passing the
			// prefix test; an mm of "/../../x" resolves outside the folder and is rejected with
			// FileNotFoundException.
			String basePath = baseDir.getCanonicalPath() + File.separator;
			if (!file.getCanonicalPath().startsWith(basePath)) {
				throw new FileNotFoundException(file.getPath());
			}
			String jsonlocaldata;
			// A missing file makes this throw, and the IOException leaves doPost.
			jsonlocaldata = FileUtils.readFileToString(file);
			Log.d("images", "jsonlocaldata=" + jsonlocaldata);
			wt.print(jsonlocaldata);
			wt.flush();
			// Setting the flag skips the network branch, so only the cached text is sent.
			islocal = true;
		}
		if (!islocal) {
			// Only the catalogue's own host, which its category list names, is fetched.
			outValue = onHost(url, "partner.lovebizhi.com");
			Log.d("images", "outValue=" + outValue);
			outJsonData = NetWorker.fetch(outValue);
			// NetWorker.fetch reports every failure as the text "-1", so that value selects the
			// fallback JSON.
			if ("-1".equalsIgnoreCase(outJsonData)) {
				Log.e("images", "outJsonData=" + outJsonData);
				outJsonData = "{'category': [{'name': '壁纸分类下的列表','api': 'http://partner.example/wallpaper.php?a=detail&model_id=100&id=1'}]}";
				wt.print(outJsonData);
				wt.flush();
			} else {
				Log.d("images", "outJsonData=" + outJsonData);
				wt.print(outJsonData);
				wt.flush();
			}
		}
	}
}
