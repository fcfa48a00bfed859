package stubs.device;

import android.app.PendingIntent;
import android.telephony.SmsManager;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * The phone's radio for text messages: Robolectric's SmsManager, which also notes every message
 * sent, as "number: text".
 */
@Implements(SmsManager.class)
public class ShadowPhoneSms extends ShadowSmsManager {
	/**
	 * Keeps every send in order, where Robolectric's own shadow keeps only the last text and the
	 * last multipart message.
	 */
	static final List<String> sent = new ArrayList<>();

	@Implementation
	@Override
	protected void sendTextMessage(String destination, String scAddress, String text, PendingIntent sentIntent,
			PendingIntent deliveryIntent) {
		synchronized (sent) {
			sent.add(destination + ": " + text);
		}
		super.sendTextMessage(destination, scAddress, text, sentIntent, deliveryIntent);
	}

	@Implementation
	@Override
	protected void sendMultipartTextMessage(String destination, String scAddress, ArrayList<String> parts,
			ArrayList<PendingIntent> sentIntents, ArrayList<PendingIntent> deliveryIntents) {
		synchronized (sent) {
			sent.add(destination + ": " + String.join("", parts));
		}
		super.sendMultipartTextMessage(destination, scAddress, parts, sentIntents, deliveryIntents);
	}
}
