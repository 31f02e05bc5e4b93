package com.teldanix;

import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The system's part in a broadcast: Android parcels the intent when it is sent, so the sender may change and send
 * the same Intent object again (OnlineService does). Robolectric keeps the object until it delivers; this hands it a copy.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class SentIntentCopy extends ShadowContextImpl {
	@Implementation
	@Override
	protected void sendBroadcast(Intent intent) {
		super.sendBroadcast(new Intent(intent));
	}
}
