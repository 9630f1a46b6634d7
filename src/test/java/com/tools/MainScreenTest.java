/*
 * Robolectric tests for MainActivity, started with the fromSkip extra set. One test clicks each
 * drawer row through onItemClick, and then the settings menu, and checks the intents they start.
 * The others press Open WhatsApp under different overlay, accessibility and install states. Each
 * test builds a fresh activity after clearing WAS.isRunning.
 */
package com.tools;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.tools.service.WAS;
import com.tools.tutorial.WalkupScreenActivity;
import com.tools.ui.MainActivity;
import com.tools.ui.SettingActivity;
import com.tools.wa.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

/** The main screen: drawer rows, the settings menu and Open WhatsApp's permission checks. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private MainActivity activity;
    private ShadowActivity shadow;

    @Before
    public void setUp() throws Exception {
        // Statics outlive a test under Robolectric, so the flag is reset before the activity can
        // read it.
        WAS.isRunning = false;
        activity = (MainActivity) TestSupport.start(
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("fromSkip", true));
        shadow = shadowOf(activity);
    }

    /**
     * Clicks a drawer row by position and returns the intent it started, or null if it started
     * none.
     */
    private Intent row(int position) {
        activity.onItemClick(null, position);
        return shadow.getNextStartedActivity();
    }

    /**
     * Mail and share go through a chooser, so both actions are checked and the inner intent is
     * unwrapped from EXTRA_INTENT.
     */
    private static Intent chosen(Intent chooser, String action) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent inner = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(action, inner.getAction());
        return inner;
    }

    @Test
    public void drawerRowsAndSettingsMenuOpenTheirScreens() throws Exception {
        Intent rate = row(0);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // Row 0 opens this app's own market page.
        assertEquals("market://details?id=com.tools.wa", rate.getDataString());

        Intent info = row(1);
        assertEquals(WalkupScreenActivity.class.getName(), info.getComponent().getClassName());
        assertTrue(info.getBooleanExtra("tuto", false));
        // Opened from the drawer with tuto set, the walk-up's skip still stores the tutorial flag,
        // but it neither starts another screen nor finishes, unlike the first-run walk-up in
        // StartTest.
        Activity walkup = TestSupport.start(info);
        walkup.findViewById(R.id.tvSkip).performClick();
        assertTrue(TestSupport.prefs().getBoolean("tutorial"));
        assertNull(shadowOf(walkup).getNextStartedActivity());
        assertFalse(walkup.isFinishing());

        Intent mail = chosen(row(2), Intent.ACTION_SENDTO);
        assertEquals("mailto", mail.getData().getScheme());

        Intent share = chosen(row(3), Intent.ACTION_SEND);
        assertEquals("text/plain", share.getType());
        // The share text ends with this app's package name.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("com.tools.wa"));

        assertTrue(shadow.clickMenuItem(R.id.settings));
        assertEquals(SettingActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void openWhatsappAsksOverlayThenAccessibility() {
        View open = activity.findViewById(R.id.btnOpenWhatsapp);
        // The overlay is checked first: with it denied, a click opens the overlay settings for
        // this package under request code 7891 and shows no snackbar.
        ShadowSettings.setCanDrawOverlays(false);
        open.performClick();
        ShadowActivity.IntentForResult asked = shadow.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.intent.getAction());
        assertEquals("package:com.tools.wa", asked.intent.getDataString());
        assertEquals(7891, asked.requestCode);
        assertNull(activity.findViewById(R.id.snackbar_text));
        // Clears the recorded intents, so the checks below see only what the second click does.
        shadow.clearNextStartedActivities();

        ShadowSettings.setCanDrawOverlays(true);
        open.performClick();
        // Accessibility is still off here, so the second click starts nothing and shows a snackbar
        // instead; idling runs the posted work so the snackbar is in the layout before its action
        // is clicked.
        ShadowLooper.idleMainLooper();
        assertNull(shadow.getNextStartedActivity());
        View action = activity.findViewById(R.id.coordinatorLayout).findViewById(R.id.snackbar_action);
        action.performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadow.getNextStartedActivity().getAction());
    }

    @Test
    public void openWhatsappLaunchesItOrItsMarketPage() {
        // With both permissions present and no WhatsApp installed, the click falls back to
        // WhatsApp's market page; once a launcher activity exists, that activity is started
        // directly.
        TestSupport.enableService();
        ShadowSettings.setCanDrawOverlays(true);
        View open = activity.findViewById(R.id.btnOpenWhatsapp);
        open.performClick();
        assertEquals("market://details?id=com.whatsapp", shadow.getNextStartedActivity().getDataString());

        ComponentName home = TestSupport.installWhatsApp();
        open.performClick();
        assertEquals(home, shadow.getNextStartedActivity().getComponent());
    }
}
