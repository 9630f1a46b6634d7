/*
 * Drives the chat lock, settings and manage-space screens under Robolectric and checks what they
 * leave in the shared PreferenceStore and the UsersModel table. Each test seeds preference keys
 * and saved users, builds an activity, then clicks buttons in the activity or its latest dialog,
 * mostly through submit, and reads back toasts, stored values and started intents. The same store
 * is both input and outcome, so keys such as master_password, isPassword and numberOfLock must be
 * seeded before the activity is built. Steps within a test run in order because each dialog acts
 * on the state the step before left.
 */
package com.tools.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.tools.TestSupport;
import com.tools.model.UsersModel;
import com.tools.util.PreferenceStore;
import com.tools.wa.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChatLockAndSettingsTest {
    /**
     * Fetched again in setUp for every test; the screens under test read and write the same keys
     * through it.
     */
    PreferenceStore prefs;

    @Before
    public void setUp() {
        prefs = TestSupport.prefs();
    }

    /**
     * Every user saved here is marked locked and gets the password 1234; isgroup is the string
     * "true" for a group and "false" for a contact. The row is saved before returning, so getId is
     * already set for the findById checks.
     */
    static UsersModel user(String name, String isgroup) {
        UsersModel u = new UsersModel();
        u.setName(name);
        u.setPassword("1234");
        u.setIspassword("true");
        u.setIsgroup(isgroup);
        u.save();
        return u;
    }

    /**
     * setup() runs the create, start and resume steps, so views exist and any dialog shown during
     * creation is already the latest dialog.
     */
    static <T extends Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /** Types the texts into the latest dialog's fields and clicks the button; returns the toast shown. */
    static String submit(int button, int[] fields, String... texts) {
        // Always targets the most recent dialog, so the caller must have opened the right one
        // first.
        Dialog d = ShadowDialog.getLatestDialog();
        // Fields and texts pair up by index: texts needs at least fields.length entries, and any
        // extra texts are ignored.
        for (int i = 0; i < fields.length; i++) ((EditText) d.findViewById(fields[i])).setText(texts[i]);
        // Clearing toasts first makes a null return mean that this click showed no toast, not that
        // an older toast was read.
        ShadowToast.reset();
        d.findViewById(button).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * SET holds the two fields of the create-password dialog; ONE is the single field of the
     * enter-password dialog.
     */
    static final int[] SET = {R.id.etPassword, R.id.etConfirmPassword};
    static final int[] ONE = {R.id.etPassword};

    @Test
    public void firstVisitStoresTheMasterPasswordOnlyForAMatchingPair() {
        // With firstTimeUserLock set, the list screen opens straight into the create-password
        // dialog.
        prefs.putBoolean("firstTimeUserLock", true);
        Activity a = open(LockUserListActivity.class);
        // Validation runs in a fixed order: an empty password is reported before an empty
        // confirmation, and both before a mismatch.
        assertEquals("Please enter password", submit(R.id.btnSubmit, SET, "", ""));
        assertEquals("Please enter confirm password", submit(R.id.btnSubmit, SET, "1234", ""));
        assertEquals("Password don't match", submit(R.id.btnSubmit, SET, "1234", "4321"));
        // None of the three rejected attempts stored anything.
        assertEquals("", prefs.getString("master_password"));

        // Cancel does not leave the user without a prompt: a new dialog replaces the old one and
        // is showing, so the next submit goes to it.
        Dialog first = ShadowDialog.getLatestDialog();
        first.findViewById(R.id.btnCancel).performClick();
        assertNotSame(first, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // A matching pair shows no toast, stores the password, turns isPassword on and moves on to
        // UserListActivity.
        assertNull(submit(R.id.btnSubmit, SET, "1234", "1234"));
        assertEquals("1234", prefs.getString("master_password"));
        assertTrue(prefs.getBoolean("isPassword"));
        assertEquals(UserListActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void lockedContactsToggleAndRemoveOnlyWithTheRightPassword() {
        // The state after setup is done, with two contact locks left to spend.
        prefs.putBoolean("firstTimeUserLock", true);
        prefs.putBoolean("isPassword", true);
        prefs.putString("master_password", "1234");
        prefs.putInt("numberOfLock", 2);
        // Two contacts share the name Ann so the removal below can be shown to delete by id, not
        // by name; the group Team must not appear in this contact list, which gives a count of 2.
        UsersModel ann = user("Ann", "false");
        UsersModel otherAnn = user("Ann", "false");
        user("Team", "true");
        Activity a = open(LockUserListActivity.class);
        RecyclerView rv = a.findViewById(R.id.rvList);
        assertEquals(2, rv.getAdapter().getItemCount());

        TextView status = a.findViewById(R.id.tvLockStatus);
        // While isPassword is true the status label offers to unlock.
        assertEquals(a.getString(R.string.unlock), status.getText().toString());
        status.performClick();
        // The password dialog is an ordinary application window, not a system overlay.
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION, ShadowDialog.getLatestDialog().getWindow().getAttributes().type);
        // A single space counts as no password, so input is trimmed before the check.
        assertEquals("Enter your password", submit(R.id.btnLock, ONE, " "));
        assertEquals("Enter your correct password", submit(R.id.btnLock, ONE, "4321"));
        assertTrue(prefs.getBoolean("isPassword"));
        // Only the master password turns the lock off, and the label flips to lock; a second round
        // with the same password turns it back on.
        assertNull(submit(R.id.btnLock, ONE, "1234"));
        assertFalse(prefs.getBoolean("isPassword"));
        assertEquals(a.getString(R.string.lock), status.getText().toString());
        status.performClick();
        submit(R.id.btnLock, ONE, "1234");
        assertTrue(prefs.getBoolean("isPassword"));

        // RecyclerView creates no view holders until it is measured and laid out, so this gives
        // position 0 a row to click.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 1000);
        RecyclerView.ViewHolder row = rv.findViewHolderForAdapterPosition(0);
        TextView name = row.itemView.findViewById(R.id.tvName);
        assertEquals("Ann", name.getText().toString());
        // The locked contact's name is drawn in the normal style, not bold.
        assertEquals(Typeface.NORMAL, name.getTypeface().getStyle());
        // Close opens a confirmation dialog; its unlock button then opens the password dialog that
        // submit fills in.
        row.itemView.findViewById(R.id.btnClose).performClick();
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION, ShadowDialog.getLatestDialog().getWindow().getAttributes().type);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnUnlock).performClick();
        // A wrong password deletes nothing and returns no lock, so numberOfLock stays at 2.
        assertEquals("Enter your correct password", submit(R.id.btnLock, ONE, "4321"));
        assertNotNull(UsersModel.findById(UsersModel.class, ann.getId()));
        assertEquals(2, prefs.getInt("numberOfLock"));
        // The right password deletes only the row with ann's id, leaves the other Ann, and returns
        // one lock: 2 becomes 3.
        assertNull(submit(R.id.btnLock, ONE, "1234"));
        assertNull(UsersModel.findById(UsersModel.class, ann.getId()));
        assertNotNull(UsersModel.findById(UsersModel.class, otherAnn.getId()));
        assertEquals(3, prefs.getInt("numberOfLock"));
        assertEquals(1, rv.getAdapter().getItemCount());
    }

    @Test
    public void settingsStorePopupChangePasswordAndOpenHelpAndPackages() {
        // isPopup starts true so the switch click can be seen to turn it off.
        prefs.putBoolean("isPopup", true);
        prefs.putString("master_password", "1234");
        user("Ann", "false");
        user("Team", "true");
        Activity a = open(SettingActivity.class);
        a.findViewById(R.id.switch_btn).performClick();
        assertFalse(prefs.getBoolean("isPopup"));

        // The change-password dialog has three fields, in the order old, new, confirm.
        a.findViewById(R.id.btnChangePassword).performClick();
        int[] fields = {R.id.etOldPassword, R.id.etPassword, R.id.etConfirmPassword};
        // The old password is checked before the new pair, so a matching pair with a wrong old
        // password is still refused.
        assertEquals("Enter your valid old password", submit(R.id.btnSubmit, fields, "0000", "5678", "5678"));
        assertEquals("Password don't match", submit(R.id.btnSubmit, fields, "1234", "5678", "8765"));
        assertEquals("1234", prefs.getString("master_password"));
        // Success stores the new master password and rewrites the password of every saved user,
        // the group Team included.
        assertNull(submit(R.id.btnSubmit, fields, "1234", "5678", "5678"));
        assertEquals("5678", prefs.getString("master_password"));
        for (UsersModel u : UsersModel.listAll(UsersModel.class)) assertEquals("5678", u.getPassword());

        // Help opens a chooser wrapping a mailto SENDTO intent addressed to the R.string.email
        // value.
        a.findViewById(R.id.btnHelp).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.fromParts("mailto", a.getString(R.string.email), null), mail.getData());

        a.findViewById(R.id.btn_package).performClick();
        assertEquals(LockUserPackageActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.btn_group_package).performClick();
        assertEquals(GroupLockPackageActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void manageSpaceClearsTheStopFlagsAndFinishes() {
        // Both flags start true so the clear button can be seen to reset each of them.
        prefs.putBoolean("force_stop", true);
        prefs.putBoolean("alert_info_hibernate", true);
        Activity a = open(ManageSpaceActivity.class);
        a.findViewById(R.id.btnClearData).performClick();
        assertFalse(prefs.getBoolean("force_stop"));
        assertFalse(prefs.getBoolean("alert_info_hibernate"));
        assertTrue(a.isFinishing());
    }
}
