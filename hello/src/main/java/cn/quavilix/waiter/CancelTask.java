/*
 * Marks a task as cancelled by the user: the marker string is stored under the task id in the
 * app's default shared preferences, and the reply is an empty 200 response.
 */
package cn.quavilix.waiter;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CancelTask extends BaseServlet {
	private static final long serialVersionUID = 1L;

	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {

		response.setCharacterEncoding("utf-8");
		response.setContentType("text/html; charset=utf-8");
		response.setStatus(HttpServletResponse.SC_OK);
		PrintWriter out = response.getWriter();

		String taskid = request.getParameter("taskid");
		Log.d("waiter", "------------CancelTask---------taskid=" + taskid);

		SharedPreferences pre = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pre.edit();
		// The task id itself is the key, so a repeated taskid overwrites the same entry; commit
		// writes synchronously, so the mark is stored before the empty reply is flushed.
		editor.putString(taskid, "USER_CANCELED");
		editor.commit();

		out.flush();
	}

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		doPost(request, response);
	}
}
