/*
 * Lists files shared from other devices and downloads them into per-category folders on external
 * storage. A share offer arrives as an intent, either with the activity itself or through the
 * broadcast registered in onResume; parseSharedFiles turns its JSON file list into row maps in the
 * static fileList, and answerSender replies to the sender by UDP. downloadFile fetches one row's
 * file over HTTP on port 2012, writes progress into that row and signals the handler. startPolling
 * schedules a TaskPoller on one shared Timer for other rows still at status 0. Intents queued in
 * the static pendingIntents are merged into fileList on resume or on a new intent.
 */
package cn.quavilix.messenger;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.quavilix.messenger.util.DeviceNameUtil;
import cn.quavilix.messenger.util.MimeTypeUtils;
import cn.quavilix.messenger.view.ImageLoader;
import cn.quavilix.phone.network.NetworkUtil;
import cn.quavilix.phone.network.ToastUtil;

import com.mobclick.android.MobclickAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.mortbay.fileop.MediaFileScanner;

public class FileReceiverActivity extends Activity {
	
	private FileAdapter fileAdapter;
	/**
	 * Static, so the rows outlive any one activity instance and are shared with the static
	 * processPendingIntents. Each element is a Map keyed by strings such as "filepath", "status",
	 * "taskid", "type" and "value". The lookups below call equals on "filepath", so every row
	 * needs that key.
	 */
	public static ArrayList fileList = new ArrayList();
	
	/**
	 * Created lazily by startPolling. One Timer thread runs every TaskPoller, and cancelling it in
	 * onDestroy stops them all.
	 */
	Timer pollTimer;
	private String serverUrl;
	ListView fileListView;
	/**
	 * Drained by processPendingIntents, which clears the list after each pass.
	 */
	public static ArrayList pendingIntents;
	Context appContext;
	ProgressDialog progressDialog;
	ContentResolver contentResolver;
	Intent shareIntent;
	/**
	 * Registered in onResume and unregistered in onPause, so it only delivers while the activity
	 * is in the foreground.
	 */
	SharedFileInfoReceiver sharedFileInfoReceiver = new SharedFileInfoReceiver();
	

	AdapterView.OnItemClickListener itemClickListener = new ItemClickListener(this);
	View.OnClickListener buttonClickListener = new ButtonClickListener(this);
	private Button buttonOne;
	private Button buttonTwo;
	private TextView tipView;
	private static final String waiterFileDir;
	private static final String photoDir;
	private static final String musicDir;
	private static final String videoDir;
	private static final String apkDir;
	private static final String namecardDir;
	ImageLoader iconLoader;
	
	static{
		// The folders are created once, when the class loads. This path and the name-card path use
		// mkdirs because their parent folder may be missing. The other four sit directly under the
		// storage root, so mkdir is enough for them.
		waiterFileDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/quavilix/waiter_file";
		File dir = new File(waiterFileDir);
		if(!dir.exists()){
			// quavilix itself may not be there yet
			dir.mkdirs();
		}
		
		photoDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/photo";
		dir = new File(photoDir);
		if(!dir.exists()){
			dir.mkdir();
		}
		
		musicDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/music";
		dir = new File(musicDir);
		if(!dir.exists()){
			dir.mkdir();
		}
		
		videoDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/video";
		dir = new File(videoDir);
		if(!dir.exists()){
			dir.mkdir();
		}
		
		apkDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/apk";
		dir = new File(apkDir);
		if(!dir.exists()){
			dir.mkdir();
		}
		
		namecardDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/quavilix/waiter_namecard";
		dir = new File(namecardDir);
		if(!dir.exists()){
			dir.mkdirs();
		}
		pendingIntents = new ArrayList();
	}
	
