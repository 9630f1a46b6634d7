/*
 * Robolectric tests that feed WAS synthetic window-state events. Each event carries a source root
 * whose children are TextView nodes with WhatsApp or settings view ids, and a custom shadow
 * answers view-id lookups from those children. Setup turns on the password, group password and
 * popup switches, resets the statics WAS and AccessibilityLockHelper keep between tests, then
 * creates and connects the service. Results are read back from dialogs, toasts, started and
 * stopped services, preferences, the clipboard, and the actions performed on nodes or by the
 * service.
 */
package com.tools.service;

import android.accessibilityservice.AccessibilityService;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.tools.TestSupport;
import com.tools.animation.AccessibilityLockHelper;
import com.tools.model.UsersModel;
import com.tools.util.PreferenceStore;
import com.tools.wa.R;
import com.txusballesteros.bubbles.BubbleLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAccessibilityNodeInfo;
import org.robolectric.shadows.ShadowAccessibilityRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * WAS as Android drives it: accessibility events from WhatsApp and the settings app, with their
 * windows' nodes found by view id.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AccessibilityTest.ShadowNodeWithViewIds.class)
public class AccessibilityTest {
    private Application app;
    private PreferenceStore prefs;
    /**
     * Built fresh for each test and connected before any event, as the system connects a service
     * before delivering events to it.
     */
    private WAS service;

    /** Answers view id queries from the node's children, as the accessibility connection would. */
    @Implements(AccessibilityNodeInfo.class)
    public static class ShadowNodeWithViewIds extends ShadowAccessibilityNodeInfo {
        @RealObject
        AccessibilityNodeInfo node;

        @Implementation
        protected List<AccessibilityNodeInfo> findAccessibilityNodeInfosByViewId(String viewId) {
            List<AccessibilityNodeInfo> found = new ArrayList<>();
            for (int i = 0; i < node.getChildCount(); i++) {
                if (viewId.equals(node.getChild(i).getViewIdResourceName())) {
                    found.add(node.getChild(i));
                }
            }
            return found;
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // A bubble marked as running or a temporary unlock left over from another test would
        // change what the first event does, so both are cleared.
        WAS.isRunning = false;
        AccessibilityLockHelper.tempUnlocked = false;
        ShadowSettings.setCanDrawOverlays(true);
        prefs = TestSupport.prefs();
        prefs.putBoolean("isPassword", true);
        prefs.putBoolean("isPasswordGroup", true);
        prefs.putBoolean("isPopup", true);
        service = Robolectric.buildService(WAS.class).create().get();
        // onServiceConnected is called by hand because building and creating the service does not
        // connect it.
        service.onServiceConnected();
    }

    /**
     * Each node is a leaf with one view id and one text, the unit the shadow's lookup matches on.
     */
    private static AccessibilityNodeInfo node(String viewId, String text) {
        AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
        node.setViewIdResourceName(viewId);
        node.setClassName("android.widget.TextView");
        node.setText(text);
        return node;
    }

    /**
     * Puts the given nodes under a fresh root and delivers one window-state-changed event naming
     * the package and window class, as a screen change would; WAS gets the root as the event's
     * source.
     */
    private void send(String packageName, String className, AccessibilityNodeInfo... children) {
        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
        for (AccessibilityNodeInfo child : children) {
            ((ShadowAccessibilityNodeInfo) Shadow.extract(root)).addChild(child);
        }
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(packageName);
        event.setClassName(className);
        ((ShadowAccessibilityRecord) Shadow.extract(event)).setSourceNode(root);
        service.onAccessibilityEvent(event);
    }

    /**
     * A conversation screen's title and subtitle; the subtitle is what tells a group from a single
     * contact.
     */
    private void openChat(String name, String subtitle) {
        send("com.whatsapp", "com.whatsapp.Conversation",
                node("com.whatsapp:id/conversation_contact_name", name),
                node("com.whatsapp:id/conversation_contact_status", subtitle));
    }

    /**
     * isGroup is the string "true" or "false", as the model stores it, and every lock saved here
     * uses password 1234.
     */
    private static void saveLock(String name, String isGroup) {
        UsersModel user = new UsersModel();
        user.setName(name);
        user.setIsgroup(isGroup);
        user.setStatus("");
        user.setPassword("1234");
        user.setIspassword("true");
        user.save();
    }

