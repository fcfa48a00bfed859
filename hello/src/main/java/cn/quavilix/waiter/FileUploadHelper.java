/*
 * Receives a multipart HTTP upload into a task's folder and, beforehand, checks the upload's
 * declared parameters against free storage. readUploadParams fills a TaskInfo from query
 * parameters and returns 1 or -1. uploadFiles then adds that TaskInfo to a servlet-context list
 * keyed "completedSize_" plus the task id, attaches an UploadProgressListener that updates the
 * same TaskInfo while the body is parsed, and may redirect output to a TO_SAVE_DIR form field. It
 * writes every non-empty file part under a name cleaned by decodeFileName and returns the saved
 * paths, or null on failure.
 */
package cn.quavilix.waiter;

import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.mortbay.fileop.DouMiaoUtil;

/**
 * 文件上传接收
 */
public final class FileUploadHelper {

    /**
     * Value readUploadParams returns when a check passes; every failure returns -1.
     */
    private static int okResult = 1;
    /**
     * 1048576; because sizes are compared in KB, doubling it gives the 2 GiB limit (2097152 KB).
     */
    private static long sizeBase = 1024L * 1024L;

    /**
     * Returns the paths of written files, or null when the request is not multipart, the folder is
     * unusable, or parsing or writing fails.
     */
    public static List uploadFiles(HttpServletRequest request, TaskInfo taskInfo, ServletContext servletContext) {
        org.apache.commons.fileupload.FileItemFactory factory;
        List uploadSuccessFiles;
        File saveFileDir;
        org.apache.commons.fileupload.servlet.ServletFileUpload upload;
        java.util.List files;

        Log.d("FileUpload","--------upload---------");
        
        if (!ServletFileUpload.isMultipartContent(request)) {
        	Log.e("FileUpload","request is not FileFormat , (isMultipartContent)");
            return null;
        }
        
        uploadSuccessFiles = new ArrayList();
        saveFileDir = new File(taskInfo.saveDir);
        // mkdir creates only the last folder level, so a missing parent leaves no directory and
        // the next check returns null.
        if (!saveFileDir.exists()) {
            saveFileDir.mkdir();
        }
        if (!saveFileDir.isDirectory()) {
            return null;
        }
        if (!saveFileDir.canWrite()) {
            return null;
        }
        
		
        // Each call appends taskInfo to this shared list, so a repeated task id adds the same list
        // another entry.
        List completedSizeList = (List) servletContext.getAttribute((new StringBuilder()).append("completedSize_").append(taskInfo.taskId).toString());
        if (completedSizeList == null) {
            completedSizeList = new ArrayList();
            Log.d("FileUpload","completedSizeList " + (new StringBuilder()).append("completedSize_").append(taskInfo.taskId).toString());
            servletContext.setAttribute((new StringBuilder()).append("completedSize_").append(taskInfo.taskId).toString(), completedSizeList);
        }
        completedSizeList.add(taskInfo);

        // Parts up to 1 MiB stay in memory; larger ones are spooled to temporary files before
        // being written.
        factory = new DiskFileItemFactory();
        ((DiskFileItemFactory) (factory)).setSizeThreshold(1048576);
        upload = new ServletFileUpload(factory);
        // A negative limit turns off the total request size check in Commons FileUpload, so size
        // is limited only by readUploadParams.
        upload.setSizeMax(-2147483648L);
        upload.setProgressListener(new UploadProgressListener(taskInfo.taskId, servletContext, upload, taskInfo));
        
        try {
			// The whole body is parsed before either loop, so the TO_SAVE_DIR field applies to
			// every file part wherever it appears in the form.
			files = upload.parseRequest(request);
			for (Iterator iterator = files.iterator(); iterator.hasNext();)
			{
				FileItem fileItem = (FileItem) iterator.next();
				// The first pass looks only at plain form fields and stops at the first
				// TO_SAVE_DIR.
				if (!fileItem.isFormField()) continue;
				String fieldName = fileItem.getFieldName();
				String value = fileItem.getString();
				if ("TO_SAVE_DIR".equals(fieldName)){
					saveFileDir = new File(value);
					// The folder must be on the SD card; any other fails the upload.
					if (!DouMiaoUtil.isOnSdcard(saveFileDir))
						throw new IOException("not on the SD card: " + value);
					if (!saveFileDir.exists())
						saveFileDir.mkdir();
					
					break;
				}
			}
        	
			 for (Iterator iterator = files.iterator(); iterator.hasNext();){
	                FileItem fileItem = (FileItem) iterator.next();
	                if (!fileItem.isFormField()) {
	                    Log.d("FileUpload", "isNotFormField="+fileItem);
	                    String fileName = fileItem.getName();
	                    if(TextUtils.isEmpty(fileName)){
	                    	Log.d("FileUpload", "isEmpty ,so continue!");
	                        continue;
	                    }
	                    // The name is decoded twice; both calls give the same result, used for the
	                    // file and for the returned path.
	                    File saveFile = new File(saveFileDir, decodeFileName(fileName));
	                    fileItem.write(saveFile);
	                    uploadSuccessFiles.add((new StringBuilder()).append(saveFileDir).append("/").append(decodeFileName(fileName)).toString());
	                    Log.d("FileUpload", (new StringBuilder()).append("write one sdcard file ok,saveFile = ").append(saveFile).toString());
	                }

	            }
		} catch (FileUploadException e) {
			// A parse failure yields null, but the finally block still runs before the return.
			uploadSuccessFiles = null;
			Log.e("FileUpload","FileUploadException,e="+e);
		}catch (Exception e) {
			// This also catches the not-on-SD-card IOException and failures from fileItem.write,
			// returning null after the finally block.
			Log.e("FileUpload","Exception,e="+e);
			return null;
		} finally{
			Log.d("FileUpload","upload finally ");
			 // Runs on success and failure alike: a numeric declared size marks the task finished
			 // with completedSize set to it and status 1.
			 if (!TextUtils.isEmpty(taskInfo.fileSize) && TextUtils.isDigitsOnly(taskInfo.fileSize)) {
				 taskInfo.completedSize = Long.parseLong(taskInfo.fileSize);
				 taskInfo.status = 1;
	         } 
		}

		return uploadSuccessFiles;
      
    }

