/*
 * Reuses the whole purchase screen and changes only the three hooks: the preference key that
 * receives the locks, the package array and the title.
 */
package com.tools.ui;

import com.tools.wa.R;

/**
 * Sells packages of group locks, added to the free group lock count.
 */
public class GroupLockPackageActivity extends LockUserPackageActivity {

    @Override
    protected String countKey() {
        // The same key as LockGroupListActivity.countKey, so bought locks add to the count that
        // screen uses.
        return "numberOfGroupLock";
    }

    @Override
    protected int packagesId() {
        return R.array.group_lock_packages;
    }

    @Override
    protected int titleId() {
        return R.string.group_lock_package;
    }
}
