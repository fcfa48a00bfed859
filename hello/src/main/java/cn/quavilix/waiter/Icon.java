/*
 * Streams one of four built-in Android menu icons as a download, chosen by the icon parameter. The
 * codes 111, 222 and 333 pick compass, crop and manage, and any other value gets the help icon.
 * The download name is the parameter plus .png. Only doGet is overridden, and POST reaches it
 * through BaseServlet.doPost.
 */
package cn.quavilix.waiter;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Icon extends BaseServlet {

	@Override
	public void doGet(final HttpServletRequest request,
			final HttpServletResponse response) throws ServletException,
			IOException {

		try {
			response.setCharacterEncoding("utf-8");
			response.setContentType("applicatioin/OCTET-STREAM;charset=utf-8");
			response.setStatus(HttpServletResponse.SC_OK);

			Log.d("waiter", "---------Icon-------------");

			String icon = request.getParameter("icon");
			InputStream is = null;
			// equalsIgnoreCase accepts a null argument, so a request without icon falls through to
			// the help icon and is named null.png.
			if ("111".equalsIgnoreCase(icon)) {
				is = context.getResources().openRawResource(
						android.R.drawable.ic_menu_compass);
			} else if ("222".equalsIgnoreCase(icon)) {
				is = context.getResources().openRawResource(
						android.R.drawable.ic_menu_crop);
			} else if ("333".equalsIgnoreCase(icon)) {
				is = context.getResources().openRawResource(
						android.R.drawable.ic_menu_manage);
			} else {
				is = context.getResources().openRawResource(
						android.R.drawable.ic_menu_help);
			}

			// openRawResource reports a missing resource by throwing, so is is non-null whenever
			// this line is reached.
			if (is != null) {
				response.addHeader("Content-Disposition", "attachment;filename=\""
						+ icon + ".png" + "\"");
				ServletOutputStream output = response.getOutputStream();
				byte[] buffer = new byte[1024];
				int cur_len = 0;
				while ((cur_len = is.read(buffer)) != -1) {
					output.write(buffer, 0, cur_len);
					output.flush();
				}
				is.close();
				output.close();
				is=null;
				System.gc();
				Log.d("waiter", "---------Icon---END-----------");
			}

		}

		finally {

		}
	}
}
