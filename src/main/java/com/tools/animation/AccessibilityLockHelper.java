/*
 * Watches accessibility events from one target package. When a conversation screen opens for a
 * contact or group with a saved password, it covers the screen with a full-screen system-alert
 * unlock dialog. The package, class and view-id names all come from the watchedNames list, by
 * index. handleAccessibilityEvent reads the chat name and status from the screen and looks up
 * UsersModel rows through findUsersByName or findUsersByNameAndStatus. A match leads to
 * showUnlockDialog. A correct password starts TempUnlockTask, which holds the shared static
 * tempUnlocked flag for the chosen period; while it is set, events are ignored.
 */
package com.tools.animation;

import android.accessibilityservice.AccessibilityService;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.tools.analytics.MyApplication;
import com.tools.model.UsersModel;
import com.tools.service.WAS;
import com.tools.util.AdHelper;
import com.tools.util.PreferenceStore;
import com.tools.wa.R;

import java.util.ArrayList;
import java.util.List;

public class AccessibilityLockHelper {
    /**
     * Cancelled when the class at watchedNames index 6 comes into view.
     */
    static CountDownTimer lockTimer;
    /**
     * While true, handleAccessibilityEvent returns without doing anything. TempUnlockTask sets it
     * and clears it again when it finishes.
     */
    public static boolean tempUnlocked = false;
    /**
     * True only while the latest event from the package has the class at watchedNames index 6; any
     * other class from the package resets it to false.
     */
    private static boolean onPasswordScreen;


    /**
     * Returns the text of the last node whose class name equals watchedNames index 13. It returns
     * "" when the list is null, empty or has no match. Each matched node is recycled after its
     * text is read. Any exception, such as a node with no text, ends the scan and keeps whatever
     * text was already found.
     */
    public static String findNodeText(List<AccessibilityNodeInfo> nodeInfoList, List<String> watchedNames) {
        String text = "";
        if (nodeInfoList != null && !nodeInfoList.isEmpty()) {
            try {
                for (int i = 0; i < nodeInfoList.size(); i += 1) {
                    AccessibilityNodeInfo node = nodeInfoList.get(i);
                    if (node.getClassName().equals(watchedNames.get(13))) {
                        text = node.getText().toString();
                        node.recycle();
                    }
                }
            } catch (Exception e) {

            }
        }
        return text;
    }

    /**
     * Looks up single-contact rows (isgroup "false") by exact name. A failed query gives an empty
     * list. Callers check the ispassword flag of the first row themselves.
     */
    public static List<UsersModel> findUsersByName(String name) {
        List<UsersModel> user = new ArrayList<>();
        try {
            user = UsersModel.find(UsersModel.class, "name = ? and isgroup = ?", (name), "false");
        } catch (Exception e) {

        }
        if (!user.isEmpty() && user.size() != 0 && user.get(0).getIspassword().equals("true")) {

        }
        return user;
    }

    /**
     * First tries group rows matching both name and status. If that finds nothing, or its first
     * row lacks ispassword "true", it falls back to any group row with the name. When that row is
     * protected, the new status is saved on it so the next lookup matches directly. Example: a
     * saved protected group "Team" with status "A, B", now shown as "A, B, C", is found by name,
     * updated and returned. Otherwise the first query's result is returned, and it may be
     * non-empty without ispassword "true".
     */
    public static List<UsersModel> findUsersByNameAndStatus(String name, String status) {
        List<UsersModel> user = new ArrayList<>();
        try {
            user = UsersModel.find(UsersModel.class, "name = ? and status = ? and isgroup = ?", (name), (status), "true");
        } catch (Exception e) {

        }
        if (!user.isEmpty() && user.size() != 0 && user.get(0).getIspassword().equals("true")) {

        } else {
            List<UsersModel> usersByName = new ArrayList<>();
            try {
                usersByName = UsersModel.find(UsersModel.class, "name = ? and isgroup = ?", (name), "true");
            } catch (Exception e) {

            }
            if (!usersByName.isEmpty() && usersByName.size() != 0 && usersByName.get(0).getIspassword().equals("true")) {
                UsersModel userforLockGroupStatus = usersByName.get(0);
                userforLockGroupStatus.setStatus(status);
                userforLockGroupStatus.save();
                user = usersByName;
            }
        }

        return user;
    }

