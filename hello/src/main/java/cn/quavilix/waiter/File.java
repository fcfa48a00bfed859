/*
 * Receives an upload and saves it into a folder chosen by its file type, reporting progress by
 * broadcast. FileUploadHelper.readUploadParams first fills a TaskInfo from the request, and the
 * save folder is set from its fileType. A broadcast with status 0 then announces the task,
 * uploadFiles writes the data, and the same intent is sent again with status 1 or -1. The client
 * gets 1 or -1, and a saved file is passed to MediaFileScanner afterwards.
 */
package cn.quavilix.waiter;

import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.mortbay.fileop.MediaFileScanner;

public class File extends BaseServlet {
	private static final long serialVersionUID = 1L;
	/**
	 * readUploadParams returns this value when the upload parameters were read; any other result
	 * refuses the request with -1.
	 */
	private static int successCode = 1;
	private static String fileDir = Environment.getExternalStorageDirectory()
			.getAbsolutePath()
			+ "/quavilix/waiter_file";

	/**
	 * Each is a top-level folder on external storage that the static block creates at class load
	 * if it is missing.
	 */
	private static String photoDir, musicDir, videoDir, apkDir;

	static {
		java.io.File dir_file = new java.io.File(fileDir);
		if (dir_file.exists() == false) {
			dir_file.mkdir();
		}
		photoDir = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/photo";
		java.io.File dir_photo = new java.io.File(photoDir);
		if (dir_photo.exists() == false) {
			dir_photo.mkdir();
		}

		musicDir = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/music";
		java.io.File dir_music = new java.io.File(musicDir);
		if (dir_music.exists() == false) {
			dir_music.mkdir();
		}

		videoDir = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/video";
		java.io.File dir_video = new java.io.File(videoDir);
		if (dir_video.exists() == false) {
			dir_video.mkdir();
		}

		apkDir = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/apk";
		java.io.File dir_apk = new java.io.File(apkDir);
		if (dir_apk.exists() == false) {
			dir_apk.mkdir();
		}
	}

	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		request.setCharacterEncoding("utf-8");
		response.setStatus(HttpServletResponse.SC_OK);
		PrintWriter out = response.getWriter();
		Log.d("File", "---------Waiter.File-------------");

		String fromip = request.getRemoteAddr();
		TaskInfo ti = new TaskInfo();
		int resultCode = FileUploadHelper.readUploadParams(request, ti);
		
		String fileType = ti.fileType;
		String action ="cn.quavilix.phone.ACTION.SEND";
		// Any type other than image, audio, video and apk, including other and a null type, keeps
		// the waiter_file folder.
		String tmpDir = fileDir;
		if ("image".equals(fileType)) {
			tmpDir = photoDir;
		} else if ("audio".equals(fileType)) {
			tmpDir = musicDir;
		} else if ("video".equals(fileType)) {
			tmpDir = videoDir;
		} else if ("apk".equals(fileType)) {
			tmpDir = apkDir;
		}else if ("other".equals(fileType)) {

		}
		// Set after readUploadParams and before uploadFiles receives ti; the broadcast value joins
		// it with the file name, so an image a.jpg gives <storage root>/photo/a.jpg.
		ti.saveDir = tmpDir;
		if (resultCode == successCode) {
			// One Intent is sent up to twice and only its status extra changes, so both broadcasts
			// carry the same taskid, who, spiritname and value.
			Intent it = new Intent(action);
			it.putExtra("type", "file");
			it.putExtra("who", fromip);
			it.putExtra("spiritname", ti.spiritName);
			it.putExtra("value", ti.saveDir+"/"+ti.fileName);

			it.putExtra("status", 0);
			it.putExtra("taskid",ti.taskId);
			
			Log.d("File","task id is "+ti.taskId);
			context.sendBroadcast(it);
			// A null result marks a failed upload; otherwise the first entry is taken as the saved
			// file's path.
			List<String> queue = FileUploadHelper.uploadFiles(
					request,ti, getServletContext());
			if (queue != null) {
				it.putExtra("status", 1);
				Log.d("File", "-@fileShortName---fileName=" + queue.get(0)
						+ ",spiritname=" + ti.spiritName);
				context.sendBroadcast(it);
				out.print("1");
				out.flush();
				java.io.File output=null;
				// A scanner failure is only logged, and 1 has already been sent, so it never
				// changes the client's answer.
				try {
					output=new java.io.File(queue.get(0));
					if (MediaFileScanner.sanning(output,
							context) == 1) {
						Log.d("File", "Re-run-media-scanner, File is ["
								+ output.getName() + "]");
					}
				} catch (Exception ex) {
					Log.e("File",
							"MediaFileScanner.sanning(output, androidContext) , output="
									+ output);
				}
			} else {
				it.putExtra("status", -1);
				context.sendBroadcast(it);
				out.print("-1");
				out.flush();
			}

		} else {
			// Reading the parameters failed, so no broadcast is sent.
			out.print("-1");
			out.close();
		}
	}

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		doPost(request, response);
	}
}
