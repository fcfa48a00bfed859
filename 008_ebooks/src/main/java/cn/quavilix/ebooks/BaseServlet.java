package cn.quavilix.ebooks;

import android.content.Context;
import android.os.Environment;

import java.io.File;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

/**
 * Base servlet class; sets up the ebook directory and the Android context.
 */
public class BaseServlet extends HttpServlet {

	private static final long serialVersionUID = 3203085156267153962L;
	/**
	 * Suffixes keep their leading dot because searches compare them with the name's tail from the
	 * last dot onward. Matching is case-sensitive, so ".TXT" does not match ".txt".
	 */
	public static final String ebookExtensions[] = { ".umd", ".txt", ".doc", ".docx",
			".epub", ".pdf", ".jar" };
	public static final String ebookDir = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/quavilix/ebooks";
	public Context context = null;

	static {
		// This runs once, when the class loads. mkdir creates only the last path segment, so the
		// parent directory must already exist.
		File dir = new File(ebookDir);
		if (!dir.exists())
			dir.mkdir();
	}
	/*
	 * Overrides the init(ServletConfig) method to initialize a few global
	 * attributes, make them shorter to use: (non-Javadoc)
	 * 
	 * @see javax.servlet.GenericServlet#init(javax.servlet.ServletConfig)
	 */
	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		ServletContext ctx = config.getServletContext();
		ctx.getAttribute("org.mortbay.ijetty.contentResolver");
		// Subclasses use this context in every request. If the attribute is absent, context is
		// null and the next line throws, so init fails.
		context = (Context) ctx.getAttribute("org.mortbay.ijetty.context");
		String mPackageName = context.getApplicationInfo().packageName;

	}
}
