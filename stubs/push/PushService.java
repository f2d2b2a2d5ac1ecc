/*
 * Stand-in, not the push service: the phone's push registration is a host that is not rebuilt
 * here. It hands the app a registration id at once, as the service does when the app registers,
 * and the app stores it (pref registrationId) for its server. No message is ever pushed.
 */
package push;

import android.content.Context;

import com.cyvenia.GCMIntentService;

import java.util.UUID;

public class PushService {
	public static void register(Context context) {
		GCMIntentService.onRegistered(context, "standin-" + UUID.randomUUID());
	}
}
