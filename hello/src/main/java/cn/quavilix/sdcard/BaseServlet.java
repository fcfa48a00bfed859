/*
 * Base servlet that, in init, picks up the ContentResolver and the Android Context that the
 * hosting application placed in the servlet context, so that subclasses can reach them.
 */
package cn.quavilix.sdcard;

import android.content.ContentResolver;
import android.content.Context;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

public class BaseServlet extends HttpServlet {

    private static final long serialVersionUID = 3203085156267153962L;

    /**
     * Static, so every servlet shares one value, and each servlet's init writes it again.
     */
    public static Context appContext = null;

    /**
     * Null until init has run; FileRemove relies on it for its media deletions.
     */
    public ContentResolver resolver = null;

    @Override
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
        resolver = (ContentResolver) config.getServletContext().getAttribute("org.mortbay.ijetty.contentResolver");
        appContext = (Context) config.getServletContext().getAttribute("org.mortbay.ijetty.context");
        String packageName = appContext.getApplicationInfo().packageName;
    }

}
