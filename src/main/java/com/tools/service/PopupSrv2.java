/*
 * Shows a floating bubble with a download icon. Tapping it opens StoryActivity and stops the
 * service. The bubble is set up through the BubblesManager initialization callback. A
 * once-a-second foreground check stops the service once the foreground app is neither of the two
 * watched packages, and onDestroy ends polling, clears WAS.isRunning and recycles the bubbles.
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
import android.widget.ImageView;

import com.tools.util.Logger;
import com.tools.util.PreferenceStore;
import com.tools.ui.StoryActivity;
import com.tools.wa.R;
import com.txusballesteros.bubbles.BubbleLayout;
import com.txusballesteros.bubbles.BubblesManager;
import com.txusballesteros.bubbles.OnInitializedCallback;

public class PopupSrv2 extends Service {


    private BubblesManager bubbleHead;
    boolean running = true;
    private Dialog dialog;
    PreferenceStore preferences;


    private void showBubbleContent() {

        // Uses the same bubble_view_group layout as PopupSrv1. Only the icon set below tells the
        // two apart.
        BubbleLayout bubbleView = (BubbleLayout) LayoutInflater.from(this).inflate(R.layout.bubble_view_group, null);
        bubbleView.setOnBubbleRemoveListener(new BubbleLayout.OnBubbleRemoveListener() {
            @Override
            public void onBubbleRemoved(BubbleLayout bubble) {
                // Removing the bubble ends the service, which runs the cleanup in onDestroy.
                stopSelf();
            }
        });
        // The icon is swapped after inflation, so this bubble looks different even though the
        // layout is shared.
        ImageView image=(ImageView) bubbleView.findViewById(R.id.ivImageView);
        image.setImageResource(R.drawable.download);
        bubbleView.setOnBubbleClickListener(new BubbleLayout.OnBubbleClickListener() {
            @Override
            public void onBubbleClick(BubbleLayout bubble) {
                // FLAG_ACTIVITY_NEW_TASK is required because a Service has no activity task to
                // start the screen in.
                startActivity(new Intent(PopupSrv2.this, StoryActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                stopSelf();
            }
        });
        bubbleView.setShouldStickToWall(true);
        // Adds the bubble at x 0, y 200.
        bubbleHead.addBubble(bubbleView, 0, 200);
    }


    private void setupBubbleHead() {
        // Dropping the bubble on the bubble_view1 trash layout fires onBubbleRemoved.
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
        // Each timer runs once for 1000 ms and then schedules the next one. The chain ends at the
        // first check after running becomes false.
        if (running)
            new CountDownTimer(1000, 1000) {

                @Override
                public void onTick(long arg0) {
                }

                @Override
                public void onFinish() {
                    checkTopActivity(PopupSrv2.this);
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
        // Skipped above API 20, so on newer devices only a tap or bubble removal stops the
        // service.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
            ComponentName cn = mActivityManager.getRunningTasks(1).get(0).topActivity;

            Logger.log("===>>", cn.getPackageName() + "=" + (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH));
            // Any top-task package other than the two names checked stops the service.
            if (!cn.getPackageName().equals("com.whatsapp") && !cn.getPackageName().equals("com.copy")) {
                stopSelf();
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        preferences = new PreferenceStore(PopupSrv2.this);
        setupBubbleHead();
        startPolling();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        // A timer that is already scheduled may still run one more check before startPolling sees
        // false.
        running = false;
        WAS.isRunning = false;
        bubbleHead.recycle();
    }
}
