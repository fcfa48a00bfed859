/*
 * Answers a progress poll for one download by reading the ServletContext attribute
 * "download_percent_" plus the taskid parameter, printing its stored percentage or -1, and
 * dropping the attribute once it reaches 100. GET requests go through the same handler.
 */
package cn.quavilix.audio;

import android.util.Log;

import cn.quavilix.audio.model.ItemInfo;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DownLoadProcessServlet extends BaseServlet {
	private static final long serialVersionUID = 1L;

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		
		// Encoding and content type are set before getWriter, because the writer's charset is
		// fixed when the writer is obtained.
		resp.setCharacterEncoding("utf-8");
		resp.setContentType("text/html;charset=utf-8");
		resp.setStatus(HttpServletResponse.SC_OK);
		
		PrintWriter writer = resp.getWriter();
		
		String competed_key = "download_percent_";
		
		String taskid = req.getParameter("taskid");
		
		ItemInfo item = (ItemInfo) getServletContext().getAttribute(competed_key+taskid);
		//item.name = 来自taskid,item.id = percent
		int percent = -1;
		
		// The stored name must equal the requested taskid, so an absent attribute and a mismatched
		// one both print -1.
		if(item != null&&taskid.equals(item.name)){
			percent = item.id;
			Log.d("download_process", "download music percent="+percent);
			writer.print(percent);
			writer.flush();
			writer.close();
			
			//100%,clear it
			if(percent == 100 ){
				// A later poll for this finished task finds no attribute and gets -1.
				getServletContext().removeAttribute(competed_key+taskid);
			}
			
		}
		else{
			writer.print("-1");
			Log.d("download_process", "percent is null");
			writer.close();
		}
		
	}

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		doPost(req,resp);
	}
	
}
