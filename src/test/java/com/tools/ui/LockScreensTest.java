/*
 * Covers the contact picker, the group lock list, the group bubble service and the lock packages,
 * checking the UsersModel rows and the lock counters each one changes. setUp gives every test the
 * master password pw; save, stored, inDialog, enter and row keep the tests short. The picker reads
 * a RoboCursor registered for the phone contacts URI, the bubble is found among the views
 * PopupSrv1 adds to the window manager, and purchases are finished with
 * BillingClient.getLastClient().completePurchase. The counters numberOfLock and numberOfGroupLock
 * are seeded per test and read back after each step, so the steps must run in order.
 */
package com.tools.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.billingclient.api.BillingClient;
import com.tools.TestSupport;
import com.tools.model.UsersModel;
import com.tools.service.PopupSrv1;
import com.tools.util.PreferenceStore;
import com.tools.wa.R;
import com.txusballesteros.bubbles.BubbleLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The contact picker, the group lock list, the group bubble and the lock packages. */
@RunWith(RobolectricTestRunner.class)
public class LockScreensTest {
    /**
     * Field initialisers run once per test, because JUnit builds a fresh instance for each test
     * method.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final PreferenceStore prefs = TestSupport.prefs();

    @Before
    public void setUp() {
        prefs.putString("master_password", "pw");
    }

    /**
     * Saves a locked row with an empty number and no password of its own; isgroup is the string
     * "true" or "false".
     */
    private static void save(String name, String isgroup) {
        UsersModel u = new UsersModel();
        u.setName(name);
        u.setNumber("");
        u.setIsgroup(isgroup);
        u.setIspassword("true");
        u.save();
    }

    /**
     * Counts rows by exact name, so a saved duplicate would show up as 2.
     */
    private static int stored(String name) {
        return UsersModel.find(UsersModel.class, "name = ?", name).size();
    }