	/**
	 * Blocking download of remoteFileUri from the sender at route into destPath. statusNo is the
	 * index of the row in fileList that receives progress, and that row must hold a Boolean
	 * "isCancel". Returns 3 on completion and PROGRESS_STATUS_FAILED (4) on bad arguments, I/O
	 * errors or cancellation.
	 */
	final int downloadFile(String route, String remoteFileUri, String destPath, int statusNo) {
		if(TextUtils.isEmpty(remoteFileUri) || statusNo == -1 || TextUtils.isEmpty(route) || TextUtils.isEmpty(destPath)) return PROGRESS_STATUS_FAILED;
		HttpURLConnection conn;
		try {
			try {
				// The remote path travels as a query parameter, so it is URL-encoded. If encoding
				// fails, the raw path is used.
				remoteFileUri = URLEncoder.encode(remoteFileUri, "utf-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			String fileUrl = "http://" + route + ":" + 2012 + "/share/download?fileurl=" + remoteFileUri;
			URL url;
			try {
				url = new URL(fileUrl);
			} catch (MalformedURLException e2) {
				Log.e("FileReceiverActivity", "MalformedURLException,e2=" + e2);
				return PROGRESS_STATUS_FAILED;
			}
			try {
				conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(10000);
			} catch (IOException e2) {
				Log.e("FileReceiverActivity", "IOException,e2=" + e2);
				return PROGRESS_STATUS_FAILED;
			}
			
			InputStream is;
			try {
				is = conn.getInputStream();
			} catch (IOException e1) {
				Log.e("FileReceiverActivity", "IOException,e1=" + e1);
				return PROGRESS_STATUS_FAILED;
			}
			
			int fileSize = conn.getContentLength();
			Log.d("FileReceiverActivity", "fileSize is " + fileSize);
			// A missing or zero Content-Length ends the download with a RuntimeException rather
			// than a status code. The catch below handles only IOException, so this exception
			// reaches the caller.
			if(fileSize <=0){
				is.close();
				throw new RuntimeException("无法获知文件大小 ");
			}
			if(is == null){
				throw new RuntimeException("stream is null");
			}
			
			File destFile = new File(destPath);
			OutputStream output = new FileOutputStream(destFile);
			byte[] buffer = new byte[2048];
			
			
			String total = fileSize + "";
			Map map = (Map) fileList.get(statusNo);
			
			map.put("size", Formatter.formatFileSize(appContext, fileSize));
			int count;
			String completed = "";
			
			int lastCount = 0;
			// bytes received at the last progress update, used for the speed
			int reportedCount = 0;
			long before = System.currentTimeMillis();
			while ((count = is.read(buffer)) != -1) {
				// Cancellation is checked before each chunk is written. A cancelled download
				// closes both streams and deletes the partial file.
				if ((Boolean) map.get("isCancel")) {
					output.close();
					is.close();
					destFile.delete();
					return PROGRESS_STATUS_FAILED;
				}
				
				output.write(buffer, 0, count);
				lastCount += count;
				completed = lastCount + "";
				
				long current = System.currentTimeMillis();
				// Progress is published at most every 300 ms. Speed counts only the bytes since
				// the last report, for example 150000 bytes over 300 ms gives 150000/1024/0.3 ≈
				// 488, stored as "488Kb/s".
				if ((current - before) >= 300) {
					map.put("completed", completed);
					map.put("speed", (int) ((lastCount - reportedCount) / 1024.0 / ((current - before) / 1000.0)) + "Kb/s");
					map.put("total", total);
					map.put("pro_status", "0");
					handler.sendEmptyMessage(HANDLE_TASK);
					Log.d("FileReceiverActivity", "completed " + completed + " total " + total + " status 0");
					before = current;
					reportedCount = lastCount;
				}
			}
			output.flush();
			output.close();
			is.close();
			// Asks the media scanner to index the finished file so it appears in other apps.
			scanMediaFile(destFile);
			// download finished
			return 3;
			} catch (IOException e) {
				Log.e("ex","inputstreamtofile .ex = "+ e );
				return PROGRESS_STATUS_FAILED;
			}
		}
	
	
	/**
	 * Takes the base name between the last "/" and the last ".". For example, "/x/photo/cat.jpg"
	 * gives "cat", and with an image MIME type that becomes the image-labelled "(cat)" text. A
	 * path without "/" or "." yields null.
	 */
	public static String describeReceivedFile(Context ctx, String path) {
		Log.d("FileReceiverActivity", "receivedFileName = " + path);
		String mime = MimeTypeUtils.getMimeType(ctx, new File(path));
		int start = path.lastIndexOf("/");
		int end = path.lastIndexOf(".");
		String fileName = null;
		if(start != -1 && end != -1){
			fileName = path.substring(start+1, end);
		}
		return buildDisplayValue(ctx, fileName, mime);
	}
	
	/**
	 * Returns null for an empty name. Otherwise it removes one trailing extension and wraps the
	 * name in a label chosen by MIME prefix. A null or unknown MIME type gets the generic file
	 * label.
	 */
	public static String buildDisplayValue(Context context, String fileName, String mime){
		if(TextUtils.isEmpty(fileName)){
			return null;
		}
		//除去文件后缀名
		int end = fileName.lastIndexOf(".");
		if(end != -1){
			fileName = fileName.substring(0, end);
		}
		String msg = null;
		if (mime == null) {
			msg = "文件(" + fileName + ")";
		} else if (mime.startsWith("audio")) {
			msg = "音乐(" + fileName + ")";
		} else if (mime.startsWith("image")) {
			msg = "图片(" + fileName + ")";
		} else if (mime.startsWith("video")) {
			msg = "视频(" + fileName + ")";
		} else if (mime.startsWith("text")) {
			msg = "文档(" + fileName + ")";
		} else if (mime.startsWith("application")) {
			msg = "应用(" + fileName + ")";
		} else if (mime.startsWith("contact")) {
			msg = "名片(包含" + fileName + ")";
		} else {
			msg = "文件(" + fileName + ")";
		}
		return msg;
	}
	
	private void initViews(){
		this.contentResolver = getContentResolver();
		this.appContext = this;
		
		this.fileListView = (ListView) this.findViewById(R.id.file_transfer_result_list);
		// Any new ListView selection starts at the bottom, so recent rows are in view.
		fileListView.setSelection(fileListView.getBottom());
		
		fileListView.setOnItemClickListener(this.itemClickListener);
		this.tipView = (TextView) this.findViewById(R.id.file_transfer_tip_text);
		tipView.setText(R.string.file_receiver_tip_text);
		
		this.buttonOne = (Button) this.findViewById(R.id.button_one);
		this.buttonTwo = (Button) this.findViewById(R.id.button_two);
		
		this.buttonOne.setOnClickListener(buttonClickListener);
		this.buttonTwo.setOnClickListener(buttonClickListener);
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.file_transfer_result);
		initViews();
		iconLoader = new ImageLoader(this, R.drawable.ic_notification_pic, 0);
		MobclickAgent.onError(this);
	}
	
	/**
	 * Merges queued intents into fileList. Intents missing type, who, value or taskid are skipped,
	 * and their ids are not sent for cancellation. Status 0 adds or replaces a row by file path.
	 * Status 1 or -1 only updates an existing row. Every collected task id is then sent in one
	 * broadcast with type "cancel_notification".
	 */
	public static void processPendingIntents(Context context){
		ArrayList taskIdList = new ArrayList();
		for(Iterator it = pendingIntents.iterator();it.hasNext();){
			Intent pendingIntent = (Intent) it.next();
			if(pendingIntent == null) continue;
			String type = pendingIntent.getStringExtra("type");
			String who = pendingIntent.getStringExtra("who");
			String value = pendingIntent.getStringExtra("value");
			String time = pendingIntent.getStringExtra("time");
			String taskId = pendingIntent.getStringExtra("taskid");
			if(TextUtils.isEmpty(type) || TextUtils.isEmpty(who) || TextUtils.isEmpty(value) || TextUtils.isEmpty(taskId)){
				Log.e("FileReceiverActivity", "type or who or value are null");
				continue;
			}else{
				taskIdList.add(taskId);
			}
			
			// If fileList was ever nulled, it is recreated, and this intent is dropped after its
			// id was collected.
			if(fileList == null){
				fileList = new ArrayList();
				continue;
			}
			
			int status = pendingIntent.getIntExtra("status", 0);
			if(status == PROGRESS_STATUS_INIT){
				Map map = new HashMap();
				map.put("who", who);
				if("namecard".equalsIgnoreCase(type)){
					// Name-card values end in "_<count>.contact". For example, "card_12.contact"
					// yields "12" for the contact-count label.
					String contactCount = value.substring(value.lastIndexOf("_") + 1);
					contactCount = contactCount.replace(".contact", "");
					map.put("value", "名片(包含" + contactCount + "个联系人" + ")");
				}else{
					String describe = describeReceivedFile(context, value);
					if (!TextUtils.isEmpty(describe)) {
						map.put("value", describe);
					}
				}
				
				map.put("type", type);
				map.put("filepath", value);
				map.put("time", time);
				map.put("size", "");
				map.put("image", getFileIconRes(context, value));
				map.put("status", PROGRESS_STATUS_INIT);
				map.put("taskid", taskId);
				// Here updateFileStatus serves as a lookup by path. It also stamps the status on
				// the old row, which the new map then replaces.
				int indexOfSameValue = updateFileStatus(context, status, value);
				if(indexOfSameValue != -1){
					fileList.set(indexOfSameValue, map);
				}else{
					fileList.add(map);
				}
			}else if(status == PROGRESS_STATUS_SUCCESSED || status == -1){
				updateFileStatus(context, status, value);
			}
		}
		pendingIntents.clear();
		
		//notification批量取消
		Intent cancelIntent = new Intent("cn.quavilix.phone.ACTION.SEND");
		cancelIntent.putExtra("type", "cancel_notification");
		cancelIntent.putStringArrayListExtra("value", taskIdList);
		context.sendBroadcast(cancelIntent);
	}
	
	/**
	 * Finds the first row whose "filepath" equals value, sets its status and returns its index, or
	 * -1. Status 1 also refreshes the size and icon from the file now on disk.
	 */
	private static int updateFileStatus(Context context, int status, String value){
		for (int i = 0; i < fileList.size(); i++) {
			Map fileItem = (Map) fileList.get(i);
			Object valueInMap = fileItem.get("filepath");
			if (valueInMap.equals(value)) {
				//状态1，一次性更新图标以及size
				if(status == PROGRESS_STATUS_SUCCESSED){
					fileItem.put("size", getFileSizeText(context, value));
					fileItem.put("image", getFileIconRes(context, value));
				}
				fileItem.put("status", status);
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * A return value of 1 from the scanner is only logged. Any exception is caught so a failed
	 * scan never fails the download.
	 */
	private void scanMediaFile(File output){
        try {
			if (MediaFileScanner.sanning(output, getApplicationContext()) == 1) {
				Log.d("FileReceiverActivity", "Re-run-media-scanner" + ", File is [" +  output.getName() + "]");
			}
        } catch (Exception e) {
            Log.e("FileReceiverActivity", "MediaFileScanner.sanning(output, androidContext) , output=" + output);
        }
    }

	/**
	 * Sends msg as one UDP datagram to port 9090 on host who. The socket is opened for each call
	 * and closed after sending. IO errors are only logged.
	 */
	private void sendBackMessage(String who, String msg) {
		try {
			byte[] buf = msg.getBytes();
			DatagramPacket sendkt = new DatagramPacket(buf, buf.length,
					InetAddress.getByName(who), 9090);
			DatagramSocket dp = new DatagramSocket();
			dp.send(sendkt);
			Log.d("FileReceiverActivity",
					"-@ messenger  , sendBackMsgToSender(),backMsg=" + msg
							+ ",remoteIP=" + who + ",port=" + 9090);
			dp.close();
		} catch (IOException e) {
			Log.e("FileReceiverActivity", "sengLocalIPtoSender,e=" + e);
		}
	}
	
	/** Answers a share offer's sender: 1 agreed, 2 refused. */
	final void answerSender(String remoteIp, int code) {
		// The reply reads "deviceName,localIp,code".
		sendBackMessage(remoteIp, DeviceNameUtil.getDeviceName(this) + "," + NetworkUtil.getLocalIp(this) + "," + code);
	}

	/**
	 * Message code sent by downloadFile for each progress update.
	 */
	final static int HANDLE_TASK = 5;
	
	final static int PROGRESS_STATUS_INIT = 0;
	final static int PROGRESS_STATUS_SUCCESSED = 1;
	final static int PROGRESS_STATUS_FAILED = 4;
	
	/**
	 * Does nothing until startPolling has created the adapter.
	 */
	final void refreshAdapter() {
		if(fileAdapter != null){
			fileAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Returns the index of the first row whose "taskid" equals taskId, or -1. Rows without a task
	 * id are skipped.
	 */
	final int findTaskIndex(String taskId) {
		int willDo = -1;
		for (int i = 0; i < fileList.size(); i++) {
			Map map = (Map) fileList.get(i);
			String taskIdInMap = (String) map.get("taskid");
			if (taskIdInMap != null && taskIdInMap.equals(taskId)) {
				willDo = i;
				break;
			}
		}
		return willDo;
	}

	/**
	 * A null MIME type with a ".contact" suffix gets the name-card icon. Under "application", only
	 * ".apk" paths get the apk icon, and any other application file falls through to the generic
	 * icon.
	 */
	public static int getFileIconRes(Context ctx,String path) {
		String mime = MimeTypeUtils.getMimeType(ctx, new File(path));
		if (mime == null) {
			if(path.endsWith(".contact")){
				return R.drawable.ic_notification_namecard;
			}
			return R.drawable.ic_notification;
		} else if (mime.startsWith("audio")) {
			return R.drawable.ic_notification_music;
		} else if (mime.startsWith("image")) {
			return R.drawable.ic_notification_pic;
		} else if (mime.startsWith("video")) {
			return R.drawable.ic_notification_video;
		} else if (mime.startsWith("text")) {
			return R.drawable.ic_notification_txt;
		} else if (mime.startsWith("application")) {
			if(path.endsWith(".apk"))
			return R.drawable.ic_notification_apk;
		}
		return R.drawable.ic_notification;
	}

	/**
	 * Follows the same MIME branches as getFileIconRes but returns fixed integers. Audio and video
	 * return the same value.
	 */
	final int getFileIconId(Context ctx,String path) {
		String mime = MimeTypeUtils.getMimeType(ctx, new File(path));
		if (mime == null) {
			return 2131165184;
		} else if (mime.startsWith("audio")) {
			return 2131165187;
		} else if (mime.startsWith("image")) {
			return 2131165186;
		} else if (mime.startsWith("video")) {
			return 2131165187;
		} else if (mime.startsWith("text")) {
			return 2131165188;
		} else if (mime.startsWith("application")) {
			if(path.endsWith(".apk"))
			return 2131165185;
		}
		return 2131165184;
	}
	

	/**
	 * Binds the adapter on the first call, which also makes it the scroll listener, and refreshes
	 * it on later calls. Rows still at status 0, not of type "share" and with no "myTask" get a
	 * TaskPoller. The poller runs immediately and then every 500 ms, and storing it under "myTask"
	 * stops the same row from being scheduled again on the next resume.
	 */
	final void startPolling() {
		Log.d("FileReceiverActivity", "filesArrayList size " + fileList.size());
		
		if (fileAdapter == null) {
			this.fileAdapter = new FileAdapter(this, this, fileList);
			fileListView.setOnScrollListener(fileAdapter);
			fileListView.setAdapter(fileAdapter);
		} else {
			refreshAdapter();
		}
		
		if (serverUrl == null) {
			// Built once from the local IP. Each TaskPoller receives it together with its row's
			// task id.
			serverUrl = "http://" + NetworkUtil.getLocalIp(appContext) + ":" + 2012 + "/waiter/process?taskid=";
		}
		

		if (fileList.size() > 0) {
			for (Iterator it = fileList.iterator(); it.hasNext();) {
				Map map = (Map) it.next();
				String fileStatus = map.get("status").toString() ;
				String type = ""+map.get("type");
				if ((PROGRESS_STATUS_INIT + "").equals(fileStatus) && !map.containsKey("myTask")
						&& !"share".equals(type)) {
					String taskId = (map.get("taskid") != null ? map.get("taskid").toString() : null);
					TaskPoller task = new TaskPoller(this, taskId, serverUrl);
					if (pollTimer == null) {
						pollTimer = new Timer();
					}
					pollTimer.schedule(task, 0L, 500L);
					map.put("myTask", task);
				}
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 0:
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("正在保存名片。。。");
			dialog = progressDialog;
			break;
		case 1:
			String remoteIp = shareIntent.getStringExtra("who");
			String spiritName = shareIntent.getStringExtra("spiritname");
			dialog = new AlertDialog.Builder(this).setMessage(spiritName + "正在跟您共享资料，是否同意？")
					.setPositiveButton("同意", new DialogConfirmListener(this, remoteIp))
					.setNegativeButton("拒绝", new DialogCancelListener(this, remoteIp))
					.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	final int OTHER_TYPE_NAMECARD = 0;
	final int OTHER_TYPE_NOTIFY_IMPORT = 1;
		
	/**
	 * Messages sent from this file use what values 2 (request result), 3 (share offer) and 5
	 * (download progress).
	 */
	Handler handler = new ReceiverHandler(this);
	
	/**
	 * State "1" means the file was already handled and "2" means vcf import is unsupported. Any
	 * other value, including null, shows the import-failed toast.
	 */
	final void showImportResult(String state){
		if("1".equals(state)){
			ToastUtil.showResToast(this, R.string.namecard_file_had_been_handled);
		}else if("2".equals(state)){
			ToastUtil.showTextToast(this, "不好意思，暂不支持导入vcf！");
		}else{
			ToastUtil.showResToast(this, R.string.namecard_import_failed);
		}
	}
	
	/**
	 * Matches rows by "filepath", so a new download to the same destination replaces the old row
	 * instead of adding another.
	 */
	private int findFileIndex(String path){
		for (int i = 0; i < fileList.size(); i++) {
			Map fileItem = (Map) fileList.get(i);
			Object valueInMap = fileItem.get("filepath");
			if (valueInMap.equals(path)) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Returns an empty string when the file does not exist yet.
	 */
	public static String getFileSizeText(Context context,String path){
		File f = new File(path);
		return f.exists() ? Formatter.formatFileSize(context, f.length()): "";
	}
	
	/**
	 * Chooses the save folder by MIME prefix, for example "image/png" → photoDir. Text and unknown
	 * or null types go to waiterFileDir, and every "application" type goes to apkDir.
	 */
	private String getDirForMime(String mime){
		if(mime ==null) return waiterFileDir;
		if(mime.startsWith("audio")){
			return musicDir;
		}else if(mime.startsWith("image")){
			return photoDir;
		}else if(mime.startsWith("video")){
			return videoDir;
		}else if(mime.startsWith("text")){
			return waiterFileDir;
		}else if(mime.startsWith("application")){
			return apkDir;
		}else if(mime.startsWith("contact")){
			return namecardDir;
		}
		return waiterFileDir;
	}
	
	/**
	 * Keeps only the last component of name and places it in dir. It returns null unless the
	 * canonical parent of the result is exactly the canonical dir. For example, ("/x/photo",
	 * "a/b/cat.jpg") gives "/x/photo/cat.jpg".
	 */
	private static String resolveDestPath(String dir, String name){
		File dest = new File(dir, new File(name).getName());
		try {
			File parent = dest.getCanonicalFile().getParentFile();
			if(parent == null || !parent.equals(new File(dir).getCanonicalFile())){
				return null;
			}
		} catch (IOException e) {
			return null;
		}
		return dest.getPath();
	}
	
	/**
	 * Unlike getFileIconRes, this picks the icon from the MIME type alone, so any "application"
	 * type gets the apk icon and "contact" gets the name-card icon.
	 */
	private int getMimeIcon(String mime){
		if(mime ==null){
				return R.drawable.ic_notification;
		}
		if(mime.startsWith("audio")){
			return R.drawable.ic_notification_music;
		}else if(mime.startsWith("image")){
			return R.drawable.ic_notification_pic;
		}else if(mime.startsWith("video")){
			return R.drawable.ic_notification_video;
		}else if(mime.startsWith("text")){
			return R.drawable.ic_notification_txt;
		}else if(mime.startsWith("application")){
			return R.drawable.ic_notification_apk;
		}else if(mime.startsWith("contact")){
			return R.drawable.ic_notification_namecard;
		}
		return R.drawable.ic_notification;
	}
	
	/**
	 * Reads the "fileinfo" JSON array from shareIntent, where each entry holds mime_type,
	 * file_path and res_name. Each valid entry becomes a status-0 row with isCancel false. The
	 * method returns the new task ids in order. A missing key throws JSONException, which ends the
	 * loop, but rows already added stay.
	 */
	final List parseSharedFiles(){
		List resTaskIds = new ArrayList();
		String remoteFileUri;
		String mimeType;
		String displayName;
		
		String type = shareIntent.getStringExtra("type");
		String who = shareIntent.getStringExtra("who");
		String spiritName = shareIntent.getStringExtra("spiritname");
		String fileInfo = shareIntent.getStringExtra("fileinfo");
		Log.d("FileReceiverActivity", "type is " + type + "remoteIp is " + who + "spiritName is " + spiritName);
		try {
			JSONArray ja = new JSONArray(fileInfo);
			for(int i=0;i<ja.length();i++){
				JSONObject fileEntity = ja.getJSONObject(i);
				mimeType = fileEntity.getString("mime_type");
				remoteFileUri = fileEntity.getString("file_path");
				displayName = fileEntity.getString("res_name");
				if(TextUtils.isEmpty(mimeType) || TextUtils.isEmpty(remoteFileUri) || TextUtils.isEmpty(displayName)) continue;
				
				String destFilePath;
				// Name cards are saved under the remote file's own name; other files use the
				// display name.
				if(mimeType.equals("contact")){
					destFilePath = resolveDestPath(getDirForMime(mimeType), remoteFileUri);
				}else{
					destFilePath = resolveDestPath(getDirForMime(mimeType), displayName);
				}
				if(destFilePath == null) continue;
				
				Map map = new HashMap();
				map.put("who", who);
				map.put("spiritname", spiritName);
				map.put("type", type);
				map.put("mimetype", mimeType);
				map.put("fileuri", remoteFileUri);
				map.put("time",     DateFormat.format("MM/dd kk:mm:ss", System.currentTimeMillis()).toString());
				map.put("value", buildDisplayValue(appContext, displayName, mimeType));
				map.put("filepath", destFilePath);
				map.put("size", "");
				map.put("image", getMimeIcon(mimeType));
				map.put("isCancel", Boolean.valueOf(false));
				// The id is the current time plus the entry index, for example "<millis>-0",
				// "<millis>-1", so entries parsed in the same millisecond still differ.
				String taskId = System.currentTimeMillis() + "-" + i;
				map.put("taskid", taskId);
				resTaskIds.add(taskId);
				map.put("status", PROGRESS_STATUS_INIT);
				int index = findFileIndex(destFilePath);
				if(index == -1){
					fileList.add(map);
				}else{
					fileList.set(index, map);
				}
				refreshAdapter();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return resTaskIds;
	}
	
	/**
	 * Blocking GET that joins the response lines with no separators. The result is posted to the
	 * handler as what 2. Any failure is only logged, and no message is sent.
	 */
	public void requestUrl(String requestUrl) {
		URL url;
		HttpURLConnection client;
		try {
			url = new URL(requestUrl);
			client = (HttpURLConnection) url.openConnection();
			client.setDoOutput(true);
			client.setDoInput(true);
			InputStream istr = client.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(istr));
			String next_line = "";
			String result = "";
			while ((next_line = reader.readLine()) != null) {
				result += next_line;
			}
			reader.close();
			Log.d("FileReceiverActivity", "result = " + result);
			Message m = handler.obtainMessage();
			m.what = 2;
			m.obj = result;
			handler.sendMessage(m);
		} catch (Exception e) {
			Log.e("FileReceiverActivity", " new e = " + e);
		}
	}

	/**
	 * Deletes only the entries directly inside the name-card folder.
	 */
	final void clearNameCardDir(){
		File dir = new File(namecardDir);
		if(dir.exists()){
			File[] files = dir.listFiles();
			for(File file :files){
				file.delete();
			}
		}
	}
	
	/**
	 * Static, so it holds no implicit reference to an activity. Its activity field is assigned in
	 * onResume before registration.
	 */
	public static class SharedFileInfoReceiver extends BroadcastReceiver{
		
		FileReceiverActivity activity;
		@Override
		public void onReceive(Context context, Intent intent) {
			// The handler message is sent before shareIntent is assigned, so message 3 handling
			// depends on the field being set by the time the message is processed.
			activity.handler.sendEmptyMessage(3);
			activity.shareIntent = intent;
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the timer stops every TaskPoller scheduled on it.
		iconLoader.release();
		if(pollTimer != null){
			pollTimer.cancel();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Matches the registration in onResume, so each register call has one unregister call.
		unregisterReceiver(sharedFileInfoReceiver);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		sharedFileInfoReceiver.activity = this;
		registerReceiver(sharedFileInfoReceiver, new IntentFilter("cn.quavilix2.messenger.action.NEW_INFO"));
		// A share intent from launch is handled once. Clearing the intent keeps a later resume
		// from offering the same share again.
		if(this.getIntent() != null && "share".equals(this.getIntent().getStringExtra("type"))){
			handler.sendEmptyMessage(3);
			shareIntent = getIntent();
			this.setIntent(null);
		}
		if(pendingIntents.size()  > 0){
			processPendingIntents(this);
		}
		
		Log.d("FileReceiverActivity", "1-filesArrayList.size=" + fileList.size());
		iconLoader.resume();
		// Runs on every resume so rows added by processPendingIntents also get pollers.
		startPolling();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new share intent is stored as the activity intent and handled by the onResume that
		// follows. Any other intent only drains the pending queue.
		if("share".equals(intent.getStringExtra("type"))){
			this.setIntent(intent);
		}else{
			Log.d("FileReceiverActivity", pendingIntents.size()  +"--onNewIntent--"+System.currentTimeMillis());
			if(pendingIntents.size() > 0){
				processPendingIntents(this);
			}
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	
}
