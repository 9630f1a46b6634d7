/*
 * Shows a floating bubble. Tapping it opens an overlay dialog with the status text and phone
 * number saved in PreferenceStore, and the dialog has buttons to copy either one or to open the
 * dialer with the number. Startup runs onCreate, then setupBubbleHead, then the BubblesManager
 * initialization callback, then showBubbleContent. Meanwhile startPolling checks the foreground
 * task every second and stops the service once the foreground app is neither of two watched
 * packages. Each dialog action, and removing the bubble, stops the service. onDestroy then
 * dismisses the dialog, ends polling, clears WAS.isRunning and recycles the bubbles.
 */
package com.tools.service;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Service;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.tools.analytics.MyApplication;
import com.tools.animation.RippleAnimation;
import com.tools.util.Logger;
import com.tools.util.PreferenceStore;
import com.tools.wa.R;
import com.txusballesteros.bubbles.BubbleLayout;
import com.txusballesteros.bubbles.BubblesManager;
import com.txusballesteros.bubbles.OnInitializedCallback;

public class PopupSrv extends Service {


    private BubblesManager bubbleHead;
    RippleAnimation rippleAnimation;
    /**
     * Read by startPolling before it schedules each timer. Only onDestroy sets it to false, so the
     * timer chain ends at its next check.
     */
    boolean running = true;
    private Dialog popupDialog;
    PreferenceStore preferences;
    private AdView adView;

