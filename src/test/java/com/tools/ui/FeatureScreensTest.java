/*
 * Exercises the feature screens reached from MainActivity, plus the reminder service and the
 * walk-through, with Robolectric shadows for settings, the overlay permission, Wi-Fi, the
 * clipboard, WebView and the window manager. setUp grants overlay drawing, enables the service
 * through TestSupport and marks the tutorial as seen, so a launch lands on MainActivity; tests
 * that need other conditions change these before they launch. Most tests reach their screen
 * through open, which clicks a MainActivity button and starts whatever intent that click fired.
 * The walk-through test changes the static Build.MANUFACTURER and puts it back in a finally block
 * so that later tests see the real value.
 */
package com.tools.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.*;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.ListView;

import com.tools.TestSupport;
import com.tools.service.ServiceReminder;
import com.tools.wa.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FeatureScreensTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // With the overlay permission granted, the Hibernate button goes to its screen instead of
        // to the permission settings.
        ShadowSettings.setCanDrawOverlays(true);
        TestSupport.enableService();
        // A true tutorial flag skips the walk-through at launch; the walk-through test sets it to
        // false.
        TestSupport.prefs().putBoolean("tutorial", true);
    }

    /** Launches the app to MainActivity, clicks a feature button and starts the screen it opens. */
    private Activity open(int button) throws Exception {
        // The click must start an activity; otherwise start is handed null.
        Activity main = TestSupport.launch();
        main.findViewById(button).performClick();
        return TestSupport.start(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void hibernateExplainsOnceThenRaisesReminderAndOpensWhatsAppDetails() throws Exception {
        // The first visit shows an explanatory alert; its positive button stores
        // alert_info_hibernate once the main looper has run the click.
        Activity a = open(R.id.btnHibernate);
        assertTrue(a instanceof HibernateActivity);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(TestSupport.prefs().getBoolean("alert_info_hibernate"));
        // Opening the screen again adds no dialog, so the test's shown-dialog count stays at 1.
        a = TestSupport.start(new Intent(app, HibernateActivity.class));
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // The Hibernate button sets force_stop, starts ServiceReminder and opens the app details
        // page for the com.whatsapp package.
        a.findViewById(R.id.btnHibernate).performClick();
        assertTrue(TestSupport.prefs().getBoolean("force_stop"));
        assertEquals(ServiceReminder.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        Intent details = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.whatsapp", details.getDataString());
    }

    @Test
    public void hibernateAsksForOverlayPermissionThenForTheService() throws Exception {
        // Without the overlay permission the first click goes to the overlay permission settings.
        ShadowSettings.setCanDrawOverlays(false);
        Activity main = TestSupport.launch();
        main.findViewById(R.id.btnHibernate).performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(main).getNextStartedActivity().getAction());

        ShadowSettings.setCanDrawOverlays(true);
        // With the permission granted but no accessibility service enabled, the click starts no
        // activity from MainActivity.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, "");
        main.findViewById(R.id.btnHibernate).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void reminderCoversScreenThenClearsForceStopAndStops() {
        ShadowChoreographer.setPaused(true); // the endless ripple would otherwise run the clock on
        TestSupport.prefs().putBoolean("force_stop", true);
        // Creating the service adds exactly one view to the window manager, the cover over the
        // screen.
        ServiceReminder s = Robolectric.buildService(ServiceReminder.class).create().get();
        ShadowWindowManagerImpl wm = org.robolectric.shadow.api.Shadow.extract(s.getSystemService(Context.WINDOW_SERVICE));
        assertEquals(1, wm.getViews().size());
        // The reminder fires at 5000 ms: 4999 ms leave force_stop set, and one more millisecond
        // clears it and the service stops itself.
        ShadowLooper.idleMainLooper(4999, TimeUnit.MILLISECONDS);
        assertTrue(TestSupport.prefs().getBoolean("force_stop"));
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertFalse(TestSupport.prefs().getBoolean("force_stop"));
        assertTrue(shadowOf(s).isStoppedBySelf());
    }

    @Test
    public void statusTapCopiesItsText() throws Exception {
        // The list shows exactly the R.array.status_list entries.
        Activity a = open(R.id.btnQuotes);
        String[] statuses = app.getResources().getStringArray(R.array.status_list);
        ListView list = a.findViewById(R.id.lvStatus);
        assertEquals(statuses.length, list.getAdapter().getCount());
        // Tapping entry 2 puts that entry's text on the clipboard and shows the copy_successfully
        // toast.
        shadowOf(list).performItemClick(2);
        ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(statuses[2], cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app.getString(R.string.copy_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dualWhatsAppLoadsWebAsDesktopBrowser() throws Exception {
        // The WebView loads the web client with JavaScript on.
        WebView w = open(R.id.btnDualWhatsapp).findViewById(R.id.webView);
        assertEquals("https://web.whatsapp.com/", shadowOf(w).getLastLoadedUrl());
        assertTrue(w.getSettings().getJavaScriptEnabled());
        // A user agent naming neither Mobile nor Android makes the site treat the view as a
        // desktop browser.
        String agent = w.getSettings().getUserAgentString();
        assertFalse(agent.contains("Mobile") || agent.contains("Android"));
    }

    @Test
    public void offlineTurnsWifiOffAndOpensWhatsAppThenBackOn() throws Exception {
        // The package must be installed first so that the offline button has an activity to open.
        ComponentName wa = TestSupport.installWhatsApp();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        Activity a = open(R.id.btnOfflineWhatsApp);

        // Offline turns Wi-Fi off and opens the com.whatsapp package; Online turns Wi-Fi back on.
        a.findViewById(R.id.btnOffline).performClick();
        assertFalse(wifi.isWifiEnabled());
        assertEquals("com.whatsapp", shadowOf(a).getNextStartedActivity().getComponent().getPackageName());
        a.findViewById(R.id.btnOnline).performClick();
        assertTrue(wifi.isWifiEnabled());
    }

    /** Skips the walk-through and returns the screen it hands on to. */
    private Intent skipWalkThrough() throws Exception {
        // Starts the walk-through directly, whatever the tutorial flag says.
        Activity walk = TestSupport.start(new Intent(app, com.tools.tutorial.WalkupScreenActivity.class));
        walk.findViewById(R.id.tvSkip).performClick();
        assertTrue(walk.isFinishing());
        return shadowOf(walk).getNextStartedActivity();
    }

    @Test
    public void walkThroughOffersAutoStartOnceOnListedMakers() throws Exception {
        // Build.MANUFACTURER is static and shared by every test, so it is saved here and put back
        // in the finally block.
        String maker = Build.MANUFACTURER;
        try {
            ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Xiaomi");
            // A false tutorial flag makes launch open the walk-through.
            TestSupport.prefs().putBoolean("tutorial", false);
            Activity walk = TestSupport.launch();
            walk.findViewById(R.id.tvSkip).performClick();
            Intent i = shadowOf(walk).getNextStartedActivity();
            // On Xiaomi, skipping leads to AutoStartActivity, marked with fromSkip.
            assertEquals(AutoStartActivity.class.getName(), i.getComponent().getClassName());
            assertTrue(i.getBooleanExtra("fromSkip", false));

            Activity a = TestSupport.start(i);
            // The auto-start button records auto_start_page, opens this app's own details page,
            // then starts MainActivity with fromSkip and finishes; the two intents are checked in
            // that order.
            a.findViewById(R.id.btnAutoStart).performClick();
            assertTrue(TestSupport.prefs().getBoolean("auto_start_page"));
            i = shadowOf(a).getNextStartedActivity();
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, i.getAction());
            assertEquals("package:com.tools.wa", i.getDataString());
            i = shadowOf(a).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
            assertTrue(i.getBooleanExtra("fromSkip", false));
            assertTrue(a.isFinishing());

            // Once auto_start_page is set, skipping goes straight to MainActivity even on Xiaomi.
            assertEquals(MainActivity.class.getName(), skipWalkThrough().getComponent().getClassName());
            // Samsung is not one of the listed makers, so even with auto_start_page false the skip
            // leads to MainActivity.
            ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Samsung");
            TestSupport.prefs().putBoolean("auto_start_page", false);
            assertEquals(MainActivity.class.getName(), skipWalkThrough().getComponent().getClassName());
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", maker);
        }
    }
}
