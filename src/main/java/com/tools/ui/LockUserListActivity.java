/*
 * Lists the user rows marked as locked and lets the user switch that lock on or off by entering a
 * master password. onCreate sets up the toolbar, the fab and the views. onResume asks for a master
 * password while none is saved, refreshes the lock label from the preference named by lockKey(),
 * then queries the locked rows and builds a new adapter. The protected hooks supply the layout,
 * title, preference keys, row filter, adapter and target screens, so a subclass reuses the whole
 * flow. The lock flag, master password and free-lock count live in PreferenceStore and are read
 * again around each change instead of only being cached.
 */
package com.tools.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tools.adapter.LockUserAdapter;
import com.tools.adapter.LockableAdapter;
import com.tools.util.Logger;
import com.tools.util.PreferenceStore;
import com.tools.model.UsersModel;
import com.tools.wa.R;

import java.util.ArrayList;
import java.util.List;

public class LockUserListActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    private TextView noDataText, lockStatusText;
    private LinearLayoutManager layoutManager;
    private PreferenceStore preferences;
    private ImageView fab;
    private TextView lockCountText;
    /**
     * Null until loadLockedUsers finds at least one row; showUnlockDialog reaches it only through
     * lockStatusText, which is visible only in that case.
     */
    private LockableAdapter<?> adapter;
    /**
     * Starts as an empty list so updateLockCount can test it before the first query; each load
     * replaces it.
     */
    private List<UsersModel> lockedUsers = new ArrayList<>();
    /**
     * Cached copy of the lockKey() preference, read again in onCreate, onResume and the unlock
     * dialog, and handed to each new adapter.
     */
    private boolean passwordEnabled;
    private Toolbar toolbar;

    // Hooks for LockGroupListActivity; the defaults are the chat lock's.
    protected int layoutId() {
        return R.layout.activity_lock_user_list;
    }

    protected int titleId() {
        return R.string.personalchatlock;
    }

    /** The preference that holds whether this screen's lock is on. */
    protected String lockKey() {
        return "isPassword";
    }

    /** The preference that counts the locks still free. */
    protected String countKey() {
        return "numberOfLock";
    }

    /** The isgroup value of the rows listed. */
    protected String isGroup() {
        // Passed as text in the row query next to "true" for ispassword, so it is the string
        // "false" rather than a boolean.
        return "false";
    }

    protected Class<?> packageScreen() {
        return LockUserPackageActivity.class;
    }

    protected LockableAdapter<?> createAdapter(List<UsersModel> users, boolean locked) {
        return new LockUserAdapter(this, users, locked);
    }

    /** Opens where a new lock is picked, from the fab while locks are left. */
    protected void openPicker() {
        startActivity(new Intent(this, UserListActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
    }

    /**
     * Runs once a master password has been stored; the default goes straight to the picker so the
     * first lock can be chosen.
     */
    protected void onPasswordSaved() {
        openPicker();
    }

    private void showUnlockDialog(Context context) {
        final Dialog dialog = new Dialog(context);
        // An app window over this screen, so it needs no overlay permission.
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));
        // Must come before setContentView, since Android rejects window features requested after
        // content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_unlock_password);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        Button cancel = (Button) dialog
                .findViewById(R.id.btnCancel);
        Button unlock = (Button) dialog
                .findViewById(R.id.btnLock);
        final EditText password = (EditText) dialog
                .findViewById(R.id.etPassword);

        // Read when the dialog opens only to pick the button art: btn_unlock while the lock is on,
        // btn_lock while it is off.
        passwordEnabled = preferences.getBoolean(lockKey());
        if(passwordEnabled) unlock.setBackgroundResource(R.drawable.btn_unlock);
        else unlock.setBackgroundResource(R.drawable.btn_lock);
        unlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read again on click because the preference may have changed since the dialog
                // opened.
                passwordEnabled = preferences.getBoolean(lockKey());
                String pass = password.getText().toString().trim();
                if (pass.isEmpty()) {
                    Toast.makeText(context, "Enter your password", Toast.LENGTH_SHORT).show();
                } else if (preferences.getString("master_password").equals(pass)) {
                    // A correct password toggles the lock state
                    if (passwordEnabled) {
                        preferences.putBoolean(lockKey(), false);
                        lockStatusText.setText(R.string.lock);
                        // The adapter is non-null here, since this dialog opens only from
                        // lockStatusText, and loadLockedUsers shows that view only after it has
                        // built an adapter.
                        adapter.setLocked(false);
                    } else {
                        preferences.putBoolean(lockKey(), true);
                        lockStatusText.setText(R.string.unlock);
                        adapter.setLocked(true);
                    }
                    dialog.dismiss();
                } else {
                    Toast.makeText(context, "Enter your correct password", Toast.LENGTH_SHORT).show();
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
        window.setAttributes(wlp);
        dialog.getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // Clearing these two flags lets the password field take focus and bring up the soft
        // keyboard.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow acts as back; returning true marks the event as handled.
        onBackPressed();
        return true;
    }


    void initViews() {
        recyclerView = findViewById(R.id.rvList);
        noDataText = findViewById(R.id.tvNoData);
        lockStatusText = findViewById(R.id.tvLockStatus);
        lockCountText = findViewById(R.id.tvNumberOfLock);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        lockStatusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showUnlockDialog(LockUserListActivity.this);
            }
        });
        lockCountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the package screen whatever the count, unlike the fab, which goes there
                // only when the count is zero.
                startActivity(new Intent(LockUserListActivity.this, packageScreen()).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
            }
        });
    }

    void loadLockedUsers() {
        // Matches rows whose ispassword column holds the text "true" and whose isgroup equals
        // isGroup(); it runs on every resume and after updateLockCount, so changes made on other
        // screens show up.
        lockedUsers = UsersModel.find(UsersModel.class, "ispassword = ? and isgroup = ?", "true", isGroup());
        if (lockedUsers.isEmpty()) {
            noDataText.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            // Hiding the label when the list is empty also keeps the unlock dialog out of reach
            // while adapter may still be null.
            lockStatusText.setVisibility(View.GONE);
            lockCountText.setText(""+preferences.getInt(countKey()));
        } else {
            noDataText.setVisibility(View.GONE);
            lockStatusText.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            // A new adapter on every load, given the lock state cached at that moment.
            adapter = createAdapter(lockedUsers, passwordEnabled);
            recyclerView.setAdapter(adapter);
            lockCountText.setText(""+preferences.getInt(countKey()));
        }
    }

    void showPasswordSetDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.password_set_dialog);
        // Neither back nor an outside tap closes it, so the only ways out are a matching pair of
        // entries or cancel, which reopens it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        TextView title = (TextView) dialog
                .findViewById(R.id.tvPasswordTitle);
        Button cancel = (Button) dialog
                .findViewById(R.id.btnCancel);
        Button submit = (Button) dialog
                .findViewById(R.id.btnSubmit);
        final EditText password = (EditText) dialog
                .findViewById(R.id.etPassword);
        final EditText confirmPassword = (EditText) dialog
                .findViewById(R.id.etConfirmPassword);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Neither entry is trimmed, unlike the entry in the unlock dialog.
                String passwordVal = password.getText().toString();
                String confirmPass = confirmPassword.getText().toString();
                if (passwordVal.isEmpty()) {
                    Toast.makeText(LockUserListActivity.this, "Please enter password", Toast.LENGTH_SHORT).show();
                } else if (confirmPass.isEmpty()) {
                    Toast.makeText(LockUserListActivity.this, "Please enter confirm password", Toast.LENGTH_SHORT).show();
                } else if (!passwordVal.equals(confirmPass)) {
                    Toast.makeText(LockUserListActivity.this, "Password don't match", Toast.LENGTH_SHORT).show();
                } else {
                    preferences.putString("master_password", passwordVal);
                    // Saving a password also turns this screen's lock on, whatever its state was
                    // before.
                    preferences.putBoolean(lockKey(), true);
                    dialog.dismiss();
                    onPasswordSaved();
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A master password is mandatory, so cancelling reopens the dialog
                dialog.dismiss();
                showPasswordSetDialog();
            }
        });

        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
        window.setAttributes(wlp);
        dialog.getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    public void updateLockCount() {
        // Visibility here follows the list from before the reload; loadLockedUsers then sets it
        // again from the fresh rows.
        if(lockedUsers.isEmpty()){
            noDataText.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            lockStatusText.setVisibility(View.GONE);
        }else {
            noDataText.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            lockStatusText.setVisibility(View.VISIBLE);
        }
        Logger.log("-----","---"+preferences.getInt(countKey()));
        // Adds one to the free-lock count, so a stored 2 becomes 3; the reload below then shows
        // "3".
        preferences.putInt(countKey(),preferences.getInt(countKey())+1);
        Logger.log("-----","---"+preferences.getInt(countKey()));
        loadLockedUsers();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutId());
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(titleId());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        preferences = new PreferenceStore(this);
        // firstTimeUserLock is a single key shared by every subclass, so on a fresh install only
        // the screen opened first has its lock turned on here.
        if (!preferences.getBoolean("firstTimeUserLock")) {
            preferences.putBoolean("firstTimeUserLock", true);
            preferences.putBoolean(lockKey(), true);
        }
        passwordEnabled = preferences.getBoolean(lockKey());
        fab = (ImageView) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A count of 0 leads to the package screen; any other value, negative included,
                // opens the picker.
                if (preferences.getInt(countKey()) == 0) {
                    startActivity(new Intent(LockUserListActivity.this, packageScreen()).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                } else {
                    openPicker();
                }
            }
        });
        // Called after preferences is assigned, which the click handlers wired in initViews rely
        // on.
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An empty stored password counts as not set, and the dialog then stays up until one is
        // saved.
        if (preferences.getString("master_password").isEmpty()) {
            showPasswordSetDialog();
        }
        passwordEnabled = preferences.getBoolean(lockKey());
        // The label names the action a tap would take: lock on shows R.string.unlock, lock off
        // shows R.string.lock, the same mapping the unlock dialog uses.
        if (passwordEnabled) lockStatusText.setText(R.string.unlock);
        else lockStatusText.setText(R.string.lock);
        loadLockedUsers();
    }
}
