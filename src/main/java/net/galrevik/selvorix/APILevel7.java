/*
 * Chooses the phone-state listen flag for signal strength by SDK version, and reads GSM signal
 * strength, giving 99 for non-GSM signals.
 */
package net.galrevik.selvorix;

import android.annotation.TargetApi;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

@TargetApi(7)
class APILevel7 {
	
	// a few functions introduced in API level 7

	static int getPhoneEvent() {
		return (Build.VERSION.SDK_INT >= 7 ? PhoneStateListener.LISTEN_SIGNAL_STRENGTHS : PhoneStateListener.LISTEN_SIGNAL_STRENGTH);
	}
	
	static int getSignalStrength(SignalStrength sig) {
		return (sig.isGsm() ? sig.getGsmSignalStrength() : 99);
	}

}
