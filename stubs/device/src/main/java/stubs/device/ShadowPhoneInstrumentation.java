package stubs.device;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInstrumentation;

/**
 * Robolectric's instrumentation, which also notes every activity start that the app asks for,
 * including those that no activity on the phone takes.
 */
@Implements(Instrumentation.class)
public class ShadowPhoneInstrumentation extends ShadowInstrumentation {
	static final List<Intent> asked = new ArrayList<>();

	@Implementation
	@Override
	protected Instrumentation.ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token,
			Activity target, Intent intent, int requestCode, Bundle options) {
		synchronized (asked) {
			asked.add(new Intent(intent));
		}
		return super.execStartActivity(who, contextThread, token, target, intent, requestCode, options);
	}
}
