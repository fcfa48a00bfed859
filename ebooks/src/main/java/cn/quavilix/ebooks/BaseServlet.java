/*
 * Base class for the ebook servlets, holding what they share: the list of ebook file extensions,
 * the ebook folder under external storage (created when the class loads), and the Android Context
 * that init takes from a servlet-context attribute for subclasses to use.
 */
package cn.quavilix.ebooks;

import android.content.Context;
import android.os.Environment;

import java.io.File;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

public class BaseServlet extends HttpServlet{

	private static final long serialVersionUID = 3203085156267153962L;

	public Context context = null;
	/**
	 * Each entry keeps its leading dot, because EbookList compares it with the suffix cut from the
	 * last dot of a file name.
	 */
	public static final String[] ebookExtensions = {".umd", ".txt", ".doc", ".docx", ".epub", ".pdf", ".jar"};
	
	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
        
		config.getServletContext().getAttribute(
        		"org.mortbay.ijetty.contentResolver");
		
        context = (Context)config.getServletContext().getAttribute(
        		"org.mortbay.ijetty.context");
        
        String pkgName = context.getApplicationInfo().packageName;
	}
	
    public static final String ebookDir = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/quavilix/ebooks";
    
    // make sure the ebook folder exists on external storage
    static {
    	File dir = new File(ebookDir);
    	if(!dir.exists())
    		dir.mkdir();
    }
}
