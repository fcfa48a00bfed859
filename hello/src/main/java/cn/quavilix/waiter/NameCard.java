/*
 * Receives an uploaded name-card file and saves it in the namecard directory on external storage.
 * Progress is announced with one intent, broadcast first with status 0 before the upload and again
 * with 1 or -1 after it, sharing the sender address and task id. The reply body is "1" on success
 * and "-1" when the upload parameters or the upload fail.
 */
package cn.quavilix.waiter;

import android.content.Intent;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

//上传的名片文件
//默认的存放名片的目录是/quavilix/waiter_namecard/
public class NameCard extends BaseServlet{

	private static final long serialVersionUID = 1L;
	private static String namecardDir = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/quavilix/waiter_namecard";;

	static{
		File f = new File(WAITER_DIR);
		if(!f.exists()){
			f.mkdir();
		}
	}
	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		request.setCharacterEncoding("utf-8");
		PrintWriter out = response.getWriter();
		String remoteAddr = request.getRemoteAddr();

		TaskInfo taskInfo = new TaskInfo();
		int readUploadParams = FileUploadHelper.readUploadParams(request, taskInfo);
		// Only a result of 1 counts as valid parameters, and any other value replies -1 without
		// sending a broadcast.
		if (readUploadParams != 1) {
			out.print("-1");
			out.flush();
		} else {
			// saveDir is set before the broadcast and the upload, so the broadcast path and the
			// upload both use namecardDir.
			taskInfo.saveDir = NameCard.namecardDir;
			Intent i = new Intent("cn.quavilix.phone.ACTION.SEND");
			i.putExtra("type", "namecard");
			i.putExtra("who", remoteAddr);
			i.putExtra("spiritname", taskInfo.spiritName);
			i.putExtra("value", taskInfo.saveDir + "/" + taskInfo.fileName);
			i.putExtra("status", 0);
			i.putExtra("taskid", taskInfo.taskId);
			// The same intent is broadcast again below with only status replaced, so listeners can
			// match the start and end events by taskid.
			context.sendBroadcast(i);

			// A non-null result from uploadFiles is treated as success.
			if (FileUploadHelper.uploadFiles(request, taskInfo,
					this.getServletContext()) != null) {
				i.putExtra("status", 1);
				context.sendBroadcast(i);
				out.print("1");
				out.flush();
			} else {
				i.putExtra("status", -1);
				context.sendBroadcast(i);
				out.print("-1");
				out.flush();
			}
		}
	}

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		doPost(request, response);
	}

}
