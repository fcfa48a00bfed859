/*
 * Base for the waiter servlets: when the class loads it makes the shared waiter folder on external
 * storage, and at init it takes the Android content resolver and context from servlet-context
 * attributes for subclasses to use. POST is routed to doGet, so a subclass that only overrides
 * doGet answers both methods.
 */
package cn.quavilix.waiter;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Environment;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BaseServlet extends HttpServlet {
	private static final long serialVersionUID = 3203085156267153962L;

	/**
	 * Computed once at class load from the external storage root at that moment.
	 */
	public static final String WAITER_DIR = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/quavilix/waiter";

	public ContentResolver contentResolver = null;
	public Context context = null;

	static {
		// mkdir creates only the final path element, not any missing parent folders.
		java.io.File ffff = new java.io.File(WAITER_DIR);
		if (ffff.exists() == false) {
			ffff.mkdir();
		}
	}

	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		// The hosting server must set both attributes on the servlet context before init; context
		// is dereferenced a few lines down, so a missing context attribute fails init with a
		// NullPointerException.
		contentResolver = (ContentResolver) config.getServletContext()
				.getAttribute("org.mortbay.ijetty.contentResolver");
		context = (Context) config.getServletContext().getAttribute(
				"org.mortbay.ijetty.context");
		final String appName = context.getApplicationInfo().packageName;
	}

	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		doGet(request, response);
	}

}
