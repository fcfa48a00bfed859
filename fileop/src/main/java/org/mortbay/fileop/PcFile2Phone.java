package org.mortbay.fileop;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.FilenameUtils;

/**
 * Saves the files of a multipart upload from the PC into a folder of the phone.
 */
public class PcFile2Phone {
	/**
	 * Writes each file part into saveDir and returns the saved files' paths; null when the request
	 * holds no upload or a file can't be written. With overwrite, a file of the same name is
	 * replaced; without, the upload is saved under a new name beside it.
	 */
	public static List<String> upload(String saveDir, HttpServletRequest req, boolean overwrite) {
		if (!ServletFileUpload.isMultipartContent(req))
			return null;
		File dir = new File(saveDir);
		dir.mkdirs();
		ServletFileUpload upload = new ServletFileUpload(new DiskFileItemFactory());
		upload.setHeaderEncoding("utf-8");
		List<String> saved = new ArrayList<String>();
		try {
			for (Object part : upload.parseRequest(req)) {
				FileItem item = (FileItem) part;
				String name = FilenameUtils.getName(item.getName());
				if (item.isFormField() || name == null || name.length() == 0)
					continue;
				File file = new File(dir, name);
				for (int n = 1; !overwrite && file.exists(); n++)
					file = new File(dir, FilenameUtils.getBaseName(name) + "(" + n + ")"
							+ name.substring(FilenameUtils.getBaseName(name).length()));
				file.delete();
				item.write(file);
				saved.add(file.getAbsolutePath());
			}
		} catch (Exception e) {
			android.util.Log.e("PcFile2Phone", "upload failed", e);
			return null;
		}
		return saved.isEmpty() ? null : saved;
	}
}
