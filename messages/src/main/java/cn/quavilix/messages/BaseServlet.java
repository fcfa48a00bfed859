/*
 * Shared base for the SMS servlets: class loading prepares the messages folder on external
 * storage, and init takes the Android ContentResolver and Context from servlet context attributes.
 * Helpers that query messages or contacts use that static resolver, so some servlet's init must
 * run before them. The other helpers format and parse timestamps and test or shorten phone-number
 * text.
 */
package cn.quavilix.messages;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

public class BaseServlet extends HttpServlet {

	private static final long serialVersionUID = 3203085156267153962L;

	
	public static final String messagesDir ;
	static {
		messagesDir  = Environment.getExternalStorageDirectory().getAbsolutePath() + "/quavilix/messages";
		File f = new File(BaseServlet.messagesDir);
		// mkdir makes only the last folder and its result is ignored, so the folder exists
		// afterwards only if its parent path already did.
		if(!f.exists())
			f.mkdir();
	}
	
	public Context context = null;	
	public static ContentResolver contentResolver = null; 
	public static final Uri smsUri = Uri.parse("content://sms/");
	/**
	 * This order fixes the cursor indexes read elsewhere: 0 _id, 1 thread_id, 2 address, 3 person,
	 * 4 date, 5 body, 6 type, 7 read.
	 */
	public final String[] messageColumns = {"_id","thread_id","address","person","date","body","type","read"};
	
	public BaseServlet() {
		// the parsed conversation and canonical-address URIs are not kept
		Uri.parse("content://mms-sms/conversations?simple=true");
		Uri.parse("content://mms-sms/canonical-addresses");
	}
	
	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		contentResolver = (ContentResolver) config.getServletContext().
				getAttribute("org.mortbay.ijetty.contentResolver");
		this.context = (Context) config.getServletContext().
				getAttribute("org.mortbay.ijetty.context");
		String str_package_name = context.getApplicationInfo().packageName ;
	}

	/**
	 * 获得对应文件夹的消息数量
	 * @param listType
	 * @return
	 */
	public static int  countMessages(String listType)  {
		int count = 0;
		Cursor cur = null;
		if("unread".equalsIgnoreCase(listType)){
			cur = contentResolver.query(smsUri, null, "read=0", null, null);
		}
		else if("all".equalsIgnoreCase(listType) ){
			cur = contentResolver.query(smsUri, null, "type in (1,2)", null, null);
		}
		else {
			Uri folderUri = Uri.withAppendedPath(smsUri, listType);
			cur = contentResolver.query(folderUri, null, null, null, null);
		}
		
        if (cur != null) {
            count =  cur.getCount();
            cur.close();
        }
        return count;
	}
	
	
	public static String formatDate(long date){
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    return sf.format(date).toString();
	}
	
	/**
	 * date2long
	 * @param dateString
	 * @return
	 */
	public static  long parseDate(String dateString){
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
		long d = 0L;
		try {
			d = sf.parse(dateString).getTime();
		} catch (ParseException e) {
			Log.e("messages", "dateString=" + dateString +",e" + e);
			d = System.currentTimeMillis();
		}
		return d;
	}
	
	public static  boolean isPhoneNumber(String mobiles){
		    // The pattern is an optional +country code, an optional parenthesised area code, then
		    // at least four characters that start and end with a digit, with digits, dashes,
		    // spaces or dots between. matches() needs the whole string, so "+86 (10) 1234-5678"
		    // passes and "12" fails.
		    Pattern p = Pattern.compile("(\\+[0-9]+[\\- \\.]*)?" +
		    	"(\\([0-9]+\\)[\\- \\.]*)?" +
		    	"([0-9][0-9\\- \\.][0-9\\- \\.]+[0-9])");
			Matcher m = p.matcher(mobiles);
	        return m.matches();
	}
	
	public static String lastElevenDigits(String address){
		String num = address;
		int len = address.length();
		// Keeps only the trailing 11 characters: "+8612345678901" (14 characters) becomes
		// "12345678901", and shorter text comes back unchanged.
		if(len > 11)
			num = address.substring(len-11, len);
		return num;
	}
	
	public static String getContactName(String address){
		String nameStr = "";
		if( TextUtils.isEmpty(address)){
			return nameStr;
		}
		
		Uri filterUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(address));
		String[] projection = new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME };
		// The sort order also carries a LIMIT, so at most one row returns. An empty string means
		// no contact matched.
		String sortOrder = ContactsContract.PhoneLookup.DISPLAY_NAME + " limit 0,1 " ;
		Cursor cur = contentResolver.query(filterUri, projection, null, null, sortOrder);
		if( cur != null ){
		    while (cur.moveToNext()) {
		    	nameStr = cur.getString(0);
		    }
		    try {
				cur.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	    
	    
	    
		return nameStr;
	}
	
	/**
	 * according to thread_id to get thread_address (cell one_contact)
	 * @param thread_id
	 * @return
	 */
	public static String getThreadAddress(String thread_id){
		String address = null;
		if( TextUtils.isEmpty(thread_id)){
			return  address;
		}
		// thread_id is spliced into the query text below, so only all-digit input reaches it.
		// Empty or other input returns null.
		if( !TextUtils.isDigitsOnly(thread_id) ){
			return address;
		}
		
		// The single projection entry holds its own FROM clause joining threads to
		// canonical_addresses by recipient_ids, and it ends in the SQL comment marker. Column 1 of
		// the result is the address.
		Cursor cur = contentResolver.query(smsUri, 
				new String[]{" a._id, b.address from threads a, canonical_addresses b where a.recipient_ids = b._id and a._id="+ thread_id + "--" },
				null, null, null);
		// No cursor or no row gives an empty string, unlike the null returned for rejected input.
		if( cur == null || cur.getCount() == 0 ){
			address = "";
		}else{
			cur.moveToFirst();
			address = cur.getString(1);
			cur.close();
		}
		
		return address;
	}
	
}
