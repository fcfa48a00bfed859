package stubs.device;

import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Robolectric's context, which sends a broadcast as the intent stands at the send, as a phone does:
 * a sender that changes its intent afterwards and sends it again sends two broadcasts.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ShadowPhoneContext extends ShadowContextImpl {
	@Implementation
	@Override
	protected void sendBroadcast(Intent intent) {
		super.sendBroadcast(new Intent(intent));
	}
}
