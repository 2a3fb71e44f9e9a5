/*
 * Overrides startService in Robolectric's context shadow so that each started intent is queued as
 * a copy made at the moment of the call.
 */
package cn.com.brasarix.multiscreen;

import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Android copies an intent as it is started, so a screen may change and start the same intent
 * again; Robolectric keeps the intent itself, so the host keeps a copy, as Android would.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ShadowStartService extends ShadowContextImpl {

	@Implementation
	@Override
	protected ComponentName startService(Intent service) {
		// The copy constructor takes the action, component and extras now, so later changes the
		// caller makes to its intent don't reach the queued copy that Host.pump reads.
		return super.startService(new Intent(service));
	}
}
