/*
 * Shares a slide position between clients through the servlet context. A request with a percent
 * parameter stores it and opens the slide-image activity with that value. A request without one
 * gets the stored value back, but only when the caller's address equals the server's local
 * address.
 */
package cn.quavilix.waiter;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ImageInfo extends BaseServlet {
	private static final long serialVersionUID = 1L;

	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {

		response.setCharacterEncoding("utf-8");
		response.setContentType("applicatioin/json;charset=utf-8");
		response.setStatus(HttpServletResponse.SC_OK);
		PrintWriter out = response.getWriter();

		final String percent = request.getParameter("percent");
		Log.d("waiter", "percent IS " + percent);

		if (!TextUtils.isEmpty(percent)) {
			// As a servlet-context attribute, the value is shared by every request to this web app
			// and replaced by each new percent.
			this.getServletContext().setAttribute("percent", percent);

			Intent it = new Intent("cn.quavilix2.action.SLIDE_IMAGE");
			it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			it.putExtra("percent", percent);
			context.startActivity(it);
		} else {
			// A remote caller without percent gets an empty reply, and so does a local one before
			// any value has been stored.
			if (request.getRemoteAddr().equals(request.getLocalAddr())) {
				final String percentNOW = (String) this.getServletContext()
						.getAttribute("percent");
				if (!TextUtils.isEmpty(percentNOW)) {
					out.print(percentNOW);
					out.flush();
				}
			}
		}
	}

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		doPost(request, response);
	}
}
