/*
 * Gates web requests behind the password set on the phone. Loopback requests skip the password
 * check: they either pass, or are sent to the index page with a module chosen from a two-letter
 * path. Any other request passes if its IAMHOME cookie or its session holds the password, or if a
 * name in its path is on the public list. Otherwise the j_password parameter is checked, and the
 * client is redirected to the index page or to the login error page. init must run before any
 * request, because isPassword reads the phone's preferences through the stored Context.
 */
package cn.quavilix.hello;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class AuthenticationFilter implements Filter {

	private String logTag = "hello";
	/**
	 * Remains null until init sets it.
	 */
	private Context context = null;

	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {

		HttpServletRequest httpServletRequest = ((HttpServletRequest) request);
		HttpServletResponse httpServletResponse = (HttpServletResponse) response;
		// getSession() creates a session when none exists, so the session is not null in the code
		// below.
		HttpSession session = httpServletRequest.getSession();
		String path = httpServletRequest.getRequestURL().toString();
		Log.d(logTag, "path=" + path);
		// The text after the final '/', e.g. ".../ct" gives "ct", and a URL ending in '/' gives
		// "".
		String lastSegment = path.substring(path.lastIndexOf("/") + 1, path.length());
		// The desktop over USB connects through the phone's own loopback address.
		if ("127.0.0.1".equals(request.getRemoteAddr())) {
			Log.d(logTag, "from pc -- 127.0.0.1 ");
			String currentTag = getHtmlTag(lastSegment);
			// A loopback request with no known tag passes without any password.
			if (TextUtils.isEmpty(currentTag)) {
				Log.d(logTag, "htmlTag is null , so all request pass .go");
				chain.doFilter(request, response);
			} else {
				Log.d(logTag, "htmlTag=" + currentTag
						+ " , so all request pass .go");
				// A known segment such as "mg" redirects to /index.html?modelid_desk=messages
				// instead of serving the path.
				httpServletResponse
						.sendRedirect("/index.html?modelid_desk="
								+ currentTag);
			}
		} else {

			Cookie[] cookies = httpServletRequest.getCookies();
			if (cookies != null) {
				for (int i = 0; i < cookies.length; i++) {
					// Only cookies named IAMHOME are checked; the first one whose value matches
					// the password lets the request through.
					if (cookies[i].getName().equals("IAMHOME")) {
						Cookie cookie = cookies[i];
						String name = cookie.getName();
						String value = cookie.getValue();
						Log.d(logTag, "name=" + name);
						Log.d(logTag, "value=" + value);
						if ("IAMHOME".equalsIgnoreCase(name)
								&& isPassword(context, value)) {
							Log.d(logTag, "cookies Authentication is ok,pass the request!");
							chain.doFilter(request, response);
							return;
						}
					}
				}
			}

			if (session == null || session.getAttribute("iepassword") == null) {
				// The names in the path (folders, file names, extensions) decide, not the host or a
				// part of a name.
				String pathInfo = httpServletRequest.getPathInfo();
				// Splits on '/' and '.', so "/js/app.min.js" gives ["", "js", "app", "min", "js"];
				// that list contains "js", so the request passes.
				List<String> names = Arrays.asList((httpServletRequest.getServletPath()
						+ (pathInfo == null ? "" : pathInfo)).split("[/.]"));
				Log.d(logTag, "5-22-request path==" + names);
				if (!names.contains("login") && !names.contains("icon")
						&& !names.contains("img") && !names.contains("js")
						&& !names.contains("css") && !names.contains("assets")
						&& !names.contains("icons") && !names.contains("waiter")
						&& !names.contains("share") && !names.contains("andou")
						&& !names.contains("upload")) {
					Log.d(logTag, "----------AuthenticationFilter--------");
					String pagePassword = request.getParameter("j_password");

					// 判断当前请求是不是desk。
					if (lastSegment.length() == 2) {
						Log.d(logTag, "1.. from quavilix_desk PC, now="
								+ System.currentTimeMillis());
						String currentTag = getHtmlTag(lastSegment);
						session.setAttribute("tag", currentTag);
						Log.d(logTag, " tag="
								+ session.getAttribute("tag"));
					}

					Log.d(logTag, "----------pagePassword=***");
					Log.d(logTag, "----------mobilePassword=***");

					// A missing j_password is null and never equals the stored password, so the
					// request goes to the login page.
					if (isPassword(context, pagePassword)) {
						Log.d(logTag,
								"2 ... the first should be here ! now="
										+ System.currentTimeMillis());
						// Storing the password marks the session as signed in, so later requests
						// reach the final chain.doFilter.
						session.setAttribute("iepassword", pagePassword);
						String responseUrl = TextUtils
								.isEmpty((String) session
										.getAttribute("tag")) ? "/index.html"
								: ("/index.html?modelid_desk=" + session
										.getAttribute("tag"));
						httpServletResponse.sendRedirect(responseUrl);
					} else {
						Log.d(logTag, "1.. logint.html ..now="
								+ System.currentTimeMillis());
						httpServletResponse.sendRedirect("/login.html?error=1");
					}
				} else {
					chain.doFilter(request, response);
				}
			} else {
				chain.doFilter(request, response);
			}
		}
	}

	/** Whether the text is the password shown on the phone; "0" is stored when there is none. */
	static boolean isPassword(Context context, String text) {
		String mobilePassword = PreferenceManager.getDefaultSharedPreferences(context)
				.getString("iepassword", "0");
		// While the stored value is "0", nothing matches, so neither a cookie nor a password signs
		// anyone in until a password is set.
		return !"0".equals(mobilePassword) && mobilePassword.equals(text);
	}

	/**
	 * Maps a two-letter code, in any case, to the module name sent as modelid_desk; any other text
	 * gives "".
	 */
	private static String getHtmlTag(String path) {
		if (TextUtils.isEmpty(path)) {
			return "";
		} else if ("ct".equalsIgnoreCase(path)) {
			return "contacts";
		} else if ("mg".equalsIgnoreCase(path)) {
			return "messages";
		} else if ("cl".equalsIgnoreCase(path)) {
			return "calls";
		} else if ("bm".equalsIgnoreCase(path)) {
			return "bookmarks";
		} else if ("sd".equalsIgnoreCase(path)) {
			return "schedule";
		} else if ("eb".equalsIgnoreCase(path)) {
			return "elecBook";
		} else if ("ap".equalsIgnoreCase(path)) {
			return "applications";
		} else if ("pt".equalsIgnoreCase(path)) {
			return "pictures";
		} else if ("ms".equalsIgnoreCase(path)) {
			return "music";
		} else if ("vd".equalsIgnoreCase(path)) {
			return "video";
		} else if ("mp".equalsIgnoreCase(path)) {
			return "map";
		} else {
			return "";
		}
	}

	public void destroy() {
	}

	public void init(FilterConfig filterConfig) {
		// If the servlet context has no such attribute, context stays null.
		context = (Context) filterConfig.getServletContext().getAttribute(
				"org.mortbay.ijetty.context");
	}
}
