/*
 * Accepts multipart uploads, writes each file part into a directory under external storage and
 * passes each written file to the media scanner. The directory comes from the TO_SAVE_DIR query
 * parameter. A TO_SAVE_DIR form field, if present, replaces it, so fields are read in a first pass
 * and files in a second. A directory that is not on the SD card gets 403. Parse or write failures
 * get 500.
 */
package cn.quavilix.multiupload;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.FilenameUtils;
import org.mortbay.fileop.DouMiaoUtil;
import org.mortbay.fileop.MediaFileScanner;

public class MultiUploadServlet extends BaseServlet {

	private static final long serialVersionUID = 1L;
	private static String storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();

	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response) {
		//parsel request to get the file
		String toSaveDir = request.getParameter("TO_SAVE_DIR");
		String saveDir;
    	// An empty or missing parameter means the storage root itself, so a root of
    	// /storage/emulated/0 gives /storage/emulated/0/, and Music gives
    	// /storage/emulated/0/Music.
    	if(TextUtils.isEmpty(toSaveDir)) {
    		saveDir = storageRoot + File.separator;
    	} else {
    		saveDir = storageRoot + File.separator + toSaveDir;
    	}
    	Log.d("multiupload", "the file save path===" + saveDir);

    	File saveFile = new File(saveDir);
    	// The folder must be on the SD card.
    	if (!DouMiaoUtil.isOnSdcard(saveFile)) {
    		response.setStatus(HttpServletResponse.SC_FORBIDDEN);
    		return;
    	}
    	// The mkdirs result is not checked; the directory test below ends the request if creation
    	// failed.
    	if (!saveFile.exists()) {
    		saveFile.mkdirs();
    	}
    	//判定是当前是目录并可写情况下执行动作
    	if(!saveFile.isDirectory()) {
    		// These early exits set no status.
    		return;
    	}
    	if(!saveFile.canWrite()) {
    		return;
    	}
    	//创建文件工厂对象
    	DiskFileItemFactory factory = new DiskFileItemFactory();
    	//设置缓冲区
    	factory.setSizeThreshold(1024 * 1024);
		ServletFileUpload sfu = new ServletFileUpload(factory);
		// negative value: no size limit
		sfu.setSizeMax(-2147483648L);
		sfu.setHeaderEncoding("utf-8");

		//分流出formField
		List<FileItem> fileList = null;
		try {
            String name;
			fileList = sfu.parseRequest(request);
			for (FileItem fileItem : fileList) {
				if (fileItem.isFormField()) {
					//拿到name值
					name = fileItem.getFieldName();
					//获取到value值
					String value = null;
					try {
						// Values are URL-decoded as UTF-8, and the raw string is used if decoding
						// throws.
						value = URLDecoder.decode(fileItem.getString(), "utf-8");
					} catch (UnsupportedEncodingException e1) {
						value = fileItem.getString();
					}
					Log.d("multiupload", "value is=" + value + "-------name=" + name);
					// An empty value becomes the storage root, and /sdcard/DCIM is rebased to
					// storageRoot plus /DCIM.
					if (TextUtils.isEmpty(value)) {
						value = storageRoot;
					} else if (value.startsWith("/sdcard/") && storageRoot != "/sdcard") {
						value = storageRoot + value.replace("/sdcard", "");
					}
					//拿到指定上传的目录
					if ("TO_SAVE_DIR".equals(name)) {
						//此处获取到需要写的目录了，要去建立目录
						File saveDirFile = new File(value);
						if (!DouMiaoUtil.isOnSdcard(saveDirFile)) {
							response.setStatus(HttpServletResponse.SC_FORBIDDEN);
							return;
						}
						if (!saveDirFile.exists()) {
							// Unlike mkdirs above, mkdir creates only the last level.
							saveDirFile.mkdir();
						}
						saveDir = value;
						// The break stops the field pass, so only the first TO_SAVE_DIR field
						// counts.
						break;
					}
				}
			}

			for (FileItem fileItem : fileList) {
	           //文件name
				if (!fileItem.isFormField()) {
					//获得文件名字
		            String fileName = FilenameUtils.getName(fileItem.getName());
		            if(TextUtils.isEmpty(fileName) || ".".equals(fileName) || "..".equals(fileName)){
		                Log.d("multiupload", "isEmpty ,so continue!");
		                continue;
		            }

		            File uploadedFile = new File(saveDir,fileName);
		            Log.d("multiupload", "fileName="+fileName+"-----"+ fileItem.getName());
		            fileItem.write(uploadedFile);
		            // A result of 1 is only logged, and other results are ignored.
		            int res = MediaFileScanner.sanning(uploadedFile, context);
		            if (res == 1) {
		                Log.d("multiupload", "Re-run-media-scanner, File is [" + uploadedFile.getName() + "]");
		            }
		            Log.d("multiupload", "write one sdcard file ok,uploadedFile = " + uploadedFile);
				}

			}
		} catch (FileUploadException e) {
			Log.e("multiupload", "FileUploadException,e=" + e);
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		} catch (Exception e) {
			Log.e("multiupload", "Exception,e=" + e);
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		} finally {
			Log.d("multiupload", "upload finally ");
		}
    }

    @Override
    public void doGet(HttpServletRequest request, HttpServletResponse response) {
        // GET requests take the same upload path as POST.
        doPost(request, response);
    }
}
