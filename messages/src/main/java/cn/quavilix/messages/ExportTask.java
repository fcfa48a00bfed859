package cn.quavilix.messages;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes an export's text, in UTF-8, to a new file Message-<type>-yyyy-MM-dd-HH-mm.txt in the
 * export folder; filePath names it.
 */
public class ExportTask extends Thread {
	private final String text;
	public String filePath;

	public ExportTask(String dir, String text, Context context, String type) {
		this.text = text;
		this.filePath = dir + "/Message-" + type.replaceAll("[^0-9A-Za-z]", "_")
				+ new SimpleDateFormat("-yyyy-MM-dd-HH-mm").format(new Date()) + ".txt";
	}

	@Override
	public void run() {
		try {
			FileOutputStream out = new FileOutputStream(new File(filePath));
			try {
				out.write(text.getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			android.util.Log.e("messages", "export not written: " + filePath, e);
		}
	}
}
