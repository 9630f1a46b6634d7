/*
 * Turns each broadcast it is registered for into one call to the listener given at construction,
 * without reading the intent.
 */
package com.tools.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CallbackReceiver extends BroadcastReceiver {
    private final EventListener listener;

    public CallbackReceiver(EventListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With a null listener, broadcasts are received and dropped.
        if (listener != null) {
            listener.onEvent();
        }
    }

    public interface EventListener {
        void onEvent();
    }
}