    /**
     * Looks only in the most recent dialog; the caller must have opened it.
     */
    private static View inDialog(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    /**
     * Types the password into the latest dialog and clicks its lock button.
     */
    private static void enter(String password) {
        ((EditText) inDialog(R.id.etPassword)).setText(password);
        inDialog(R.id.btnLock).performClick();
    }

    /**
     * Idles the main looper first so that pending adapter updates and layout are done before a row
     * is fetched; id 0 clicks the row itself, any other id clicks that child of the row.
     */
    private static void row(RecyclerView list, int position, int id) {
        ShadowLooper.idleMainLooper();
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        (id == 0 ? row : row.findViewById(id)).performClick();
    }

    @Test
    public void pickerListsContactsAndLocksATappedOneWhileLocksAreLeft() throws Exception {
        // Three contacts are served; Alice's number has surrounding spaces so the stored number
        // can be shown to be trimmed.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Arrays.asList(Phone.DISPLAY_NAME, Phone.NUMBER, Phone.PHOTO_URI));
        cursor.setResults(new Object[][]{{"Alice", " 111 ", null}, {"Bob", "222", null}, {"Carol", "333", null}});
        shadowOf(app.getContentResolver()).setCursor(Phone.CONTENT_URI, cursor);
        // Bob is already locked and one lock is left to spend.
        save("Bob", "false");
        prefs.putInt("numberOfLock", 1);
        Activity a = TestSupport.start(new Intent(app, UserListActivity.class));
        RecyclerView list = a.findViewById(R.id.rvList);
        // All three contacts are listed, Bob included.
        assertEquals(3, list.getAdapter().getItemCount());

        // Tapping an already locked contact only shows a toast: no second row and no lock spent.
        row(list, 1, 0);
        assertEquals("Already set password", ShadowToast.getTextOfLatestToast());
        assertEquals(1, stored("Bob"));
        assertEquals(1, prefs.getInt("numberOfLock"));

        // Tapping Alice saves her as a locked contact with the trimmed number and the master
        // password, and spends the last lock: 1 becomes 0.
        row(list, 0, 0);
        UsersModel alice = UsersModel.find(UsersModel.class, "name = ? and isgroup = ? and ispassword = ?",
                "Alice", "false", "true").get(0);
        assertEquals("111", alice.getNumber());
        assertEquals("pw", alice.getPassword());
        assertEquals(0, prefs.getInt("numberOfLock"));

        ((EditText) a.findViewById(R.id.etSearch)).setText("CAR");
        assertEquals(1, list.getAdapter().getItemCount());
        // With no locks left Carol is not saved; the dialog's submit button leads to the contact
        // lock packages.
        row(list, 0, 0);
        assertEquals(0, stored("Carol"));
        inDialog(R.id.btnSubmit).performClick();
        assertEquals(LockUserPackageActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void groupListShowsGroupsTogglesItsLockAndRemovesAGroupOnlyWithThePassword() throws Exception {
        // Only groups are listed, so Carl is left out and the count is 1.
        save("Team", "true");
        save("Carl", "false");
        Activity a = TestSupport.start(new Intent(app, LockGroupListActivity.class));
        a.findViewById(R.id.fab).performClick();
        assertEquals(GroupLockPackageActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        RecyclerView list = a.findViewById(R.id.rvList);
        assertEquals(1, list.getAdapter().getItemCount());

        // The group screen keeps its own toggle, isPasswordGroup, apart from the contact one.
        assertEquals(false, prefs.getBoolean("isPassword"));
        a.findViewById(R.id.tvLockStatus).performClick();
        // A wrong password leaves isPasswordGroup true; pw turns it off.
        enter("wrong");
        assertEquals(true, prefs.getBoolean("isPasswordGroup"));
        enter("pw");
        assertEquals(false, prefs.getBoolean("isPasswordGroup"));

        // Close, then unlock, opens the password dialog; a wrong password deletes nothing and
        // returns no lock.
        row(list, 0, R.id.btnClose);
        inDialog(R.id.btnUnlock).performClick();
        enter("wrong");
        assertEquals(1, stored("Team"));
        assertEquals(0, prefs.getInt("numberOfGroupLock"));
        // The right password deletes only Team, leaves the contact Carl, and returns a group lock:
        // 0 becomes 1.
        enter("pw");
        assertEquals(0, stored("Team"));
        assertEquals(1, stored("Carl"));
        assertEquals(1, prefs.getInt("numberOfGroupLock"));
    }

    @Test
    public void groupBubbleSavesTheGroupOrOpensThePackagesOrTheGroupList() {
        // The group name has surrounding spaces; the row saved below is named Team, so the name is
        // trimmed first.
        prefs.putString("tempGroupName", " Team ");
        prefs.putString("tempGroupStatus", "online");
        prefs.putInt("numberOfGroupLock", 1);
        // Creating the service adds the bubble to the window manager; the loop keeps the last
        // BubbleLayout it finds.
        Robolectric.buildService(PopupSrv1.class).create();
        BubbleLayout bubble = null;
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (v instanceof BubbleLayout) {
                bubble = (BubbleLayout) v;
            }
        }
        // With a lock left and a master password set, a click saves Team as a locked group, spends
        // the lock and opens nothing.
        bubble.performClick();
        assertEquals(1, UsersModel.find(UsersModel.class, "name = ? and isgroup = ? and ispassword = ?",
                "Team", "true", "true").size());
        assertEquals(0, prefs.getInt("numberOfGroupLock"));
        assertNull(shadowOf(app).getNextStartedActivity());

        // With no lock left the click opens the group lock packages and saves no second Team.
        bubble.performClick();
        assertEquals(GroupLockPackageActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, stored("Team"));

        // With a lock available but master_password cleared, the click opens the group list
        // instead and saves nothing.
        prefs.putInt("numberOfGroupLock", 1);
        prefs.putString("master_password", "");
        bubble.performClick();
        assertEquals(LockGroupListActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, stored("Team"));
    }

    @Test
    public void packagesAddLocksOnlyForACompletedPurchase() throws Exception {
        prefs.putInt("numberOfLock", 2);
        prefs.putInt("numberOfGroupLock", 1);
        Activity a = TestSupport.start(new Intent(app, LockUserPackageActivity.class));
        ((ViewGroup) a.findViewById(R.id.llPackages)).getChildAt(1).performClick();
        assertEquals("Purchase not completed", ShadowToast.getTextOfLatestToast());
        assertEquals(2, prefs.getInt("numberOfLock"));
        // Completing locks_10 adds 10 contact locks: 2 becomes 12.
        BillingClient.getLastClient().completePurchase("locks_10");
        assertEquals(12, prefs.getInt("numberOfLock"));

        a = TestSupport.start(new Intent(app, GroupLockPackageActivity.class));
        // Clears the first screen's toast so the assertion below can only see one from the group
        // screen.
        ShadowToast.reset();
        ((ViewGroup) a.findViewById(R.id.llPackages)).getChildAt(0).performClick();
        assertEquals("Purchase not completed", ShadowToast.getTextOfLatestToast());
        assertEquals(1, prefs.getInt("numberOfGroupLock"));
        // Completing group_locks_3 adds 3 group locks, 1 becomes 4, and leaves the contact count
        // at 12.
        BillingClient.getLastClient().completePurchase("group_locks_3");
        assertEquals(4, prefs.getInt("numberOfGroupLock"));
        assertEquals(12, prefs.getInt("numberOfLock"));
    }
}
