/*
 * Shows a floating bubble like PopupSrv's. Here a tap drives group-lock setup through the saved
 * counter numberOfGroupLock and master_password: it opens GroupLockPackageActivity, opens
 * LockGroupListActivity, or saves a locked group record from the temporary name and status, and in
 * every case then stops itself. The same once-a-second foreground check stops the service once the
 * foreground app is neither of the two watched packages, and onDestroy ends polling, clears
 * WAS.isRunning and recycles the bubbles.
 */
package com.tools.service;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.view.LayoutInflater;

import com.tools.util.Logger;
import com.tools.util.PreferenceStore;
import com.tools.model.UsersModel;
import com.tools.ui.GroupLockPackageActivity;
import com.tools.ui.LockGroupListActivity;
import com.tools.wa.R;
import com.txusballesteros.bubbles.BubbleLayout;
import com.txusballesteros.bubbles.BubblesManager;
import com.txusballesteros.bubbles.OnInitializedCallback;

public class PopupSrv1 extends Service {


    private BubblesManager bubbleHead;
    boolean running = true;
    private Dialog dialog;
    PreferenceStore preferences;

    private void showBubbleContent() {

        // Inflated with no parent; addBubble below places it on screen.
        BubbleLayout bubbleView = (BubbleLayout) LayoutInflater.from(this).inflate(R.layout.bubble_view_group, null);
        bubbleView.setOnBubbleRemoveListener(new BubbleLayout.OnBubbleRemoveListener() {
            @Override
            public void onBubbleRemoved(BubbleLayout bubble) {
                stopSelf();
            }
        });
        bubbleView.setOnBubbleClickListener(new BubbleLayout.OnBubbleClickListener() {
            @Override
            public void onBubbleClick(BubbleLayout bubble) {
                Logger.log("Click " , "Click :::: " + preferences.getInt("numberOfGroupLock"));
                // The checks run in order. A counter of 0 wins even when a password is set. A
                // non-zero counter with an empty master_password opens the list screen. Only a
                // non-zero counter with a password saves directly.
                if (preferences.getInt("numberOfGroupLock") == 0) {
                    startActivity(new Intent(PopupSrv1.this, GroupLockPackageActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    stopSelf();
                } else if (preferences.getString("master_password").isEmpty()) {
                    startActivity(new Intent(PopupSrv1.this, LockGroupListActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    stopSelf();
                } else {
                    saveGroupLock(preferences.getString("tempGroupName"), preferences.getString("tempGroupStatus"));
                    stopSelf();
                }
            }
        });
        bubbleView.setShouldStickToWall(true);
        // Adds the bubble at x 0, y 200, higher than PopupSrv's bubble.
        bubbleHead.addBubble(bubbleView, 0, 200);
    }


    private void setupBubbleHead() {
        // Dropping the bubble on the bubble_view1 trash layout fires onBubbleRemoved, which stops
        // the service.
        bubbleHead = new BubblesManager.Builder(this)
                .setTrashLayout(R.layout.bubble_view1)
                .setInitializationCallback(new OnInitializedCallback() {
                    @Override
                    public void onInitialized() {
                        showBubbleContent();
                    }
                })
                .build();
        bubbleHead.initialize();
    }

    // Checks the foreground app once a second until the service is destroyed
    void startPolling() {
        // The timer re-arms only while running is true, so one last check can still run after
        // onDestroy.
        if (running)
            new CountDownTimer(1000, 1000) {

                @Override
                public void onTick(long arg0) {
                }

                @Override
                public void onFinish() {
                    Logger.log("-->", "call");
                    checkTopActivity(PopupSrv1.this);
                    startPolling();
                }
            }.start();
        else
            Logger.log("===", "Stop" + running);

    }

    // Stops the service when the top task is no longer one of the watched packages (only detectable up to API 20)
    public void checkTopActivity(Context context) {
        ActivityManager mActivityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
            // On API 20 and below this reads the top task. On newer versions nothing is checked,
            // so only a bubble tap or removal stops the service.
            ComponentName cn = mActivityManager.getRunningTasks(1).get(0).topActivity;

            Logger.log("===>>", cn.getPackageName() + "=" + (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH));
            if (!cn.getPackageName().equals("com.whatsapp") && !cn.getPackageName().equals("com.copy")) {
                stopSelf();
            }
        }
    }

    /**
     * Saves a group entry flagged as a group and as password-protected, using the string "true"
     * for both flags, with an empty number and the current master password. name must not be null,
     * because trim is called on it.
     */
    public void saveGroupLock(String name, String status) {
        UsersModel usersModel = new UsersModel();
        usersModel.setName(name.trim());
        usersModel.setIsgroup("true");
        usersModel.setStatus(status);
        usersModel.setNumber("");
        usersModel.setPassword(preferences.getString("master_password"));
        usersModel.setIspassword("true");
        usersModel.save();
        // Lowers the counter by one, for example from 3 to 2. When it reaches 0, the next tap
        // opens GroupLockPackageActivity instead of saving.
        preferences.putInt("numberOfGroupLock", preferences.getInt("numberOfGroupLock") - 1);
        Logger.log("-----", "---" + preferences.getInt("numberOfGroupLock"));
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // preferences is created before the bubble exists, because the tap handler reads it.
        preferences = new PreferenceStore(PopupSrv1.this);
        setupBubbleHead();
        startPolling();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        running = false;
        WAS.isRunning = false;
        bubbleHead.recycle();
    }
}
