/*
 * Reports the progress of a task named by taskid, reading state kept in the ServletContext under
 * "stop_", "totalSize_" and "completedSize_" keys followed by the id. A request with stop=true
 * stores 1 under the stop key for upload listeners to poll. A poll that finds 2 there reports
 * result 2 and clears the task's keys. Otherwise it returns JSON with the id, speed, status, total
 * and completed bytes, and clears the keys once completed equals a nonzero total.
 */
package cn.quavilix.waiter;

import android.util.Log;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.simple.JSONObject;

/**
 * 进度检测服务 
 */
public class ProcessServlet extends BaseServlet {	
	private static final long serialVersionUID = 1L;
    
	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {		
    	Log.d("ProcessServlet","-----------ProcessServlet.START---------------");
    	response.setStatus(HttpServletResponse.SC_OK);
    	PrintWriter	out = response.getWriter();
		String taskid = request.getParameter("taskid");//通过taskid标示进度
		Log.d("ProcessServlet","ID == " + taskid);
		// A missing taskid gives a plain "-1" instead of JSON.
		if(taskid == null) {
			out.print("-1");
		} else {
			ServletContext connContext = getServletContext();		
			String stopString = request.getParameter("stop");
			if(stopString != null && stopString.equals("true")) {				
				connContext.setAttribute("stop_" + taskid, 1);
				Log.v("ProcessServlet","Set Attribute stop_"+taskid+":"+1);
				writeResult(1, out);
				return ;
			}else {
				Integer flag = (Integer)connContext.getAttribute("stop_"+ taskid);
				// Only a stored value of 2 ends the task here; a stored 1 falls through to the
				// normal progress reply.
				if(flag != null && flag == 2){
					writeResult(2, out);
					clearTaskAttributes(connContext, taskid);				
					return ;
				}
			}
			
			Long totalSize = (Long)connContext.getAttribute("totalSize_" + taskid);	//总进度		
			if(totalSize == null) {
				// With no stored total the reply shows 0, and the cleanup below never fires.
				totalSize = new Long(0);
			}
			Long proccedSize = new Long(0);
			String speed = "";
			int status = -1;
			String resultTaskId = taskid;
			
			@SuppressWarnings("unchecked")
			List<TaskInfo> list = (List<TaskInfo>)connContext.getAttribute("completedSize_" + taskid);
			if(list != null) {
				Log.d("ProcessServlet","completedSizeList = "+list.size());
				// With one entry, that entry's id, speed, status and parsed total replace the
				// defaults, and a non-numeric total throws NumberFormatException.
				if(list.size() == 1) {
					//获取当前进度状态
					TaskInfo info = list.get(0);
					resultTaskId = info.taskId;
					speed = info.speed;					
					status = info.status;
					proccedSize = info.completedSize;
					totalSize = Long.parseLong(info.totalSize);					
				}else {//不报错的计算大于一个的进度
					// With several entries the completed bytes are summed, speed stays empty and
					// the total stays the context value. Status takes the last entry whose status
					// is not 1: statuses 1, 1002, 1 give 1002, and all 1s leave -1.
					for(TaskInfo info : list) {
						if(info.status != 1) {
							status = info.status;
						}
						proccedSize += info.completedSize;	
					}
				}				
			}
			
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("taskid", resultTaskId);
			jsonObject.put("speed",speed);
			jsonObject.put("pro_status",status);			
			jsonObject.put("total", totalSize);
			jsonObject.put("completed", proccedSize);
			out.println(jsonObject.toString());
			Log.d("ProcessServlet","JSON TO STRING = "+jsonObject.toString());
			// Cleanup runs after the reply is written, so this poll still shows full progress.
			// With total 2048 and completed 2048, the next poll gets zeros and status -1.
			if(totalSize!=0 && totalSize.equals(proccedSize)) {
				clearTaskAttributes(connContext, taskid);
			}
		}
	}

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
       doPost(request, response);
	}
	
	/**
	 * Removes all three of the task's context keys.
	 */
	private static void clearTaskAttributes(ServletContext context, String taskid) {
		context.removeAttribute("stop_"+ taskid);
		context.removeAttribute("totalSize_" + taskid);
		context.removeAttribute("completedSize_" + taskid);
	}
	
	/**
	 * Writes {"result": n} as a single JSON line.
	 */
	private static void writeResult(int result,PrintWriter out) {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("result", result);
		out.println(jsonObject.toString());
	}
}
