/*
 * Handles a login submit for both GET and POST. When the j_password parameter passes
 * AuthenticationFilter.isPassword, that value is stored in the session under both username and
 * iepassword, and the client is redirected to /index.html. Any other value redirects to
 * /login.html.
 */
package cn.quavilix.hello;

import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class HelloWorld extends BaseServlet {

	private static final long serialVersionUID = 1L;

	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		doGet(request, response);
	}

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {

		HttpSession hs = request.getSession();

		String pagePassword = request.getParameter("j_password");

		if (AuthenticationFilter.isPassword(androidContext, pagePassword)) {
			Log.d(logTag, "hello ...the first should be here ! now="
					+ System.currentTimeMillis());
			hs.setAttribute("username", pagePassword);
			hs.setAttribute("iepassword", pagePassword);
			// A null or empty tag gives plain "/index.html", while a tag of "7" gives
			// "/index.html?modelid_desk=7".
			String responseUrl = TextUtils.isEmpty((String) hs
					.getAttribute("tag")) ? "/index.html"
					: ("/index.html?modelid_desk=" + hs.getAttribute("tag"));
			response.sendRedirect(responseUrl);
		} else {
			response.sendRedirect("/login.html");
		}
	}
}
