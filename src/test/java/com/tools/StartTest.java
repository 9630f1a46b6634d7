/*
 * Robolectric tests of the start flow. They cover which screen the manifest launcher lands on for
 * each combination of the accessibility service and the tutorial flag, and what VideoActivity's
 * skip writes to preferences. They also follow how WalkupScreenActivity's pager, dots and buttons
 * lead to MainActivity. Screens hand over by starting the next activity and finishing, which
 * assertOpens checks along with the fromSkip extra.
 */
package com.tools;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tools.service.WAS;
import com.tools.tutorial.VideoActivity;
import com.tools.tutorial.WalkupScreenActivity;
import com.tools.ui.MainActivity;
import com.tools.util.PreferenceStore;
import com.tools.wa.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The app's start and the tutorial screens. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        // Statics survive between tests, so a bubble left marked as running would change what the
        // screens do.
        WAS.isRunning = false;
    }

    private static Intent open(Class<?> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    /**
     * Checks the class of the last started activity and its fromSkip extra, where a missing extra
     * reads as false, and that the screen finished itself.
     */
    private static void assertOpens(Activity a, Class<?> type, boolean fromSkip) {
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        assertEquals(fromSkip, next.getBooleanExtra("fromSkip", false));
        assertTrue(a.isFinishing());
    }

    @Test
    public void launchWithoutServiceShowsTutorialVideo() throws Exception {
        // No enabled service and a fresh preference file: the start stops on the video screen.
        assertTrue(TestSupport.launch() instanceof VideoActivity);
    }

    @Test
    public void launchWithServiceBeforeTutorialMovesOnToWalkup() throws Exception {
        // With the service on but no tutorial flag, the start passes through to the walk-up and
        // has already written the popup switch and two locks, the same defaults the video's skip
        // writes.
        TestSupport.enableService();
        assertTrue(TestSupport.launch() instanceof WalkupScreenActivity);
        PreferenceStore p = TestSupport.prefs();
        assertTrue(p.getBoolean("isPopup"));
        assertEquals(2, p.getInt("numberOfLock"));
    }

    @Test
    public void launchWithServiceAfterTutorialShowsMainScreen() throws Exception {
        TestSupport.enableService();
        // With both the service and the flag set, the launcher lands on main, where every feature
        // button is shown and the version label reads 1.0.
        TestSupport.prefs().putBoolean("tutorial", true);
        Activity a = TestSupport.launch();
        assertTrue(a instanceof MainActivity);
        int[] ids = {R.id.btnOpenWhatsapp, R.id.btnWhatsappMsg, R.id.btnLock, R.id.btnGroupLock,
                R.id.btnStoriesSaver, R.id.btnHibernate, R.id.btnQuotes, R.id.btnDualWhatsapp,
                R.id.btnOfflineWhatsApp};
        for (int id : ids) {
            assertTrue(a.findViewById(id).isShown());
        }
        assertEquals("1.0", ((TextView) a.findViewById(R.id.tvVersion)).getText().toString());
    }

    @Test
    public void videoSkipSeedsDefaultsOnFirstRunElseOpensMain() throws Exception {
        // First run: skip writes the lock and popup defaults and opens the walk-up without
        // fromSkip.
        Activity a = TestSupport.start(open(VideoActivity.class));
        a.findViewById(R.id.btnSkip).performClick();
        PreferenceStore p = TestSupport.prefs();
        assertEquals(2, p.getInt("numberOfLock"));
        assertEquals(1, p.getInt("numberOfGroupLock"));
        assertTrue(p.getBoolean("isPopup") && p.getBoolean("isPassword") && p.getBoolean("isPasswordGroup"));
        assertOpens(a, WalkupScreenActivity.class, false);

        // Once tutorial is stored, skip goes straight to main with fromSkip and keeps the existing
        // numberOfLock of 5, so the defaults are not written again.
        p.putBoolean("tutorial", true);
        p.putInt("numberOfLock", 5);
        a = TestSupport.start(open(VideoActivity.class));
        a.findViewById(R.id.btnSkip).performClick();
        assertOpens(a, MainActivity.class, true);
        assertEquals(5, p.getInt("numberOfLock"));
    }

    @Test
    public void walkupNextWalksEightCardsThenDoneOpensMain() throws Exception {
        Activity a = TestSupport.start(open(WalkupScreenActivity.class));
        ViewPager pager = a.findViewById(R.id.imgview_pager);
        TextView next = a.findViewById(R.id.tvNext);
        LinearLayout dots = a.findViewById(R.id.viewPagerCountDots);
        // Dots are compared by ConstantState because each ImageView holds its own drawable
        // instance, while drawables loaded from one resource share a constant state.
        Drawable.ConstantState selected = a.getResources().getDrawable(R.drawable.selecteditem_dot).getConstantState();
        assertEquals(8, dots.getChildCount());
        for (int page = 0; page < 8; page++) {
            assertEquals(page, pager.getCurrentItem());
            // Eight cards: only the last turns NEXT into DONE. Upper-casing makes the comparison
            // independent of the label's casing.
            assertEquals(page == 7 ? "DONE" : "NEXT", next.getText().toString().toUpperCase());
            for (int i = 0; i < 8; i++) {
                boolean on = ((ImageView) dots.getChildAt(i)).getDrawable().getConstantState() == selected;
                // Exactly one dot is selected, the one for the current page.
                assertEquals("dot " + i + " on page " + page, i == page, on);
            }
            // The flag stays unset until the final click.
            assertFalse(TestSupport.prefs().getBoolean("tutorial"));
            next.performClick();
            // Idling runs whatever the click posted to the main looper before the next page is
            // checked.
            ShadowLooper.idleMainLooper();
        }
        assertTrue(TestSupport.prefs().getBoolean("tutorial"));
        assertOpens(a, MainActivity.class, true);
    }

    @Test
    public void walkupSkipStoresTutorialAndOpensMain() throws Exception {
        Activity a = TestSupport.start(open(WalkupScreenActivity.class));
        a.findViewById(R.id.tvSkip).performClick();
        assertTrue(TestSupport.prefs().getBoolean("tutorial"));
        assertOpens(a, MainActivity.class, true);
    }
}