    /**
     * Does nothing while tempUnlocked is set, or when neither isPasswordGroup nor isPassword is
     * enabled. It also does nothing below API 18, when the event has no source node, or when the
     * package is not watchedNames index 0. Any exception while handling is caught and the event is
     * dropped.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static void handleAccessibilityEvent(final Context context, AccessibilityEvent event, PreferenceStore preferences, final List<String> watchedNames, final WAS lockAccessibilityService, AdHelper adHelper) {
        try {
            if (!tempUnlocked && (preferences.getBoolean("isPasswordGroup") || preferences.getBoolean("isPassword"))) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && event.getSource() != null) {
                    if (event.getPackageName().equals(watchedNames.get(0))) {
                        // Class names are matched as the package name plus a dot plus a
                        // watchedNames entry. Most checks use contains, so any class name that
                        // includes that string matches.
                        String pack = watchedNames.get(0) + ".";
                        String eventClassName = event.getClassName().toString();

                        if (eventClassName.equals(pack + watchedNames.get(6))) {
                            onPasswordScreen = true;
                            if (lockTimer != null) {
                                lockTimer.cancel();

                            }
                        } else {
                            onPasswordScreen = false;
                        }
                        // For the conversation screen (entry 5), the status and name are read from
                        // two view ids built from entries 0 and 1.
                        if (eventClassName.contains(pack + watchedNames.get(5))) {
                            String contactStatus = findNodeText(event.getSource().findAccessibilityNodeInfosByViewId(watchedNames.get(0) + ":" + watchedNames.get(1) + "/conversation_contact_status"), watchedNames);
                            String contactName = findFirstNodeText(event.getSource().findAccessibilityNodeInfosByViewId(watchedNames.get(0) + ":" + watchedNames.get(1) + "/conversation_contact_name"), watchedNames);
                            // With group locking on, the group lookup by name and status comes
                            // first.
                            if (preferences.getBoolean("isPasswordGroup")) {
                                List<UsersModel> usersForContact = findUsersByNameAndStatus(contactName, contactStatus);
                                if (!usersForContact.isEmpty()) {
                                    if (adHelper.canDrawOverlays()) {
                                        showUnlockDialog(context, usersForContact, lockAccessibilityService, true);
                                    } else {
                                        Toast.makeText(context, context.getString(R.string.error_draw_over_permission), Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    // When no locked group matched and the status contains the
                                    // comma, tap or is string, the screen counts as an unlocked
                                    // group chat. Its name and status are saved as tempGroupName
                                    // and tempGroupStatus, and adHelper is told. Only otherwise,
                                    // and only with contact locking on, is the name checked
                                    // against contact rows.
                                    if ((contactStatus.contains(context.getString(R.string.comma)) || contactStatus.contains(context.getString(R.string.tap))) || contactStatus.contains(context.getString(R.string.is))) {
                                        preferences.putString("tempGroupName", contactName);
                                        preferences.putString("tempGroupStatus", contactStatus);
                                        adHelper.onGroupChatDetected();
                                    } else if (preferences.getBoolean("isPassword")) {
                                        usersForContact = findUsersByName(contactName);
                                        if (!usersForContact.isEmpty() && usersForContact.get(0).getIspassword().equals(context.getString(R.string.true_))) {
                                            if (adHelper.canDrawOverlays()) {
                                                showUnlockDialog(context, usersForContact, lockAccessibilityService, false);
                                            } else {
                                                Toast.makeText(context, context.getString(R.string.error_draw_over_permission), Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }
                                }

                            } else if (preferences.getBoolean("isPassword")) {
                                List<UsersModel> usersForContact = findUsersByName(contactName);
                                if (usersForContact.get(0).getIspassword().equals(context.getString(R.string.true_))) {
                                    if (adHelper.canDrawOverlays()) {
                                        showUnlockDialog(context, usersForContact, lockAccessibilityService, false);
                                    } else {
                                        Toast.makeText(context, context.getString(R.string.error_draw_over_permission), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        } else if (eventClassName.contains(pack + watchedNames.get(6)) || eventClassName.contains(pack + watchedNames.get(7))
                            || eventClassName.contains(pack + watchedNames.get(8)) || eventClassName.contains(pack + watchedNames.get(9))
                            || eventClassName.contains(pack + watchedNames.get(10)) || eventClassName.contains(pack + watchedNames.get(11))
                            || eventClassName.contains(pack + watchedNames.get(12))
                            || eventClassName.contains(pack + watchedNames.get(14))) {
                            adHelper.onOtherScreenShown();
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Shows a non-cancelable, full-screen dialog of type TYPE_SYSTEM_ALERT, which is why callers
     * check adHelper.canDrawOverlays first. Only the first user in the list is used: its password
     * is compared with the trimmed input. isgroup picks between the group and chat messages.
     */
    private static void showUnlockDialog(Context context, List<UsersModel> users, final WAS lockAccessibilityService, boolean isgroup) {
        final Dialog alert = new Dialog(context);
        alert.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alert.setContentView(R.layout.popup_unlock);
        alert.setCancelable(false);
        alert.setCanceledOnTouchOutside(false);

        alert.show();
        alert.getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        final TextView tvStatus = (TextView) alert.findViewById(R.id.tvStatus);
        Button btnCancel = (Button) alert.findViewById(R.id.btnCancel);
        Button btnLock = (Button) alert.findViewById(R.id.btnLock);
        final RadioGroup radioGroup = (RadioGroup) alert.findViewById(R.id.radioGroup);

        final EditText etPassword = (EditText) alert.findViewById(R.id.etPassword);

        final NativeExpressAdView mAdView = (NativeExpressAdView) alert.findViewById(R.id.adView);
        // The native ad is requested as soon as the dialog is shown; the listener callbacks only
        // write log lines.
        mAdView.loadAd(new AdRequest.Builder().build());

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.i("", "onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(int p) {
                Log.i("", "onAdFailedToLoad");
            }

            @Override
            public void onAdOpened() {
                Log.i("", "onAdOpened");
            }

            @Override
            public void onAdClosed() {
                Log.i("", "onAdClosed");
            }

            @Override
            public void onAdLeftApplication() {
                Log.i("", "onAdLeftApplication");
            }
        });


        users.get(0).getName();
        users.get(0).getNumber();
        if (isgroup) {
            tvStatus.setText(Html.fromHtml(context.getString(R.string.lock_group_message)));
        } else {
            tvStatus.setText(Html.fromHtml(context.getString(R.string.lock_chat_message)));
        }

        btnLock.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String strPassword = etPassword.getText().toString().trim();

                if (strPassword.isEmpty()) {

                    Toast.makeText(context, context.getString(R.string.enter_password), Toast.LENGTH_SHORT).show();

                } else if ((users.get(0)).getPassword().equals(strPassword)) {

                    // The checked radio button's label sets the unlock period: 10 seconds, 1
                    // minute or 5 minutes, with 5 seconds for any other label. For example, the 1
                    // minute label gives 1000 * 60 * 1 = 60000 ms, which is passed to
                    // TempUnlockTask.
                    int selectedId = radioGroup.getCheckedRadioButtonId();
                    RadioButton selectedButton = (RadioButton) alert.findViewById(selectedId);
                    int time = 0;
                    if (selectedButton.getText().toString().equalsIgnoreCase(context.getString(R.string._10_sec))) {
                        time = 1000 * 10;
                    } else if (selectedButton.getText().toString().equalsIgnoreCase(context.getString(R.string._1_minute))) {
                        time = 1000 * 60 * 1;
                    } else if (selectedButton.getText().toString().equalsIgnoreCase(context.getString(R.string._5_minute))) {
                        time = 1000 * 60 * 5;
                    } else {
                        time = 1000 * 5;
                    }

                    // An analytics event is sent before the unlock period starts.
                    MyApplication.getInstance().trackEventWithLabel(context.getString(R.string.event_lock_open), context.getString(R.string.event_lock_open), context.getString(R.string.event_lock_open));

                    new TempUnlockTask(time).execute();


                    alert.dismiss();
                } else {
                    Toast.makeText(context, context.getString(R.string.error_password), Toast.LENGTH_SHORT).show();
                }

            }
        });
        // Cancel unlocks for only 300 ms. The back action posted 200 ms later falls inside that
        // window, so events arriving meanwhile are ignored rather than reopening the dialog. The
        // back action is only sent on API 16 and above.
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alert.dismiss();
                new TempUnlockTask(300).execute();
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            lockAccessibilityService.performGlobalAction(AccessibilityService.GLOBAL_ACTION_BACK);

                        }
                    }
                }, 200);
                alert.dismiss();
            }
        });

    }

    /**
     * Runs the same scan as findNodeText: it returns the text of the last node, not the first,
     * whose class name equals watchedNames index 13, or "" when none matches.
     */
    public static String findFirstNodeText(List<AccessibilityNodeInfo> nodeInfoList, List<String> watchedNames) {
        String text = "";
        if (nodeInfoList != null && !nodeInfoList.isEmpty()) {
            try {
                for (int i = 0; i < nodeInfoList.size(); i += 1) {
                    AccessibilityNodeInfo node = nodeInfoList.get(i);
                    if (node.getClassName().equals(watchedNames.get(13))) {
                        text = node.getText().toString();
                        node.recycle();
                    }

                }
            } catch (Exception e) {

            }
        }
        return text;
    }

    /**
     * Keeps tempUnlocked true for defaultDelay milliseconds by sleeping on a background thread,
     * then clears it in onPostExecute. onPreExecute sets the flag before the background work
     * starts. All tasks share the one static flag, and each task clears it when it finishes.
     */
    public static class TempUnlockTask extends AsyncTask<String, Void, Void> {
        /**
         * The constructor replaces this value; it is in milliseconds, for example 300 from the
         * Cancel button.
         */
        int defaultDelay = 1000;

        public TempUnlockTask(int time) {
            defaultDelay = time;

        }

        @Override
        protected Void doInBackground(String... params) {
            tempUnlocked = true;
            try {
                Thread.sleep(defaultDelay);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early; the interrupt status is cleared and the method
                // returns normally.
                Thread.interrupted();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            tempUnlocked = false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            tempUnlocked = true;
        }
    }

}
