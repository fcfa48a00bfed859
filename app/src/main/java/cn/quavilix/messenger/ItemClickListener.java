/*
 * Routes a tap by the row's status. A done .contact file is posted on a background thread as a
 * multipart form to this phone's own contacts import on port 2012, and the server's answer reaches
 * the handler as message 2. A row still receiving is cancelled in one of two ways: a share is only
 * flagged on its map, while a push gets a stop request to this phone's /waiter/process. Rows in
 * any other state ignore the tap.
 */
package cn.quavilix.messenger;

import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import cn.quavilix.messenger.util.MimeTypeUtils;
import cn.quavilix.phone.network.NetworkUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * A tap on a received file: a done name card is imported into the contacts, another done file is
 * opened, and a file still coming in is cancelled.
 */
class ItemClickListener implements AdapterView.OnItemClickListener {
	private final FileReceiverActivity activity;

	ItemClickListener(FileReceiverActivity activity) {
		this.activity = activity;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final Map map = (Map) FileReceiverActivity.fileList.get(position);
		final String path = (String) map.get("filepath");
		int status = Integer.parseInt(String.valueOf(map.get("status")));
		if (status == FileReceiverActivity.PROGRESS_STATUS_SUCCESSED || status == 3) {
			// A name card is recognised only by its .contact ending.
			if (path.endsWith(".contact")) {
				// The dialog is shown on the UI thread before the import thread starts. The
				// handler's case 2 dismisses activity.progressDialog when the answer comes back.
				activity.showDialog(activity.OTHER_TYPE_NAMECARD);
				new Thread() {
					public void run() {
						importNameCard(new File(path));
					}
				}.start();
			} else {
				String mime = MimeTypeUtils.getMimeType(activity, new File(path));
				Intent open = new Intent(Intent.ACTION_VIEW);
				open.setDataAndType(Uri.fromFile(new File(path)), mime != null ? mime : "*/*");
				open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(open);
			}
		} else if (status == FileReceiverActivity.PROGRESS_STATUS_INIT) {
			// A share is cancelled only by marking its row here; no request is sent.
			if ("share".equals(map.get("type"))) {
				map.put("isCancel", Boolean.TRUE);
			} else {
				// The stop request names the row's taskid and goes to this phone's own server, not
				// to the sender.
				final String stop = "http://" + NetworkUtil.getLocalIp(activity) + ":2012/waiter/process?taskid="
						+ map.get("taskid") + "&stop=true";
				new Thread() {
					public void run() {
						// getResponseCode is what actually sends the request. A failure is only
						// logged, and the row's status is left unchanged.
						try {
							((HttpURLConnection) new URL(stop).openConnection()).getResponseCode();
						} catch (Exception e) {
							Log.e("FileReceiverActivity", "cancel, e=" + e);
						}
					}
				}.start();
			}
		}
	}

	/** Sends the name card's vCards to this phone's contacts import; its answer goes to the handler. */
	private void importNameCard(File card) {
		// If any step below throws, the handler receives this "-1".
		String answer = "-1";
		try {
			// The same boundary string must appear in the Content-Type header and around the
			// single file part in the body.
			String boundary = "----namecard";
			HttpURLConnection connection = (HttpURLConnection) new URL("http://" + NetworkUtil.getLocalIp(activity)
					+ ":2012/contacts/ContactImport").openConnection();
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			OutputStream out = connection.getOutputStream();
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + card.getName()
					+ "\"\r\nContent-Type: text/x-vcard\r\n\r\n").getBytes("UTF-8"));
			InputStream vCards = new FileInputStream(card);
			byte[] buffer = new byte[1024];
			// Copies the card into the request in chunks of up to 1 KB.
			for (int n = vCards.read(buffer); n != -1; n = vCards.read(buffer))
				out.write(buffer, 0, n);
			vCards.close();
			// The closing boundary, ending in "--", ends the form. Closing out before
			// getInputStream sends the whole body first.
			out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			out.close();
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			for (int n = in.read(buffer); n != -1; n = in.read(buffer))
				body.write(buffer, 0, n);
			in.close();
			answer = body.toString("UTF-8").trim();
		} catch (Exception e) {
			Log.e("FileReceiverActivity", "name card import, e=" + e);
		}
		// Message what 2 carries the answer as a String, which ReceiverHandler casts back before
		// showing the import result.
		Message message = activity.handler.obtainMessage(2, answer);
		activity.handler.sendMessage(message);
	}
}