    private void copyToClipboard(String text) {
        // Below API 11 only the older text ClipboardManager exists. From API 11 on, the text goes
        // in as a ClipData with the label "Copied Text".
        if (Build.VERSION.SDK_INT < 11) {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);

        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Copied Text", text);
            clipboard.setPrimaryClip(clip);
        }
    }

    private void showBubbleContent() {

        // Inflated with no parent; addBubble below is what places it on screen.
        BubbleLayout bubbleView = (BubbleLayout) LayoutInflater.from(this).inflate(R.layout.bubble_view, null);
        rippleAnimation = (RippleAnimation) bubbleView.findViewById(R.id.content);
        adView = new AdView(this);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(getString(R.string.ads_unit));
        new AdRequest.Builder().build();

        // Removing the bubble ends the whole service, which runs the cleanup in onDestroy.
        bubbleView.setOnBubbleRemoveListener(new BubbleLayout.OnBubbleRemoveListener() {
            @Override
            public void onBubbleRemoved(BubbleLayout bubble) {
                stopSelf();
            }
        });

        bubbleView.setOnBubbleClickListener(new BubbleLayout.OnBubbleClickListener() {
            @Override
            public void onBubbleClick(BubbleLayout bubble) {
                showPopupDialog();
            }
        });
        // After a drag the bubble snaps to the nearest side edge of the screen.
        bubbleView.setShouldStickToWall(true);
        // Adds the bubble at x 0, y 320.
        bubbleHead.addBubble(bubbleView, 0, 320);
    }


    private void setupBubbleHead() {
        // Dropping the bubble on the trash layout removes it, which fires onBubbleRemoved.
        bubbleHead = new BubblesManager.Builder(this)
                .setTrashLayout(R.layout.bubble_view1)
                .setInitializationCallback(new OnInitializedCallback() {
                    @Override
                    public void onInitialized() {
                        // The bubble is added only from this callback, so it appears once
                        // initialize has finished.
                        showBubbleContent();
                    }
                })
                .build();
        bubbleHead.initialize();
    }

    private void showPopupDialog() {
        // Each bubble tap builds a new dialog and overwrites the previous reference.
        popupDialog = new Dialog(this);
        // A Service has no activity window, so the dialog uses the system-alert window type to
        // draw over other apps.
        popupDialog.getWindow().setType(
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        popupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // requestWindowFeature has to come before setContentView, or Android throws.
        popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        popupDialog.setContentView(R.layout.popup_content);
        popupDialog.setCancelable(true);
        popupDialog.setCanceledOnTouchOutside(true);

        popupDialog.show();
        TextView mTVStatus = (TextView) popupDialog.findViewById(R.id.tvStatus);
        TextView tvPhoneNumber = (TextView) popupDialog.findViewById(R.id.tvPhoneNumber);
        ImageView ivCopy = (ImageView) popupDialog.findViewById(R.id.ivCopy);
        Button btnCopy = (Button) popupDialog.findViewById(R.id.btnCopy);
        Button btnCallMe = (Button) popupDialog.findViewById(R.id.btnCallme);

        LinearLayout llStatus = (LinearLayout) popupDialog.findViewById(R.id.llStatus);
        // An empty saved status hides the whole status row. equals here assumes getString does not
        // return null.
        if (preferences.getString(getString(R.string.statusText)).equals("")) {
            llStatus.setVisibility(View.GONE);
        }

        mTVStatus.setText(preferences.getString(getString(R.string.statusText)));
        tvPhoneNumber.setText(preferences.getString(getString(R.string.numberText)));

        // The button copies the phone number, while ivCopy below copies the status text.
        btnCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyToClipboard(preferences.getString(getString(R.string.numberText)));
                Toast.makeText(getApplicationContext(), getString(R.string.copy_successfully), Toast.LENGTH_SHORT).show();
                // stopSelf does not destroy the service at once. The dialog is dismissed here, so
                // by the time onDestroy runs it is no longer showing and is not dismissed twice.
                stopSelf();
                popupDialog.dismiss();
                MyApplication.getInstance().trackEvent(getString(R.string.event_number_title), getString(R.string.event_number_lable));
            }
        });
        ivCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyToClipboard(preferences.getString(getString(R.string.statusText)));
                Toast.makeText(getApplicationContext(), getString(R.string.copy_successfully), Toast.LENGTH_SHORT).show();
                stopSelf();
                popupDialog.dismiss();
                MyApplication.getInstance().trackEventWithLabel(getString(R.string.event_status_title), getString(R.string.event_status_lable), getString(R.string.copy_successfully));
            }
        });

        btnCallMe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialNumber();
                stopSelf();
                popupDialog.dismiss();
                MyApplication.getInstance().trackEvent(getString(R.string.event_number_title), getString(R.string.event_number_call_lable));
            }
        });

        // The window is placed in the center and spans the full width with height set by its
        // content; these attributes are applied after show().
        Window window = popupDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        // Clears only the FLAG_BLUR_BEHIND bit and keeps all other flags in place.
        wlp.flags = wlp.flags & (~WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        window.setAttributes(wlp);
        popupDialog.getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
    }

    private void dialNumber() {
        try {
            // ACTION_DIAL opens the dialer with the number filled in but places no call.
            // Uri.fromParts builds the tel URI from the raw number, and FLAG_ACTIVITY_NEW_TASK is
            // required to start an activity from a Service. Any exception, such as having no
            // dialer app, is caught and ignored.
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", preferences.getString(getString(R.string.numberText)), null)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception e) {
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // preferences is created first because the dialog and dialer code read from it.
        preferences = new PreferenceStore(PopupSrv.this);
        setupBubbleHead();
        startPolling();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the dialog so it does not stay drawn over other apps after the service has
        // stopped.
        if (popupDialog != null && popupDialog.isShowing()) {
            popupDialog.dismiss();
        }

        // A timer that is already scheduled still fires once more: it runs checkTopActivity, then
        // startPolling sees false and stops.
        running = false;
        WAS.isRunning = false;
        bubbleHead.recycle();
    }

    // Checks the foreground app once a second until the service is destroyed
    void startPolling() {
        // Each CountDownTimer runs once for 1000 ms. Its onFinish does a check and then schedules
        // the next timer, and onTick does nothing because the interval equals the whole duration.
        if (running)
            new CountDownTimer(1000, 1000) {

                @Override
                public void onTick(long arg0) {
                }

                @Override
                public void onFinish() {
                    Logger.log("-->", "call");
                    checkTopActivity(PopupSrv.this);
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
        // KITKAT_WATCH is API 20. On later versions this branch is skipped, so the service stops
        // only through bubble removal or a dialog action.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
            ComponentName cn = mActivityManager.getRunningTasks(1).get(0).topActivity;

            Logger.log("===>>", cn.getPackageName() + "=" + (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH));
            // Stays alive only while the top task's package is exactly one of the two names
            // checked.
            if (!cn.getPackageName().equals("com.whatsapp") && !cn.getPackageName().equals("com.copy")) {
                stopSelf();
            }
        }

    }
}
