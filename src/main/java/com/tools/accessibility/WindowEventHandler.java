/*
 * Runs once per accessibility event, with all its work done in the constructor.
 * AccessibilityLockHelper sees the event first; then, if the event has a source node, its package
 * and class names are matched against entries of watchedNames to pick one branch. On the first
 * watched screen the status and number texts are found by view id and stored in prefs before
 * PopupSrv's bubble is offered. On the second, PopupSrv2's bubble is offered; in the settings
 * package, while "force_stop" is set, forceStop drives the buttons. The handler only keeps
 * references to the objects passed in.
 */
package com.tools.accessibility;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.tools.animation.AccessibilityLockHelper;
import com.tools.service.PopupSrv;
import com.tools.service.PopupSrv2;
import com.tools.service.WAS;
import com.tools.util.AdHelper;
import com.tools.util.PreferenceStore;

import java.util.List;

/**
 * Handles one accessibility event: the chat and group locks, the status copy and story bubbles on
 * WhatsApp's screens, and hibernate's force stop in the settings app. watchedNames holds the
 * names WAS reads from its string resources, in the order it adds them.
 */
public class WindowEventHandler {
    private final AccessibilityEvent event;
    private final PreferenceStore prefs;
    private final AdHelper helper;
    private final List<String> watchedNames;
    private final WAS service;

    public WindowEventHandler(AccessibilityEvent event, Context context, PreferenceStore prefs, AdHelper helper,
                              List<String> watchedNames, WAS service) {
        this.event = event;
        this.prefs = prefs;
        this.helper = helper;
        this.watchedNames = watchedNames;
        this.service = service;
        // The lock helper gets every event, including those without a source node, which return
        // just below.
        AccessibilityLockHelper.handleAccessibilityEvent(context, event, prefs, watchedNames, service, helper);
        if (event.getSource() == null) {
            return;
        }
        // String.valueOf turns a null package or class name into the text "null", so the equals
        // checks below fail instead of throwing.
        String packageName = String.valueOf(event.getPackageName());
        String className = String.valueOf(event.getClassName());
        String whatsapp = watchedNames.get(0);
        // Class names are compared fully qualified: entry 0, a dot, then entry 4 for this branch
        // or entry 6 for the next.
        if (packageName.equals(whatsapp) && className.equals(whatsapp + "." + watchedNames.get(4))) {
            // View ids take the form package:type/name, built here from entry 0 and entry 1, then
            // finished with entry 2 or entry 3.
            String viewIdPrefix = whatsapp + ":" + watchedNames.get(1) + "/";
            // Both texts are written before the bubble is requested, and whatever findNodeText
            // returns overwrites the value stored under each key on every matching event.
            prefs.putString(WAS.STATUS_TEXT_KEY, AccessibilityLockHelper.findNodeText(
                    event.getSource().findAccessibilityNodeInfosByViewId(viewIdPrefix + watchedNames.get(2)), watchedNames));
            prefs.putString(WAS.NUMBER_TEXT_KEY, AccessibilityLockHelper.findNodeText(
                    event.getSource().findAccessibilityNodeInfosByViewId(viewIdPrefix + watchedNames.get(3)), watchedNames));
            showPopup(PopupSrv.class);
        } else if (packageName.equals(whatsapp) && className.equals(whatsapp + "." + watchedNames.get(6))) {
            showPopup(PopupSrv2.class);
        } else if (prefs.getBoolean("force_stop") && packageName.equals(watchedNames.get(15))) {
            forceStop();
        }
    }

    /**
     * No bubble is shown unless the "isPopup" preference is on.
     */
    private void showPopup(Class<?> popupService) {
        if (prefs.getBoolean("isPopup")) {
            helper.showBubble(popupService);
        }
    }

    /**
     * On the app details screen clicks the force stop button (never uninstall, which can share its
     * place); once the confirm dialog shows, clicks its OK, goes back and ends the hibernate run.
     */
    private void forceStop() {
        AccessibilityNodeInfo source = event.getSource();
        // The confirm dialog's button has a framework id, android:id/ plus entry 18, so it is
        // looked for first; clearing force_stop below makes later settings events fall through
        // without clicking again.
        List<AccessibilityNodeInfo> confirm = source.findAccessibilityNodeInfosByViewId("android:id/" + watchedNames.get(18));
        if (!confirm.isEmpty()) {
            confirm.get(0).performAction(AccessibilityNodeInfo.ACTION_CLICK);
            // Back leaves the details screen once the confirm click is sent.
            service.performGlobalAction(AccessibilityService.GLOBAL_ACTION_BACK);
            prefs.putBoolean("force_stop", false);
            return;
        }
        String settingsIdPrefix = watchedNames.get(15) + ":id/";
        // Both ids, entries 16 and 17, are searched because the button can sit under either; only
        // a button whose text equals entry 19, ignoring case, is clicked, which is what keeps the
        // neighbouring button untouched.
        for (String buttonId : new String[]{watchedNames.get(16), watchedNames.get(17)}) {
            for (AccessibilityNodeInfo button : source.findAccessibilityNodeInfosByViewId(settingsIdPrefix + buttonId)) {
                if (watchedNames.get(19).equalsIgnoreCase(String.valueOf(button.getText()))) {
                    button.performAction(AccessibilityNodeInfo.ACTION_CLICK);
                }
            }
        }
    }
}