    /**
     * Finds the bubble view that the running popup service attached to the window manager, and
     * fails the test if none is attached.
     */
    private BubbleLayout bubble() {
        ShadowWindowManagerImpl windowManager = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        for (View view : windowManager.getViews()) {
            if (view instanceof BubbleLayout) {
                return (BubbleLayout) view;
            }
        }
        throw new AssertionError("no bubble on the screen");
    }

    @Test
    public void lockedContactAsksPasswordAndUnlocksOnlyWithTheRightOne() {
        // Trace: the locked contact opens a dialog set to 10 seconds. An empty password toasts
        // enter_password; 0000 toasts error_password and keeps the dialog open; 1234 closes it and
        // sets tempUnlocked.
        saveLock("Alice", "false");
        openChat("Alice", "online");
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        RadioGroup times = popup.findViewById(R.id.radioGroup);
        assertEquals("10 sec", ((RadioButton) popup.findViewById(times.getCheckedRadioButtonId())).getText().toString());
        EditText password = popup.findViewById(R.id.etPassword);
        View unlock = popup.findViewById(R.id.btnLock);

        unlock.performClick();
        assertEquals(app.getString(R.string.enter_password), ShadowToast.getTextOfLatestToast());
        password.setText("0000");
        unlock.performClick();
        assertEquals(app.getString(R.string.error_password), ShadowToast.getTextOfLatestToast());
        assertTrue(popup.isShowing());
        assertFalse(AccessibilityLockHelper.tempUnlocked);

        password.setText("1234");
        unlock.performClick();
        assertFalse(popup.isShowing());
        assertTrue(AccessibilityLockHelper.tempUnlocked);
        // While tempUnlocked is set, reopening the chat raises no new dialog, so the latest dialog
        // is still the closed one.
        openChat("Alice", "online");
        assertEquals(popup, ShadowDialog.getLatestDialog());
    }

