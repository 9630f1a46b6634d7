/*
 * Each override feeds LockUserListActivity a value for groups: the layout, the title, the
 * preference keys for the lock switch and the count, "true" as the group flag, the group package
 * screen and LockGroupAdapter.
 */
package com.tools.ui;

import android.content.Intent;

import com.tools.adapter.LockGroupAdapter;
import com.tools.adapter.LockableAdapter;
import com.tools.model.UsersModel;
import com.tools.wa.R;

import java.util.List;

/**
 * Lists locked groups, with the same master password dialogs as LockUserListActivity but its own
 * lock switch and lock count. Groups are locked from the bubble inside WhatsApp, so there is no
 * picker here.
 */
public class LockGroupListActivity extends LockUserListActivity {

    @Override
    protected int layoutId() {
        return R.layout.activity_lock_group_list;
    }

    @Override
    protected int titleId() {
        return R.string.group_lock;
    }

    @Override
    protected String lockKey() {
        return "isPasswordGroup";
    }

    @Override
    protected String countKey() {
        return "numberOfGroupLock";
    }

    @Override
    protected String isGroup() {
        // Returned as text, matching the "true"/"false" strings UsersModel stores.
        return "true";
    }

    @Override
    protected Class<?> packageScreen() {
        return GroupLockPackageActivity.class;
    }

    @Override
    protected LockableAdapter<?> createAdapter(List<UsersModel> users, boolean locked) {
        return new LockGroupAdapter(this, users, locked);
    }

    @Override
    protected void openPicker() {
        // Opens WhatsApp itself in place of a picker; getLaunchIntentForPackage returns null when
        // the package is not installed or has no launcher entry, and then nothing happens.
        Intent whatsApp = getPackageManager().getLaunchIntentForPackage(getString(R.string.whatsapp_pck));
        if (whatsApp != null) {
            startActivity(whatsApp);
        }
    }

    @Override
    protected void onPasswordSaved() {
        // No group picker: saving only closes the dialog.
    }
}
