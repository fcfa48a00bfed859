/*
 * Receives a multipart upload from the PC onto the SD card and publishes its progress through
 * servlet context attributes. checkParameter runs first: it fills an UploadParam from the request
 * and accepts the task only if the size is plain digits and fits in free space. upload then adds
 * that same param to the task's progress list, so readers of the context see sCompletedSize and
 * speed change while the listener runs. Finally it writes each file part into the chosen folder,
 * which must resolve onto the SD card.
 */
package org.mortbay.fileop;

import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.ProgressListener;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.FilenameUtils;

/**
 * Receives an upload from the PC while keeping its progress where the ProcessServlets read it:
 * the UploadParam in the list under "sdcardCompletedSize_" + taskid. Setting "stop_" + taskid to 1
 * stops the upload, which then sets it to 2.
 */
public class PCFileToPhoneWithProgress {
	/**
	 * The only success value; every failure path returns -1.
	 */
	public static final int SUCCESS = 1;
	/** The folder where the last upload was saved. */
	public static String target_save_dir;

	/**
	 * Reads the task's parameters (taskid, filename, filesize) into param and checks that the file
	 * fits on the SD card, under 2 GB.
	 */
	public static int checkParameter(HttpServletRequest req, UploadParam param, String saveDir) {
		param.taskId = req.getParameter("taskid");
		param.fileName = req.getParameter("filename");
		param.fileSize = req.getParameter("filesize");
		param.saveDir = saveDir;
		// The task id is required because it keys both the progress list and the stop flag.
		if (TextUtils.isEmpty(param.taskId))
			return -1;
		if (TextUtils.isEmpty(param.fileSize))
			param.fileSize = String.valueOf(Math.max(req.getContentLength(), 0));
		// Digits only, so empty, signed or decimal sizes are rejected before parsing.
		if (!param.fileSize.matches("[0-9]+"))
			return -1;
		long size = Long.parseLong(param.fileSize);
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			return -1;
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		long free = stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
		// 2L << 30 is 2147483648 bytes, so a size of 2147483647 passes when enough space is free,
		// and 2147483648 fails.
		return size < (2L << 30) && size <= free ? SUCCESS : -1;
	}

	/** Saves the file parts into param's folder (or the form's TO_SAVE_DIR, on the SD card); null on failure. */
	@SuppressWarnings("unchecked")
	public static List<String> upload(HttpServletRequest req, final UploadParam param, final ServletContext context) {
		if (!ServletFileUpload.isMultipartContent(req))
			return null;
		// The list may already hold entries from earlier calls with the same task id; each call
		// appends its own param.
		List<UploadParam> progress = (List<UploadParam>) context.getAttribute("sdcardCompletedSize_" + param.taskId);
		if (progress == null) {
			progress = new ArrayList<UploadParam>();
			context.setAttribute("sdcardCompletedSize_" + param.taskId, progress);
		}
		progress.add(param);
		ServletFileUpload upload = new ServletFileUpload(new DiskFileItemFactory());
		upload.setHeaderEncoding("utf-8");
		upload.setProgressListener(new ProgressListener() {
			// lastTime and lastBytes keep the previous speed sample, so speed is measured over
			// windows of at least 500 ms.
			private long lastTime = System.currentTimeMillis();
			private long lastBytes = 0;

			public void update(long bytesRead, long contentLength, int items) {
				// Throwing here aborts parseRequest, and the catch block then records the error.
				if (Integer.valueOf(1).equals(context.getAttribute("stop_" + param.taskId)))
					throw new IllegalStateException("upload stopped");
				long now = System.currentTimeMillis();
				if (now - lastTime >= 500) {
					// Integer arithmetic gives KB per second over the window, e.g. 512000 bytes in
					// 500 ms: 512000*1000/1024/500 = 1000, giving "1000KB/s".
					param.speed = (bytesRead - lastBytes) * 1000 / 1024 / (now - lastTime) + "KB/s";
					lastTime = now;
					lastBytes = bytesRead;
				}
				// The declared size caps the value, because bytesRead also counts multipart
				// headers and boundaries.
				param.sCompletedSize = Math.min(bytesRead, Long.parseLong(param.fileSize));
			}
		});
		List<String> saved = new ArrayList<String>();
		try {
			List<FileItem> items = upload.parseRequest(req);
			String saveDir = param.saveDir;
			// A TO_SAVE_DIR form field overrides param.saveDir; if there are several, the last one
			// wins.
			for (FileItem item : items)
				if (item.isFormField() && "TO_SAVE_DIR".equals(item.getFieldName()))
					saveDir = item.getString("utf-8");
			// Only a leading "/sdcard" that stands alone or is followed by '/' is swapped for the
			// real storage path, so "/sdcard/Music" maps onto the card while "/sdcardx" is left as
			// it is.
			File dir = new File(saveDir.replaceFirst("^/sdcard(?=/|$)",
					Environment.getExternalStorageDirectory().getAbsolutePath()));
			// The check runs on the resolved folder, so a folder off the card writes nothing and
			// ends in the catch block.
			if (!DouMiaoUtil.isOnSdcard(dir))
				throw new IOException("not on the SD card: " + dir);
			dir.mkdirs();
			for (FileItem item : items) {
				// getName drops any folder part the client sent, so each file lands directly in
				// dir.
				String name = FilenameUtils.getName(item.getName());
				if (item.isFormField() || TextUtils.isEmpty(name))
					continue;
				File file = new File(dir, name);
				// A file of the same name is replaced.
				file.delete();
				item.write(file);
				saved.add(file.getAbsolutePath());
			}
			target_save_dir = dir.getAbsolutePath();
			// Marks the task complete at the declared size, even if the last listener update fell
			// short of it.
			param.sCompletedSize = Long.parseLong(param.fileSize);
			return saved;
		} catch (Exception e) {
			param.sError = 1;
			if (Integer.valueOf(1).equals(context.getAttribute("stop_" + param.taskId)))
				context.setAttribute("stop_" + param.taskId, 2);
			android.util.Log.e("PCFileToPhone", "upload failed", e);
			return null;
		}
	}
}
