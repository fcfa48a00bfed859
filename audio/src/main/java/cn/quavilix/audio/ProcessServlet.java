/*
 * Reports transfer progress for the task named by taskid, using attributes shared through the
 * ServletContext. A request with stop=true only records a stop flag. Otherwise a stop value of 2
 * answers 1001 and clears the task. If neither applies, the percentage is computed from an
 * UploadParam list, and the task's attributes are cleared once the completed size equals the file
 * size.
 */
package cn.quavilix.audio;

import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.mortbay.fileop.UploadParam;

public class ProcessServlet extends BaseServlet {
	private static final long serialVersionUID = 1L;
	private static final String LOG_TAG = "ProcessServlet";
	@Override
	public void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		Log.d(LOG_TAG, "----audio-------ProcessServlet.START---------------");
		
		PrintWriter writer = resp.getWriter();
		resp.setStatus(HttpServletResponse.SC_OK);
		
		String task_id = req.getParameter("taskid");
		ServletContext ctx = getServletContext();
		
		Log.d(LOG_TAG, "task ID == " + task_id);
		// A missing or empty taskid answers -1 without touching any attribute.
		if (TextUtils.isEmpty(task_id)) {
			writer.print("-1");
			return;
		}
		
		String stop = req.getParameter("stop");
		if(stop!=null && stop.equals("true")){
			// This branch is the only writer of stop_ in this servlet, and it always writes 1. The
			// poll below reacts only to the value 2.
			ctx.setAttribute("stop_"+task_id, 1);
			Log.v(LOG_TAG,"Set Attribute stop_"+task_id+":"+1);
			writer.print(1);
			return;
		}
		
		Integer stop_key = (Integer) ctx.getAttribute("stop_"+task_id);
		if(stop_key!=null && stop_key==2	){
			writer.print(1001);
			clearTaskAttributes(ctx,task_id);
			return ;
		}
		

		Long size = new Long(0);
		Long sCompletedSize = new Long(0);

		List<UploadParam> list = (List<UploadParam>) ctx
				.getAttribute("sdcardCompletedSize_"+task_id);
		
		if (list != null) {

			Log.d(LOG_TAG, "completedSizeList = " + list.size());

			// Only a single-entry list is read. Any other size leaves size at 0, so the reply is
			// 0.
			if (list.size() == 1) {
				UploadParam param = list.get(0);
				String speed = param.speed;
				
				sCompletedSize = param.sCompletedSize;
				// A fileSize that is not numeric makes parseLong throw NumberFormatException.
				size = Long.parseLong(param.fileSize);
				
				int error = param.sError;
			}
		}

		// percentage of the transfer completed so far
		int percent = 0;

		if (size == 0) {
			percent = 0;
		} else {
			// The arithmetic is done in long and truncates: 512 of 2048 gives 25, and 2047 of 2048
			// gives 99, so 100 appears only when the two sizes are equal.
			percent = (int) (sCompletedSize * 100 / size);
		}
		writer.print(percent);

		Log.d(LOG_TAG, "JSON TO STRING = " + percent);
		// Both values are boxed Longs, so equals compares their values where == would compare
		// references.
		if (size != 0 && size.equals(sCompletedSize)) {			
			clearTaskAttributes(ctx,task_id);
		}

	}

	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		doPost(req, resp);
	}

	/**
	 * Removes the stop flag, total size and progress list kept for this task, so a later poll with
	 * the same id finds none of them.
	 */
	private static void clearTaskAttributes(ServletContext ctx, String task_id) {
		ctx.removeAttribute("stop_" + task_id);
		ctx.removeAttribute("totalSize_" + task_id);
		ctx.removeAttribute("sdcardCompletedSize_" + task_id);
		ctx.removeAttribute("task_id");
	}
}