    @Test
    public void unlockedContactOrLockSwitchedOffRaisesNothing() {
        // An unlocked name raises nothing, and a locked name raises nothing once both lock
        // switches are off.
        openChat("Bob", "online");
        saveLock("Alice", "false");
        prefs.putBoolean("isPassword", false);
        prefs.putBoolean("isPasswordGroup", false);
        openChat("Alice", "online");
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void groupChatStartsTheGroupBubbleAndALockedGroupAsksPassword() {
        // A subtitle listing members marks a group: its name is stored as tempGroupName and the
        // group bubble PopupSrv1 starts.
        openChat("Family", "Alice, Bob, You");
        assertEquals("Family", prefs.getString("tempGroupName"));
        assertEquals(PopupSrv1.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(WAS.isRunning);

        // Once the same name is locked as a group, opening it asks for the password as well.
        saveLock("Family", "true");
        openChat("Family", "Alice, Bob, You");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void onlyAGroupsSubtitleTakesAChatForAGroup() {
        saveLock("Alice", "false");
        // These contact subtitles (presence, last seen, typing and the contact-info hint) each
        // count as a contact: the locked contact's dialog appears every time and no group status
        // is stored.
        for (String subtitle : new String[]{"online", "last seen today at 10:05", "typing…", "tap here for contact info"}) {
            openChat("Alice", subtitle);
            assertTrue(subtitle, ShadowDialog.getLatestDialog().isShowing());
            ShadowDialog.getLatestDialog().dismiss();
        }
        assertEquals("", prefs.getString("tempGroupStatus"));
        // The group-info hint and a named member typing both count as a group, and each is stored
        // as tempGroupStatus in turn.
        for (String subtitle : new String[]{"tap here for group info", "Anna is typing…"}) {
            openChat("Family", subtitle);
            assertEquals(subtitle, prefs.getString("tempGroupStatus"));
        }
        // The first queued start is the group bubble; the second group event finds PopupSrv1
        // already up.
        assertEquals(PopupSrv1.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void eachScreensBubbleReplacesTheOneUpButNotItself() {
        // Screens map to bubbles: home to PopupSrv2, a group chat to PopupSrv1, contact info to
        // PopupSrv. Each change starts its own bubble and stops the one before, and a second home
        // in a row starts nothing because showBubble skips the class already up.
        Runnable home = () -> send("com.whatsapp", "com.whatsapp.HomeActivity");
        Runnable[] screens = {home, () -> openChat("Family", "Alice, Bob, You"),
                () -> send("com.whatsapp", "com.whatsapp.ContactInfo"), home};
        Class<?>[] bubbles = {PopupSrv2.class, PopupSrv1.class, PopupSrv.class, PopupSrv2.class};
        for (int i = 0; i < screens.length; i++) {
            screens[i].run();
            assertEquals(bubbles[i].getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
            List<String> stopped = new ArrayList<>();
            // Drains the stopped-service queue so the next step sees only its own stops.
            for (Intent stop; (stop = shadowOf(app).getNextStoppedService()) != null; ) {
                stopped.add(stop.getComponent().getClassName());
            }
            // Step 0 has no earlier bubble; at later steps refresh stops all three services, so
            // the previous bubble is among them.
            assertTrue(i == 0 || stopped.contains(bubbles[i - 1].getName()));
        }
        home.run();
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void contactInfoStoresStatusAndNumberAndTheBubbleCopiesAndDials() {
        // Sent twice, so the second identical ContactInfo event must start PopupSrv no second
        // time, as the null check below shows.
        for (int i = 0; i < 2; i++) {
            send("com.whatsapp", "com.whatsapp.ContactInfo",
                    node("com.whatsapp:id/status", "Busy"), node("com.whatsapp:id/status1", "+1 650 555 0100"));
        }
        assertEquals("Busy", prefs.getString(WAS.STATUS_TEXT_KEY));
        assertEquals("+1 650 555 0100", prefs.getString(WAS.NUMBER_TEXT_KEY));
        assertEquals(PopupSrv.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedService());

        // Robolectric only records startService, so the service is built and created here to
        // attach its bubble.
        Robolectric.buildService(PopupSrv.class).create();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Each click on the bubble opens its dialog again: btnCopy copies the stored number,
        // ivCopy the stored status, and btnCallme dials the number.
        bubble().performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCopy).performClick();
        assertEquals("+1 650 555 0100", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        bubble().performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ivCopy).performClick();
        assertEquals("Busy", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        bubble().performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCallme).performClick();
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial URI carries the stored number percent-encoded: + becomes %2B and each space
        // becomes %20.
        assertEquals("tel:%2B1%20650%20555%200100", dial.getData().toString());
    }

    @Test
    public void homeScreenStartsTheStoryBubbleOnlyWithThePopupOn() {
        // With isPopup off, the home screen starts no bubble; switched back on, the same event
        // starts PopupSrv2.
        prefs.putBoolean("isPopup", false);
        send("com.whatsapp", "com.whatsapp.HomeActivity");
        assertNull(shadowOf(app).getNextStartedService());
        prefs.putBoolean("isPopup", true);
        send("com.whatsapp", "com.whatsapp.HomeActivity");
        assertEquals(PopupSrv2.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void hibernateClicksForceStopAndOkThenGoesBack() {
        // force_stop arms the hibernate flow. On the app-info page only the Force stop button is
        // clicked, never Uninstall; on the confirm dialog OK is clicked. Then one global back
        // action is performed and the flag is cleared.
        prefs.putBoolean("force_stop", true);
        AccessibilityNodeInfo uninstall = node("com.android.settings:id/left_button", "Uninstall");
        AccessibilityNodeInfo forceStop = node("com.android.settings:id/right_button", "Force stop");
        send("com.android.settings", "com.android.settings.SubSettings", uninstall, forceStop);
        assertEquals(List.of(AccessibilityNodeInfo.ACTION_CLICK), shadowOf(forceStop).getPerformedActions());
        assertTrue(shadowOf(uninstall).getPerformedActions().isEmpty());

        AccessibilityNodeInfo ok = node("android:id/button1", "OK");
        send("com.android.settings", "android.app.AlertDialog", ok);
        assertEquals(List.of(AccessibilityNodeInfo.ACTION_CLICK), shadowOf(ok).getPerformedActions());
        assertEquals(List.of(AccessibilityService.GLOBAL_ACTION_BACK), shadowOf(service).getGlobalActionsPerformed());
        assertFalse(prefs.getBoolean("force_stop"));
    }
}
