package cn.quavilix.audio;

import android.util.Log;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * Deletes each comma-separated path in turn. A failure on one path is logged and the loop goes on
 * with the rest.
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
