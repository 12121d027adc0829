// Stand-in for the analytics SDK's MobclickAgent: analytics is not rebuilt, events are only logged.
package com.torberio.fontsdk;

import android.content.Context;
import android.util.Log;

class MobclickAgent {

    static void onEvent(Context context, String eventId) {
        // The context is ignored and the event reaches only logcat, whereas the SDK's onEvent
        // records it for its analytics reports.
        Log.d("MobclickAgent", eventId);
    }

    static void onEvent(Context context, String eventId, String label) {
        Log.d("MobclickAgent", eventId + " " + label);
    }
}
