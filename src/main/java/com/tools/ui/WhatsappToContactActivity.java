/*
 * Shows the most recent incoming or outgoing calls from the device call log in five slots. The
 * user can pick one of those calls, pick a contact or type a number, and then open WhatsApp with
 * that number and a typed message. The preference key "number" links the parts: call slot clicks,
 * the contact picker and the text watcher write it, loadSavedNumber copies it into the phone
 * field, and the send path parses it. The call log loads only once checkPermissions reports both
 * permissions granted, either in onCreate or after the permission dialog. The chosen call type is
 * kept in CallTypeState so that initViews can restore it.
 */
package com.tools.ui;

import io.michaelrocks.libphonenumber.android.NumberParseException;
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;
import io.michaelrocks.libphonenumber.android.Phonenumber;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tools.analytics.MyApplication;
import com.tools.animation.RippleAnimation;
import com.tools.util.ActionGate;
import com.tools.util.AdHelper;
import com.tools.util.CallTypeState;
import com.tools.util.DateFormatter;
import com.tools.util.Logger;
import com.tools.util.PreferenceStore;
import com.tools.model.CallLogHistoryModel;
import com.tools.wa.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WhatsappToContactActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Base of the WhatsApp link; sendWhatsappMessage appends the number and an encoded text
     * parameter to it.
     */
    private String whatsappUrlPrefix ="https://api.whatsapp.com/send?phone=";
    LinearLayout incomingCallLayout, outgoingCallLayout;
    EditText phoneInput, messageInput;
    ImageView sendButton;
    TextView firstCallView, secondCallView, thirdCallView, fourthCallView, fifthCallView;
    /**
     * Numbers from the last call log query, newest first. It stays empty until loadCallLog reads
     * rows, and both loadSavedNumber's fallback and the slot clicks index into it.
     */
    String[] recentNumbers = new String[0];
    /**
     * Never assigned here, so it keeps Java's default of 0: the first slot maps to index 0, the
     * second to index 1, and so on.
     */
    int callOffset;
    private CoordinatorLayout coordinatorLayout;
    DateFormatter dateFormatter;
    PreferenceStore preferences;
    /**
     * enteredNumber mirrors the phone field on each edit; savedNumber holds the last value read
     * from the "number" preference.
     */
    private String enteredNumber,savedNumber="";
    private AdHelper adHelper;
    public PhoneNumberUtil phoneUtil;
    public String simCountryCode;
    /**
     * Holds models for at most five calls and is rebuilt by each loadCallLog call.
     */
    private List<CallLogHistoryModel> callHistory = new ArrayList<>();
    /**
     * Uri.encode percent-encodes the message so that spaces and '&' cannot break the query string,
     * and setPackage limits resolution to com.whatsapp, so no app chooser is shown. Example:
     * number "+1 202-555-0123" and message "Hi & bye" give ...phone=+1
     * 202-555-0123&text=Hi%20%26%20bye.
     */
    private void sendWhatsappMessage(String number, String message) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setType("text/plain");
        intent.setData(Uri.parse(whatsappUrlPrefix + number +"&" +"text=" + Uri.encode(message)));
        intent.setPackage("com.whatsapp");
        intent.putExtra("sms_body", message);
        startActivity(intent);
    }
    /**
     * Called only after permissions are granted. It loads the list for the stored call type,
     * highlights that type's tab, restores the number and then starts mirroring edits of the phone
     * field into preferences.
     */
    private void initViews() {

        dateFormatter = new DateFormatter(WhatsappToContactActivity.this);

        // Only OUTGOING_TYPE selects outgoing calls. Every other value falls back to incoming calls.
        if (CallTypeState.callType == CallLog.Calls.OUTGOING_TYPE) {
            loadCallLog(CallLog.Calls.OUTGOING_TYPE);
            outgoingCallLayout.setBackgroundResource(R.drawable.bg_click);
            incomingCallLayout.setBackgroundColor(0);
        } else {
            loadCallLog(CallLog.Calls.INCOMING_TYPE);
            incomingCallLayout.setBackgroundResource(R.drawable.bg_click);
            outgoingCallLayout.setBackgroundColor(0);
        }

        // This runs before the watcher is attached, so filling the field here does not write the
        // preference back.
        loadSavedNumber();

        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Each later edit, including setText calls from loadSavedNumber, rewrites
                // "number", and that preference is the value the send path parses.
                enteredNumber = phoneInput.getText().toString();
                preferences.putString("number", enteredNumber);

            }
        });
    }

    /**
     * Calls startRippleAnimation only when the view reports that no ripple is running.
     */
    private void startRippleAnimation() {

        RippleAnimation rippleAnimationView = (RippleAnimation) findViewById(R.id.rippleAnimation);
        if (!rippleAnimationView.isRippleAnimationRunning())
            rippleAnimationView.startRippleAnimation();
    }

    /**
     * A non-empty stored number wins; otherwise the field shows the newest call from the last
     * query. With no stored number and no calls, the field is left as it is.
     */
    private void loadSavedNumber() {

        savedNumber = preferences.getString("number");

        if (!savedNumber.isEmpty()) {
            phoneInput.setText(savedNumber);
        } else if (recentNumbers.length > callOffset) {
            phoneInput.setText(recentNumbers[callOffset]);
        }

    }

    /**
     * Fills the five call views from the call log. INCOMING_TYPE reads incoming calls,
     * OUTGOING_TYPE reads outgoing calls, and any other value reads all calls.
     */
    public void loadCallLog(int callType) {

        // Numbers, times and dates are joined with newlines in these buffers and split back into
        // parallel arrays, so index i of recentNumbers, times and dates describes the same call.
        StringBuffer number = new StringBuffer();
        StringBuffer time = new StringBuffer();
        StringBuffer date = new StringBuffer();
        String[] times = new String[0];
        String[] dates = new String[0];
        String phNumber = null;

        // Without READ_CALL_LOG the method returns before touching any view, so the slots keep
        // what they showed before.
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        Cursor cursor;

        if (callType == CallLog.Calls.INCOMING_TYPE) {
            // The sort order string also carries a LIMIT clause, so at most 15 rows are read,
            // newest first.
            cursor = getContentResolver().query(CallLog.Calls.CONTENT_URI, null, CallLog.Calls.TYPE + "=" + CallLog.Calls.INCOMING_TYPE, null, android.provider.CallLog.Calls.DATE + " DESC limit 15;");

        } else if (callType == CallLog.Calls.OUTGOING_TYPE) {
            cursor = getContentResolver().query(CallLog.Calls.CONTENT_URI, null, CallLog.Calls.TYPE + "=" + CallLog.Calls.OUTGOING_TYPE, null, android.provider.CallLog.Calls.DATE + " DESC limit 15;");

        } else {
            cursor = getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, android.provider.CallLog.Calls.DATE + " DESC limit 15;");

        }
        int numberColumn = cursor.getColumnIndex(CallLog.Calls.NUMBER);
        int typeColumn = cursor.getColumnIndex(CallLog.Calls.TYPE);
        int dateColumn = cursor.getColumnIndex(CallLog.Calls.DATE);
        int durationColumn = cursor.getColumnIndex(CallLog.Calls.DURATION);

        // Start each reload from an empty list so entries of an earlier query are not mixed in
        callHistory.clear();
        recentNumbers = new String[0];

        while (cursor.moveToNext()) {
            phNumber = cursor.getString(numberColumn);
            cursor.getString(typeColumn);
            String callDate = cursor.getString(dateColumn);
            // DATE holds milliseconds since the epoch as text; the parsed Date feeds both the
            // HH:mm time and the dateFormatter text.
            Date callDayTime = new Date(Long.valueOf(callDate));
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
            String fullTime = timeFormat.format(callDayTime);
            long exactDateTime = callDayTime.getTime();
            String exactDate = dateFormatter.formatTime(exactDateTime);
            number = number.append(phNumber + "\n");
            time = time.append(fullTime + "\n");
            date = date.append(exactDate + "\n");
            String numberItem = number.toString();
            // Re-splitting the whole buffer after each row keeps the arrays matching every row
            // read so far. split drops the trailing empty string, so rows "111" and "222" give the
            // buffer "111\n222\n" and the array ["111", "222"].
            recentNumbers = numberItem.split("\n");
            String timeItem = time.toString();
            times = timeItem.split("\n");
            String dateItem = date.toString();
            dates = dateItem.split("\n");

        }

        // Copies calls in order into callHistory and stops once it holds five.
        for (int i = 0; i < recentNumbers.length; i++) {
            if (recentNumbers[i] != null) {
                CallLogHistoryModel model = new CallLogHistoryModel(recentNumbers[i], dates[i], times[i]);
                callHistory.add(model);
                if (callHistory.size() >= 5)
                    break;
            }
        }

        for (int i = 0; i < callHistory.size(); i++) {
            Logger.log("WhatsappToCont", "getLastThreeIncomingCall:***" + callHistory.get(i).getNumber());
        }

        // Index j picks the view slot, so the first view always shows the newest call; slots
        // beyond the number of calls found are hidden.
        TextView[] callViews = {firstCallView, secondCallView, thirdCallView, fourthCallView, fifthCallView};
        // Example: with three calls found, j takes the values 3 and 4, which hides the fourth and
        // fifth slots.
        for (int j = callHistory.size(); j < callViews.length; j++) {
            callViews[j].setVisibility(View.GONE);
        }
        // Each found call is shown as "number (HH:mm, date)". The text is read from the arrays
        // rather than from callHistory; both line up because callHistory was filled from the same
        // indexes in order.
        for (int j = 0; j < callHistory.size(); j++) {
            if (j == 0) {
                Logger.log("WhatsappToCont", "getLastThreeIncomingCall:000 " + recentNumbers[j]);
                firstCallView.setText(recentNumbers[j] + " (" + times[j] + ", " + dates[j] + ")");
                firstCallView.setVisibility(View.VISIBLE);
            }
            if (j == 1) {
                Logger.log("WhatsappToCont", "getLastThreeIncomingCall:111 " + recentNumbers[j]);
                secondCallView.setText(recentNumbers[j] + " (" + times[j] + ", " + dates[j] + ")");
                secondCallView.setVisibility(View.VISIBLE);
            }
            if (j == 2) {
                Logger.log("WhatsappToCont", "getLastThreeIncomingCall:222 " + recentNumbers[j]);
                thirdCallView.setText(recentNumbers[j] + " (" + times[j] + ", " + dates[j] + ")");
                thirdCallView.setVisibility(View.VISIBLE);
            }
            if (j == 3) {
                Logger.log("WhatsappToCont", "getLastThreeIncomingCall:222 " + recentNumbers[j]);
                fourthCallView.setText(recentNumbers[j] + " (" + times[j] + ", " + dates[j] + ")");
                fourthCallView.setVisibility(View.VISIBLE);
            }
            if (j == 4) {
                Logger.log("WhatsappToCont", "getLastThreeIncomingCall:222 " + recentNumbers[j]);
                fifthCallView.setText(recentNumbers[j] + " (" + times[j] + ", " + dates[j] + ")");
                fifthCallView.setVisibility(View.VISIBLE);
            }
        }

        cursor.close();
    }

    /**
     * Makes the toolbar's up arrow behave like the back button and reports the event as handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Returns true when both READ_CONTACTS and READ_CALL_LOG are granted, or when the device runs
     * below API 23, where permissions are granted at install. Otherwise it requests both with
     * request code 1 and returns false. The answer arrives later in onRequestPermissionsResult, so
     * callers skip their work for now.
     */
    public boolean checkPermissions() {
        boolean isAllowed;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_CONTACTS)
                    == PackageManager.PERMISSION_GRANTED &&
                    checkSelfPermission(Manifest.permission.READ_CALL_LOG)
                            == PackageManager.PERMISSION_GRANTED) {
                Log.v("WhatsappToCont", "Permission is granted");
                isAllowed = true;

            } else {
                Log.v("WhatsappToCont", "Permission is revoked");
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG},
                        1);
                isAllowed = false;
            }
        } else {
            Log.v("WhatsappToCont", "Permission is granted");
            isAllowed = true;

        }
        return isAllowed;
    }

    /**
     * Handles the contact picker started with request code 1 by the btnContact click. A cancelled
     * pick does not return RESULT_OK and changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case (1):
                Logger.log("WhatsappToCont", "onActivityResult:.....");
                if (resultCode == Activity.RESULT_OK) {
                    Logger.log("WhatsappToCont", "onActivityResult:--->>>");
                    Uri contactData = data.getData();
                    Cursor cursor = getContentResolver().query(contactData, null, null, null, null);
                    // The returned URI names a single contact, so only its first row is read.
                    if (cursor.moveToFirst()) {
                        String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                        String hasPhone = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                        Logger.log("WhatsappToCont", "onActivityResult: " + id + "-->>" + hasPhone);
                        // HAS_PHONE_NUMBER is 1 when the contact has at least one number; for any
                        // other value nothing is stored.
                        if (Integer.valueOf(hasPhone) == 1) {
                            String contactNum = null;
                            Logger.log("WhatsappToCont", "onActivityResult:***");
                            // Phone rows are matched by the contact _ID read above.
                            Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null);
                            while (phones.moveToNext()) {
                                contactNum = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                Logger.log("WhatsappToCont", "onActivityResult: " + contactNum);
                                // Each phone row overwrites the preference and refreshes the
                                // field, so for a contact with numbers A and B the field ends up
                                // showing B.
                                preferences.putString("number", contactNum);
                                loadSavedNumber();
                            }
                            phones.close();

                        }
                    }
                    cursor.close();

                }
                break;
            default:
                break;
        }
    }

    /**
     * Dispatches each click on this screen: tab switches, call slots, the contact picker and send.
     */
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.linear_incoming_call:
                // The highlight changes before the permission check. If permissions are missing,
                // only the highlight changes, and CallTypeState keeps the old type. initViews, run
                // after a grant, then loads and highlights that old type.
                incomingCallLayout.setBackgroundResource(R.drawable.bg_click);
                outgoingCallLayout.setBackgroundColor(0);
                if (checkPermissions()) {
                    CallTypeState.callType = CallLog.Calls.INCOMING_TYPE;
                    loadCallLog(CallLog.Calls.INCOMING_TYPE);
                }

                break;

            case R.id.linear_outgoing_call:
                outgoingCallLayout.setBackgroundResource(R.drawable.bg_click);
                incomingCallLayout.setBackgroundColor(0);
                if (checkPermissions()) {
                    // Each choice is written to CallTypeState, which initViews reads to choose
                    // the list it loads.
                    CallTypeState.callType = CallLog.Calls.OUTGOING_TYPE;
                    loadCallLog(CallLog.Calls.OUTGOING_TYPE);
                }
                break;

            // Slot k stores recentNumbers[callOffset + k - 1], and loadSavedNumber then shows it
            // because the preference is no longer empty. Slots set to GONE receive no clicks, so
            // only indexes of calls that were found are reached.
            case R.id.txt_first_call:

                preferences.putString("number", recentNumbers[callOffset]);
                loadSavedNumber();

                break;
            case R.id.txt_sec_call:

                preferences.putString("number", recentNumbers[callOffset + 1]);
                loadSavedNumber();

                break;
            case R.id.txt_third_call:

                preferences.putString("number", recentNumbers[callOffset + 2]);
                loadSavedNumber();

                break;
            case R.id.txt_fourth_call:

                preferences.putString("number", recentNumbers[callOffset + 3]);
                loadSavedNumber();

                break;
            case R.id.txt_five_call:

                preferences.putString("number", recentNumbers[callOffset + 4]);
                loadSavedNumber();

                break;
            case R.id.btnContact:
                // onActivityResult matches this request code 1. The permission request uses the
                // same value, but its result goes to a different callback.
                startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 1);
                break;
            case R.id.btnsend:
                // The send work runs only in onGranted, and ActionGate decides whether it is
                // called; onDenied does nothing.
                ActionGate.check(this, new ActionGate.Callback() {
                    @Override
                    public void onGranted() {
                        // An empty string marks failure: it stays empty when parsing throws, and
                        // the check below then skips the send.
                        String formattedNumber="";

                        try {
                            MyApplication.getInstance().trackEventWithLabel("Feature", "click", "Send message in whatsapp");
                            phoneUtil = PhoneNumberUtil.createInstance(WhatsappToContactActivity.this);
                            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                            // The SIM's ISO country code, upper-cased, becomes the default region,
                            // so numbers without a leading + are read as national numbers of that
                            // country.
                            simCountryCode = telephonyManager.getSimCountryIso().toUpperCase();

                            String numberToParse = preferences.getString("number");
                            // Parses the stored preference, not the field text. Example: with a US
                            // SIM, "2025550123" parses with country code 1, and INTERNATIONAL
                            // format gives "+1 202-555-0123".
                            Phonenumber.PhoneNumber phoneNumber  = phoneUtil.parse(numberToParse, simCountryCode);
                            formattedNumber = phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);

                        } catch (NumberParseException e) {
                            System.err.println("NumberParseException was thrown: " + e.toString());
                            // The toast reports the bad number; formattedNumber stays empty, so no
                            // chat is opened.
                            Toast.makeText(WhatsappToContactActivity.this, "Enter a valid number", Toast.LENGTH_SHORT).show();
                        }


                        if(!formattedNumber.equals("")) {
                            sendWhatsappMessage(formattedNumber,
                                    messageInput.getText().toString());
                        }

                    }

                    @Override
                    public void onDenied() {

                    }
                });

                break;
        }
    }

    /**
     * Preferences and every view are bound before initViews can use them. initViews runs here only
     * when permissions are already granted; otherwise the request made by checkPermissions is
     * answered in onRequestPermissionsResult.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_whatsapp_contact);
        preferences = new PreferenceStore(this);
        adHelper = new AdHelper(this);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        startRippleAnimation();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        incomingCallLayout = (LinearLayout) findViewById(R.id.linear_incoming_call);
        outgoingCallLayout = (LinearLayout) findViewById(R.id.linear_outgoing_call);
        firstCallView = (TextView) findViewById(R.id.txt_first_call);
        secondCallView = (TextView) findViewById(R.id.txt_sec_call);
        thirdCallView = (TextView) findViewById(R.id.txt_third_call);
        fourthCallView = (TextView) findViewById(R.id.txt_fourth_call);
        fifthCallView = (TextView) findViewById(R.id.txt_five_call);
        phoneInput = (EditText) findViewById(R.id.edt_phNumber);
        messageInput = (EditText) findViewById(R.id.edt_message);
        sendButton = (ImageView) findViewById(R.id.btnsend);
        incomingCallLayout.setOnClickListener(this);
        outgoingCallLayout.setOnClickListener(this);
        firstCallView.setOnClickListener(this);
        secondCallView.setOnClickListener(this);
        thirdCallView.setOnClickListener(this);
        fourthCallView.setOnClickListener(this);
        fifthCallView.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        findViewById(R.id.btnContact).setOnClickListener(this);

        if (checkPermissions())
            initViews();
    }

    /**
     * Only the first result is checked, which for the request in checkPermissions is
     * READ_CONTACTS. loadCallLog still checks READ_CALL_LOG itself and returns early without it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.v("WhatsappToCont", "Permission: " + permissions[0] + "was " + grantResults[0]);
            initViews();
        }
    }

    /**
     * Adds nothing to the base class behaviour.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }
}
