package stubs.device;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPendingIntent;

/**
 * Robolectric's PendingIntent, which keeps its own copy of the intent, as the phone's system does:
 * an update of the pending intent leaves the app's intent object as it was.
 */
@Implements(PendingIntent.class)
public class ShadowPhonePendingIntent extends ShadowPendingIntent {
	@Implementation
	protected static PendingIntent getActivity(Context context, int requestCode, Intent intent, int flags) {
		return ShadowPendingIntent.getActivity(context, requestCode, new Intent(intent), flags);
	}
}
