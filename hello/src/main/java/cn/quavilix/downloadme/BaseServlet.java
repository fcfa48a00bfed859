/*
 * Base for servlets run inside an embedded Jetty on Android. init reads the app's Context from a
 * servlet-context attribute set by the host, so subclasses can use it while handling requests.
 */
package cn.quavilix.downloadme;

import android.content.Context;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

/*
 * 继承HttpServlet，同时增加主程序上下文成员
 */
public class BaseServlet extends HttpServlet{

	private static final long serialVersionUID = 3203085156267153962L;

	
	/*
	 * 主程序上下文
	 */
	public Context androidContext = null;
	
	
	/* (non-Javadoc)
	 * @see javax.servlet.GenericServlet#init(javax.servlet.ServletConfig)
	 * overwriting HttpServlet's method
	 * 初始化上下文
	 */
	public void init(ServletConfig config) throws ServletException {
		
		// This must run first so the inherited config and context lookups work in subclasses.
		super.init(config);
		
		//读取contentResolver属性，结果未使用
		config.getServletContext()
		.getAttribute("org.mortbay.ijetty.contentResolver");
		
		
		//主程序得上下文
		androidContext = (Context)(config.getServletContext().getAttribute("org.mortbay.ijetty.context"));
		// If the context attribute is missing, androidContext stays null, this call throws
		// NullPointerException and init fails.
		String s= androidContext.getApplicationInfo().packageName;
		
	}

	
	
}
