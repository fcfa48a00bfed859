package cn.quavilix.audio;

import android.util.Log;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.mortbay.fileop.DouMiaoUtil;

/**
 * Deletes each comma-separated path on the SD card in turn. A failure on one path is logged and
 * the loop goes on with the rest.
 */
final class FileDeleteThread extends Thread {

	private String files = "";
	
	/**
	 * The AudioRemove argument is not kept.
	 */
	public FileDeleteThread(AudioRemove audioRemove, String files) {
		this.files = files;
	}

	@Override
	public final void run() {
	    
		String[] fs = this.files.split(",");
	    
	    for(String f : fs)
	    {
			try {
		        File file = new File(f);
		        // Only files on the SD card are deleted.
		        if (!DouMiaoUtil.isOnSdcard(file))
		        	continue;
				FileUtils.forceDelete(file);
				Log.d("audio", "-------------forceDeleteOneFile audio= "
						+ f);
			} catch (IOException ex) {
				Log.e("audio", "EX-------------forceDeleteOneFile audio= "
						+ f + ",e=" + ex);
			}
	    }
	}
}
