/*
 * Helpers bound to one Context for the bubble overlay flow. They check the overlay and
 * accessibility permissions, send the user to accessibility settings, keep at most one bubble
 * service started at a time, and show a non-cancelable loading dialog. showBubble, refresh and
 * onGroupChatDetected share the static shownBubble and WAS.isRunning, so every AdHelper instance
 * sees which bubble is up. refresh clears only the running flag, and showBubble reads both values
 * together.
 */
package com.tools.util;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.tools.service.PopupSrv;
import com.tools.service.PopupSrv1;
import com.tools.service.PopupSrv2;
import com.tools.service.WAS;

/**
 * Permission checks, the bubble services' start and stop, and the loading dialog.
 */
public class AdHelper {
    /**
     * Static, so that separate AdHelper instances agree on the bubble last started; refresh does
     * not clear it, and it only counts while WAS.isRunning is true.
     */
    private static Class<?> shownBubble;
    private final Context context;

    public AdHelper(Context context) {
        this.context = context;
    }

    public boolean canDrawOverlays() {
        // Before API 23 there is no runtime overlay check, so the answer is always true there.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    public boolean isAccessibilityServiceEnabled(Class<?> service) {
        // The setting lists enabled services as flattened component names joined by ':', such as
        // com.tools.wa/com.tools.service.WAS; a null value is read as not enabled.
        String enabled = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (enabled == null) {
            return false;
        }
        ComponentName component = new ComponentName(context, service);
        for (String name : enabled.split(":")) {
            // Comparing ComponentNames instead of strings also matches the short form
            // package/.Class, because unflattenFromString expands a leading dot.
            if (component.equals(ComponentName.unflattenFromString(name))) {
                return true;
            }
        }
        return false;
    }

    public void openAccessibilitySettings() {
        // NEW_TASK lets this start an activity from a non-activity Context such as a service.
        context.startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Stops the bubble services still up, so a new screen can raise one again.
     */
    public void refresh() {
        context.stopService(new Intent(context, PopupSrv.class));
        context.stopService(new Intent(context, PopupSrv1.class));
        context.stopService(new Intent(context, PopupSrv2.class));
        // With the flag cleared, the next showBubble starts a service even for the class that was
        // last shown.
        WAS.isRunning = false;
    }

    public void onGroupChatDetected() {
        showBubble(PopupSrv1.class);
    }

    /**
     * Starts the given bubble service in place of the bubble that is up, unless that one is it.
     */
    public void showBubble(Class<?> bubbleService) {
        // Trace: home asks for PopupSrv2 and starts it; home again finds isRunning true and the
        // same class, and does nothing; ContactInfo asks for PopupSrv, which differs, so all three
        // services are stopped and PopupSrv starts.
        if (!WAS.isRunning || bubbleService != shownBubble) {
            refresh();
            context.startService(new Intent(context, bubbleService));
            WAS.isRunning = true;
            shownBubble = bubbleService;
        }
    }

    public void onOtherScreenShown() {
        // Stops only the group bubble and leaves isRunning and shownBubble as they were, so a
        // later showBubble(PopupSrv1) with both unchanged does not start it again.
        context.stopService(new Intent(context, PopupSrv1.class));
    }

    public ProgressDialog createLoadingDialog() {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage("Loading...");
        // Not cancelable, so the back key does not close it; dismissDialog has to.
        dialog.setCancelable(false);
        return dialog;
    }

    public void showDialog(ProgressDialog dialog) {
        // The null and isShowing checks make repeated show or dismiss calls, and calls with no
        // dialog, do nothing.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismissDialog(ProgressDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
