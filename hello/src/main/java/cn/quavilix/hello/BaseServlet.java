/*
 * Base servlet for the hello module. init takes the Android Context that the host Jetty stores
 * under "org.mortbay.ijetty.context" and logs it under the tag held in logTag.
 */
package cn.quavilix.hello;

import android.content.Context;
import android.util.Log;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

/*
 * 加入了一个androidContext上下文成员
 * 该成员为主程序的上下文
 */
public class BaseServlet extends HttpServlet{

	private static final long serialVersionUID = 3203085156267153962L;


	/**
	 * It is public and not final, so subclasses can set their own tag in their constructors before
	 * init logs with it.
	 */
	public String logTag = "hello";		
	
	public Context androidContext = null;

	/* (non-Javadoc)
	 * @see javax.servlet.GenericServlet#init(javax.servlet.ServletConfig)
	 * overwriting HttpServlet's method
	 */
	public void init(ServletConfig config) throws ServletException {
		
		super.init(config);
		
		// The content-resolver attribute is read, but its value is thrown away.
		config.getServletContext()
		.getAttribute("org.mortbay.ijetty.contentResolver");
		androidContext = (Context)(config.getServletContext().getAttribute("org.mortbay.ijetty.context"));
		
		// A missing context attribute leaves androidContext null, so this line throws
		// NullPointerException and init fails before it logs anything.
		String s = androidContext.getApplicationInfo().packageName;
		
		
		Log.d(logTag,"BaseServlet.androidContext="+androidContext);
		

		
	}
	
	
}
