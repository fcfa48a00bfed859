/*
 * Receives commons-fileupload progress callbacks for one upload and writes speed and bytes read
 * into a shared TaskInfo, at most about twice a second. On each sampled callback it reads the
 * "stop_" context key for the task. When that key holds 1, it sets the task status to 1002 and
 * skips the update.
 */
package cn.quavilix.waiter;

import android.util.Log;

import javax.servlet.ServletContext;

import org.apache.commons.fileupload.ProgressListener;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

public final class UploadProgressListener implements ProgressListener {
	private long lastTime;
	private long lastBytes = 0;
	private ServletContext context;	
	private boolean stopped = false;
	private static int stopCode = 1002;	
	private String taskId;
	private TaskInfo task;
	public UploadProgressListener(String taskId, ServletContext context, ServletFileUpload upload,TaskInfo task) {
		this.taskId = taskId;
		this.context = context;
		this.task = task;		
		this.lastTime = System.currentTimeMillis();
	}
	
	public final void update(long pBytesRead, long pContentLength, int pItems) {
		if(stopped) {
            Log.d("UploadListener", "upload.closeStream()");
        }
		long currentTime = System.currentTimeMillis();
		long intervalTime = currentTime - lastTime;
		
		// Calls within 500 ms of the last sample return early, which keeps the divisor below at
		// 500 ms or more.
		if( intervalTime < 500) {// ms
			return;
		}
		Integer stop = (Integer)(context.getAttribute("stop_"+ taskId));
		if(stop == null ){
			stop = 0;
		}	
		if(stop == 1) {// user invoke stop event
			stopped = true;
			task.status = stopCode;
			return ;
		}		
		Log.d("UploadListener","intervalTime = "+intervalTime+
				" startTime = "+lastTime+" currentTime = "+currentTime);
		// Whole KB/s over the interval: 1,024,000 bytes in 1000 ms gives 1000.
		int speed = (int)((pBytesRead - lastBytes)/1024.0D/(intervalTime/1000D));
		// lastTime moves only here, so a stop check does not reset the interval.
		lastTime = currentTime;		
		lastBytes = pBytesRead;
		
		String speedString = speed + "KB/s";
		task.speed = speedString;
		task.completedSize = pBytesRead;
		Log.d("UploadListener","Set Attribute completedSize_"+taskId+":"+pBytesRead +"  Speed:"+speed+"kb/s"+"  pItems:"+pItems);
	}	
}
