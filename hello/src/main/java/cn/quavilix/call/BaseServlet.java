/*
 * Base servlet that, during init, reads an Android ContentResolver and Context from
 * servlet-context attributes named with the org.mortbay.ijetty prefix, so subclasses can use them.
 */
package cn.quavilix.call;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Environment;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

public class BaseServlet extends javax.servlet.http.HttpServlet
{	
  private static final long serialVersionUID = 3203085156267153962L;  
  /**
   * kk gives hours 1 to 24, so midnight prints as 24, not 00.
   */
  public static String datePattern = "yyyy-MM-dd kk:mm:ss";
  /**
   * Static, so every instance and subclass shares the resolver from the latest init. It is null
   * until init runs.
   */
  public static ContentResolver contentResolver = null;
  public Context context = null;  

  static {
      String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/quavilix/call";
  }
  
  @Override
  public void init(ServletConfig config) throws ServletException {
      super.init(config);
      
      contentResolver = (ContentResolver)config.getServletContext().getAttribute("org.mortbay.ijetty.contentResolver");
      context = (Context)config.getServletContext().getAttribute("org.mortbay.ijetty.context");
      // If the context attribute is absent, context is null and this line throws, so init fails.
      String packageName = context.getApplicationInfo().packageName;
  }
}
