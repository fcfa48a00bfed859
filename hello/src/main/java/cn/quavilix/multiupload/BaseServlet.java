/*
 * Base servlet that, during init, reads the Android Context stored as a servlet-context attribute
 * and exposes it to subclasses through the public context field.
 */
package cn.quavilix.multiupload;

import android.content.Context;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

public class BaseServlet extends HttpServlet {
	private static final long serialVersionUID = 3203085156267153962L;

	public Context context = null;

	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		config.getServletContext().getAttribute("org.mortbay.ijetty.contentResolver");
		// Subclasses see a null context unless this init runs, so overrides of init must call
		// super.init.
		context = (Context) config.getServletContext().getAttribute(
				"org.mortbay.ijetty.context");
		String packageName = context.getApplicationInfo().packageName;
	}

}