    /**
     * Keeps only the last path component and URL-decodes it as UTF-8. For example,
     * "C:\docs\a%20b.txt" becomes "a b.txt". Separators are stripped again after decoding, so
     * "x%2Fy.txt" decodes to "x/y.txt" and ends as "y.txt". If decoding is unsupported, the raw
     * name is kept.
     */
    private static String decodeFileName(String fileName) {
        String utfString;
        if (fileName.contains("\\"))
            try {
                utfString = URLDecoder.decode(fileName.substring(fileName.lastIndexOf("\\") + 1, fileName.length()), "utf-8");
            }
            catch (UnsupportedEncodingException e) {
                utfString = fileName.substring(fileName.lastIndexOf("\\") + 1, fileName.length());
            }
        else {
            try {
                utfString = URLDecoder.decode(fileName, "utf-8");
            }
            catch (UnsupportedEncodingException e1) {
                utfString = fileName;
            }
        }
        int sep = Math.max(utfString.lastIndexOf('/'), utfString.lastIndexOf('\\'));
        if (sep >= 0) {
            utfString = utfString.substring(sep + 1);
        }
        return utfString;
    }

    /**
     * Copies taskid, spiritname, filename, filetype and filesize from the request into taskInfo.
     * Returns okResult if the upload may proceed, otherwise -1. A missing task id fails at once.
     */
    public static int readUploadParams(HttpServletRequest request, TaskInfo taskInfo) 
    {
        int check_result;
        
        taskInfo.taskId = request.getParameter("taskid");
        if (TextUtils.isEmpty(taskInfo.taskId)) 
            return -1;
        
        taskInfo.spiritName = request.getParameter("spiritname");
        taskInfo.fileName = request.getParameter("filename");
        
        Log.d("FileUpload", "fileName string is(before decode):"+taskInfo.fileName+" and spiritName is:"+taskInfo.spiritName);
        try {
        	taskInfo.spiritName = URLDecoder.decode(taskInfo.spiritName, "UTF-8");
        	taskInfo.fileName = URLDecoder.decode(taskInfo.fileName, "UTF-8");
        } catch (UnsupportedEncodingException _ex) {
            throw new RuntimeException("Broken VM does not support UTF-8");
        }
        Log.d("FileUpload", "fileName string is(after decode):"+taskInfo.fileName+" and spiritName is:"+taskInfo.spiritName);
        
        taskInfo.fileType=request.getParameter("filetype");
        taskInfo.fileSize=request.getParameter("filesize");

        Log.d("FileUpload", (new StringBuilder()).append("fileType:").append(taskInfo.fileType).append(";").append("fileName:").append(taskInfo.fileName).append(";").append("spiritName:").append(taskInfo.spiritName).append(";").append("fileSize:").append(taskInfo.fileSize).toString());
        
        // With no declared size, the storage check is skipped and the upload is allowed.
        if (TextUtils.isEmpty(taskInfo.fileSize)) 
            return okResult;   
        
        if (!taskInfo.fileSize.matches("[0-9]+")) 
        	return -1;
        
        // Bytes are converted to whole KB by truncation, for example 1500 bytes becomes 1 KB.
        long file_size = Long.valueOf(taskInfo.fileSize);
        file_size /= 1024;
        
        int _free_=-1;
        
        // If external storage is not mounted, _free_ stays -1 and the check fails.
        if (android.os.Environment.MEDIA_MOUNTED.equals((android.os.Environment.getExternalStorageState()))) {
            File root_dir = Environment.getExternalStorageDirectory();
            StatFs statfs = new StatFs(root_dir.getPath());
            long block_size = statfs.getBlockSize();
            long avail_count = statfs.getAvailableBlocks();
                                        
            Log.d("FileUpload",(new StringBuilder()).append("availCount:").append(avail_count).append(",free:").append(((avail_count * block_size) / 1024L)).append("KB").toString());
            _free_=(int)((avail_count * block_size) / 1024L);
        }
        
        // Narrowing to int can wrap a very large KB count to a negative value, which the _total_ <
        // 0 test rejects.
        int _total_=(int)file_size;
        Log.d("FileUpload",(new StringBuilder()).append("free:").append(_free_).append(" total:").append(_total_).toString());
        
        if (_free_ == -1) {
            check_result = -1;
        } else 
        if (_total_ < 0 || _total_ >= (sizeBase << 1)) {//large then 2G file can't be uploaded
        	Log.d("FileUpload",(new StringBuilder()).append("upload file size is ").append(_total_).append(", it large than 2G").toString());
            check_result = -1;
        } else 
        if (_total_ > _free_) {
        	check_result = -1;
        } else 
            check_result = okResult;
        
        return check_result;
        
    }

}
