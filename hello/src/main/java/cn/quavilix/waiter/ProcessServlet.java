/*
 * Reports and controls the progress of an upload task, keyed by the taskid parameter, through
 * ServletContext attributes named stop_, totalSize_ and completedSize_ followed by the id.
 * stop=true sets stop_ to 1 and answers {"result":1}. A stop_ value of 2 answers {"result":2} and
 * clears the task. Otherwise a JSON object with taskid, speed, pro_status, total and completed is
 * written, and the task is cleared once completed equals a nonzero total. A missing taskid answers
 * "-1".
 */
package cn.quavilix.waiter;

import android.util.Log;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.simple.JSONObject;

/**
 * 查询文件上传的进度
 */
public class ProcessServlet extends BaseServlet {

	private static final long serialVersionUID = 1L;

	@SuppressWarnings("unchecked")
	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		Log.d("ProcessServlet", "-----------ProcessServlet.START---------------");
		response.setStatus(HttpServletResponse.SC_OK);
		PrintWriter out = response.getWriter();
		String taskId = request.getParameter("taskid");
		Log.d("ProcessServlet", "ID == " + taskId);
		if (taskId == null) {
			// 返回错误标识，taskid为空
			out.print("-1");
		} else {
			// 获取存放文件上传进度的上下文属性
			ServletContext context = this.getServletContext();
			String stop = request.getParameter("stop");
			if (stop != null && stop.equals("true")) {
				// The literal 1 is boxed to Integer, which matches the Integer cast used when this
				// attribute is read back.
				context.setAttribute("stop_" + taskId, 1);
				Log.v("ProcessServlet", "Set Attribute stop_" + taskId + ":" + "1");
				ProcessServlet.writeResult(1, out);
			} else {
				Integer attribute = (Integer) context.getAttribute("stop_" + taskId);
				// The null check comes first because comparing with 2 unboxes the Integer, which
				// would throw on null.
				if (attribute != null && attribute == 2) {
					ProcessServlet.writeResult(2, out);
					ProcessServlet.clearTaskAttributes(context, taskId);
				} 
				else {
					Long totalSize = (Long) context.getAttribute("totalSize_" + taskId);
					// A missing total counts as 0, which also keeps the clear-on-completion step
					// at the end from firing.
					if (totalSize == null)
						totalSize = 0L;
					Long completeSize = 0L;
					List<TaskInfo> completeSizeList = (List<TaskInfo>) context
							.getAttribute("completedSize_" + taskId);
                    
					int pro_status = -1;
					String speed = "";
					String resultTaskId = taskId;
					if (completeSizeList != null) {
						Log.d("ProcessServlet", "completedSizeList = " + completeSizeList.size());
						// With exactly one entry, its own figures are reported: completedSize,
						// fileSize, status and speed, with the entry's taskId replacing the
						// requested one.
						if (completeSizeList.size() == 1) {// 如果只有一个在传，就用真实速度
							TaskInfo uploadInfo = completeSizeList.get(0);
							completeSize = uploadInfo.completedSize;
							// fileSize is a String, and a non-numeric value makes parseLong throw
							// NumberFormatException.
							totalSize = Long.parseLong(uploadInfo.fileSize);
							pro_status = uploadInfo.status;
							speed = uploadInfo.speed;
							resultTaskId = uploadInfo.taskId;// 因为只有一个了，所以jar包请求的ID是这个
						} else {
							speed = "";// 否则设为空
							// With several entries, the completed sizes are summed, total keeps
							// the totalSize_ attribute, and pro_status takes the status of the
							// last entry whose status is not 1. Statuses 1, 3, 1, 4 give 4, and
							// all 1s, or an empty list, leave -1.
							for (TaskInfo uploador : completeSizeList) {
								completeSize += uploador.completedSize;
								if (uploador.status != 1) {
									pro_status = uploador.status;
								}
							}
						}
					}
					
					JSONObject json = new JSONObject();
 					json.put("taskid", resultTaskId);
					json.put("speed", speed);
					json.put("pro_status", pro_status);
					json.put("total", totalSize);
					json.put("completed", completeSize);

					out.println(json.toString());// 写回的json,发送回客户端
					Log.d("ProcessServlet", "JSON TO STRING = " + json.toString());

					// Long.equals compares values, so total 500 with completed 500 clears the
					// task. A total of 0 never clears it.
					if (totalSize != 0L) {
						if (totalSize.equals(completeSize)) {
							ProcessServlet.clearTaskAttributes(context, taskId);
						}
					}
				}
			}
		}
	}

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		doPost(request, response);
	}

	/**
	 * Removing all three attributes means a later poll with the same id sees no stop flag, a total
	 * of 0 and no entries.
	 */
	private static void clearTaskAttributes(ServletContext context, String taskId) {
		context.removeAttribute("stop_" + taskId);
		context.removeAttribute("totalSize_" + taskId);
		context.removeAttribute("completedSize_" + taskId);
	}

	/**
	 * Writes {"result":n} followed by a line break.
	 */
	private static void writeResult(int result, PrintWriter out) {
		JSONObject j = new JSONObject();
		j.put("result", result);
		out.println(j.toString());
	}
}
