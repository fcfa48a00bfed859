/*
 * Imports messages from an uploaded file: PcFile2Phone.upload stores the request's files under the
 * messages folder, and only the first path is read. Lines are read as UTF-8, the first is skipped
 * as a header, and each later line goes to SmsWriter.writeLine. A line failing with
 * ArrayIndexOutOfBoundsException or SQLiteException is skipped. Any other exception answers -1,
 * and otherwise the answer is 1.
 */
package cn.quavilix.messages;

import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.mortbay.fileop.PcFile2Phone;

public class MessageImport  extends BaseServlet {
	private static final long serialVersionUID = 1L;
	@Override
	public void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		resp.setCharacterEncoding("utf-8"); 
		resp.setContentType("text/html;charset=utf-8");
		resp.setStatus(HttpServletResponse.SC_OK);
		
		PrintWriter out = resp.getWriter();
		Log.d("messages", "--------MessageImport-------- ");
		List<String> fileNames = PcFile2Phone.upload(messagesDir, req, true);
		if(fileNames == null || fileNames.size() == 0){
			Log.e("EX", "fileNames==null || fileNames.size()==0");
			out.print("-1");
			return ;
		}
		
		String filePathName = fileNames.get(0);
		Log.d("messages", "step-1-ok,filePathName="+ filePathName );
		try {
			
			Uri filePathUri = Uri.parse("file://" + filePathName);
			InputStream is = contentResolver.openInputStream(filePathUri);
			BufferedReader bufReader = new BufferedReader(new InputStreamReader(is, "utf-8"));
			String inputLine = "";
			int i=0;
			while((inputLine = bufReader.readLine() )!=null) {
				Log.d("messages", "inputLine=" + inputLine);
				// The continue in the catches bypasses i++. This does no harm, since only i being
				// 0 on the first line matters.
				if( i > 0 ){
					try {
						// SmsWriter keeps its own static resolver, which is set from this one
						// before each line.
						SmsWriter.contentResolver =  contentResolver;
						SmsWriter.writeLine(inputLine);
					}catch (ArrayIndexOutOfBoundsException e) {
						Log.d("messages", "ArrayIndexOutOfBoundsException,pass one message!");
						continue;
					} catch (SQLiteException e) {
						Log.d("messages", "SQLiteException,pass one message!");
						continue;
					}
				}
				i++;
			}
			bufReader.close();
			Log.d("messages", "-----OK----");
		} catch (Exception e) {
			Log.e("messages", "step-2,e="+ e);
			out.print("-1");
			return ;
		}
		
		Log.d("messages", "step-2-ok , pls check message on PHONE ");
		out.print("1");
		out.flush();
		
	}
	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		doPost(req, resp);
	}
}
