/*
 * Backs the bookmark servlets: the static block makes sure the bookmark folder on external storage
 * exists, and init pulls the Android content resolver and context from servlet-context attributes
 * set by the hosting container. Subclasses use those two fields, the action names and
 * deleteBookmarks. init must run before any subclass handles a request, because resolver and
 * context stay null until then.
 */
package cn.quavilix.bookmark;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Environment;
import android.provider.Browser;

import java.io.File;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

public class BaseServlet extends HttpServlet {
	private static final long serialVersionUID = 3203085156267153962L;
	/**
	 * Resolved once at class load; export writes its files here and import stores uploads here.
	 */
	public static final String bookmarkDir=Environment.getExternalStorageDirectory().getAbsolutePath()+"/quavilix/bookmarks";
	public ContentResolver resolver=null;
	public Context context=null;
	public String updateAction="update";
	public String deleteAction="delete";
	public String newAction="new";
	public String listAction="list";
	static{
		/**----定义并创建目录文件夹----*/
		File nf=new File(bookmarkDir);
		if(!nf.exists()){
			// mkdir creates only the last path element, so this succeeds only if the parent folder
			// already exists.
			nf.mkdir();
		}
	}
	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		resolver=(ContentResolver)config.getServletContext().getAttribute("org.mortbay.ijetty.contentResolver");
		context=(Context)config.getServletContext().getAttribute("org.mortbay.ijetty.context");
		String pn=context.getApplicationInfo().packageName;
	}
	/**
	 * 删除书签,idstring为空时删除全部
	 * @param deType 浏览器包名
	 * @param idstring 逗号分隔的书签id
	 * @return 删除的条数
	 */
	public final int deleteBookmarks(String deType,String idstring){
		int result=0;
		// Only the stock browser package is handled; any other deType deletes nothing and returns
		// 0.
		if("com.android.browser".equalsIgnoreCase(deType)){
			if(idstring!=null){
				/**用占位符传入id,避免拼接SQL*/
				String[] ids=idstring.split(",");
				StringBuilder marks=new StringBuilder();
				for(int i=0;i<ids.length;i++){
					ids[i]=ids[i].trim();
					if(i>0){
						marks.append(",");
					}
					marks.append("?");
				}
				// Example: idstring "3, 7" gives ids {"3","7"} after trimming and the selection
				// "_id in (?,?)".
				result=resolver.delete(Browser.BOOKMARKS_URI, "_id in ("+marks+")", ids);
			}else{
				// A null idstring passes no selection, so every row under the bookmarks URI is
				// removed.
				result=resolver.delete(Browser.BOOKMARKS_URI, null, null); 
			}
			
		}
		return result;
	}
	
}
