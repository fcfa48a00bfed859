/*
 * Progress callback for Commons FileUpload that copies upload progress into a shared TaskInfo and
 * lets another party cancel the upload. Updates are sampled at most every 500 ms. Each sample
 * checks the servlet-context attribute "stop_" plus the task id. A value of 1 sets the task status
 * to 1002, and the next callback throws to stop parsing. Otherwise it records the bytes read and
 * the speed since the previous sample.
 */
package cn.quavilix.waiter;

import android.util.Log;

import javax.servlet.ServletContext;

import org.apache.commons.fileupload.ProgressListener;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

public final class UploadProgressListener
  implements ProgressListener
{

    public UploadProgressListener(String id, ServletContext servletcontext, ServletFileUpload servletfileupload, TaskInfo taskinfo)
    {
        stopped = false;
        lastBytes = 0L;
        taskId = id;
        context = servletcontext;
        task = taskinfo;
        // The first sample measures speed from construction time.
        lastTime = System.currentTimeMillis();
    }

    public final void update(long pBytesRead, long pContentLength, int pItems)
    {
    	
        // Cancellation takes effect on the callback after the stop flag was seen, not on the same
        // one.
        if(stopped) {
            Log.d("UploadListener","upload.closeStream()");
            throw new IllegalStateException("upload stopped");
        }
        
        long currentTime = System.currentTimeMillis();
        long intervalTime = currentTime - lastTime;
        // Callbacks inside the 500 ms window return early, so the stop flag is not checked then
        // either; this also keeps intervalTime nonzero for the speed division.
        if(intervalTime < (long)500) {
            return;
        }
        
        // A missing attribute counts as 0, meaning keep going.
        Integer stop = (Integer)context.getAttribute((new StringBuilder()).append("stop_").append(taskId).toString());
        if(stop == null) {
            stop = Integer.valueOf(0);
        }
        
        if(stop.intValue() == 1) {
            stopped = true;
            task.status = stopCode;
        } else {
            Log.d("UploadListener",(new StringBuilder()).append("intervalTime = ").append(intervalTime).append(" startTime = ").append(lastTime).append(" currentTime = ").append(currentTime).toString());
            
            // KB per second since the last sample, truncated. For example, 1048576 bytes in 1000
            // ms gives 1024 KB/s.
            int speed = (int)(((double)(pBytesRead - lastBytes) / 1024D) / ((double)intervalTime / 1000D));
            
            lastTime = currentTime;
            lastBytes = pBytesRead;
            task.completedSize = pBytesRead;
            task.speed = (new StringBuilder()).append(speed).append("KB/s").toString();
            Log.d("UploadListener",(new StringBuilder()).append("Set Attribute completedSize_").append(taskId).append(":").append(pBytesRead).append("  Speed:").append(speed).append("kb/s").append("  pItems:").append(pItems).toString());
        }
    }

    private boolean stopped;//上传是否结束
    private ServletContext context;
    private String taskId;//任务id
    private TaskInfo task;		
    private long lastTime;//上次任务执行时间
    private long lastBytes;//已上传文件大小
    private static int stopCode = 1002;//上传结束码
}
