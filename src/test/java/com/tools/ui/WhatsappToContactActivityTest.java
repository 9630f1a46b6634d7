/*
 * Robolectric tests that put fake content providers in place of the call log and contacts, open
 * WhatsappToContactActivity and check what it shows and which activities it starts. The call rows
 * are checked before and after permissions are granted, and for each call type. The chosen type
 * lives in the static CallTypeState.callType, which lasts across openings and is reset to 1 in
 * setUp. Sending is checked as a view intent to the WhatsApp send URL, with the number formatted
 * for the SIM country. The contact button is checked as a pick whose result fills the number
 * field.
 */
package com.tools.ui;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tools.util.CallTypeState;
import com.tools.wa.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WhatsappToContactActivityTest {
    /**
     * Base time in ms for the fake call log: call i is placed at T plus i hours, and call()
     * rebuilds the same instant to compute the text a row should show.
     */
    static final long T = 1700000000000L;
    Application app;

    /** The call log: incoming calls 1..6 and outgoing 7..8 an hour apart, of the TYPE selected, newest first if sorted so. */
    public static class CallLogProvider extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            List<Object[]> rows = new ArrayList<>();
            // Numbers come from appending the loop index to a nine-digit prefix, so i=5 gives
            // 2015550105; calls 1..6 are incoming, 7..8 outgoing.
            for (int i = 1; i <= 8; i++) {
                int type = i <= 6 ? Calls.INCOMING_TYPE : Calls.OUTGOING_TYPE;
                // Only a selection that is exactly Calls.TYPE + "=" + N filters, e.g. "type=2"
                // keeps calls 7 and 8; any other non-null selection matches no row, so the
                // activity's query has to be phrased this way to get rows back.
                if (selection == null || selection.equals(Calls.TYPE + "=" + type))
                    rows.add(new Object[]{"201555010" + i, type, "" + (T + i * 3600000L), 60});
            }
            // A sort order is required here; one starting with "date DESC" reverses the rows to
            // newest first, e.g. incoming 6,5,4,3,2,1.
            if (sort.startsWith(Calls.DATE + " DESC")) Collections.reverse(rows);
            MatrixCursor c = new MatrixCursor(new String[]{Calls.NUMBER, Calls.TYPE, Calls.DATE, Calls.DURATION});
            for (Object[] r : rows) c.addRow(r);
            return c;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Contacts: 1 with the number +1 650 555 0100, 2 with none. */
    public static class ContactsProvider extends CallLogProvider {
        /**
         * Extends the call log fake only to reuse its empty insert, update and delete.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Phone rows are given only for contact 1, and only when the selection reads
            // Phone.CONTACT_ID + " = 1" exactly, spaces included; anything else yields an empty
            // cursor.
            if (uri.toString().startsWith(Phone.CONTENT_URI.toString())) {
                MatrixCursor phones = new MatrixCursor(new String[]{Phone.NUMBER});
                if (selection.equals(Phone.CONTACT_ID + " = 1")) phones.addRow(new Object[]{"+1 650 555 0100"});
                return phones;
            }
            MatrixCursor c = new MatrixCursor(new String[]{Contacts._ID, Contacts.HAS_PHONE_NUMBER});
            // Any other URI is answered as one contact, identified by the id in its last path
            // segment: id 1 reports that it has a phone number, and every other id reports none.
            c.addRow(new Object[]{uri.getLastPathSegment(), uri.getLastPathSegment().equals("1") ? "1" : "0"});
            return c;
        }
    }

    @Before
    public void setUp() {
        // callType is static and outlives each activity and test, so every test starts again from
        // 1, the incoming type.
        CallTypeState.callType = 1;
        app = RuntimeEnvironment.getApplication();
        // Only the call log authority is registered here; the contacts fake is added only in the
        // test that needs it.
        Robolectric.setupContentProvider(CallLogProvider.class, Calls.CONTENT_URI.getAuthority());
    }

    Activity open() {
        // setup() drives the activity through create, start, resume and visible, so the rows are
        // already filled when this returns.
        return Robolectric.buildActivity(WhatsappToContactActivity.class).setup().get();
    }

    static TextView row(Activity a, int i) {
        // Maps index 0..4 to the five call rows in screen order; an index above 4 throws
        // ArrayIndexOutOfBoundsException.
        return a.findViewById(new int[]{R.id.txt_first_call, R.id.txt_sec_call, R.id.txt_third_call, R.id.txt_fourth_call, R.id.txt_five_call}[i]);
    }

    String call(int i) {
        Date d = new Date(T + i * 3600000L);
        // Expected text of the row for call i: the number, then the time as 24-hour HH:mm and the
        // date in the app locale's short format, both in the default time zone.
        return "201555010" + i + " (" + new SimpleDateFormat("HH:mm").format(d) + ", " + DateFormat.getDateFormat(app).format(d) + ")";
    }

    @Test
    public void callRowsFollowPermissionsAndTheChosenCallType() {
        Activity a = open();
        // Without permissions the activity asks for them with request code 1, READ_CALL_LOG among
        // them, and keeps the rows hidden.
        assertEquals(1, shadowOf(a).getLastRequestedPermission().requestCode);
        assertTrue(Arrays.asList(shadowOf(a).getLastRequestedPermission().requestedPermissions).contains(READ_CALL_LOG));
        assertEquals(View.GONE, row(a, 0).getVisibility());

        shadowOf(app).grantPermissions(READ_CONTACTS, READ_CALL_LOG);
        // A new activity is opened so that it sees the granted permissions from its start.
        a = open();
        // There are six incoming calls but only five rows, newest first: rows 0..4 show calls
        // 6,5,4,3,2, and call 1 is left out.
        for (int i = 0; i < 5; i++) {
            assertEquals(View.VISIBLE, row(a, i).getVisibility());
            assertEquals(call(6 - i), row(a, i).getText().toString());
        }
        // Clicking outgoing sets the shared callType to 2 and refills the same activity; only
        // calls 8 and 7 exist, so rows 2 to 4 stay hidden.
        a.findViewById(R.id.linear_outgoing_call).performClick();
        assertEquals(2, CallTypeState.callType);
        assertEquals(call(8), row(a, 0).getText().toString());
        assertEquals(call(7), row(a, 1).getText().toString());
        assertEquals(View.GONE, row(a, 2).getVisibility());
        assertEquals(View.GONE, row(a, 4).getVisibility());

        // A fresh activity keeps the outgoing choice because callType is static; switching back to
        // incoming then shows call 6 first in the next activity opened.
        a = open();
        assertEquals(call(8), row(a, 0).getText().toString());
        a.findViewById(R.id.linear_incoming_call).performClick();
        assertEquals(1, CallTypeState.callType);
        assertEquals(call(6), row(open(), 0).getText().toString());
    }

    @Test
    public void sendOpensTheChatOfTheTappedNumberFormattedForTheSimCountry() {
        shadowOf(app).grantPermissions(READ_CONTACTS, READ_CALL_LOG, WRITE_EXTERNAL_STORAGE);
        // The SIM country "us" drives the number formatting, which turns 2015550105 into "+1
        // 201-555-0105" in the URL below.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("us");
        Activity a = open();
        // Row 1 is call 5 in the newest-first incoming list, so tapping it puts that call's bare
        // number in the field.
        row(a, 1).performClick();
        EditText number = a.findViewById(R.id.edt_phNumber);
        assertEquals("2015550105", number.getText().toString());
        ((EditText) a.findViewById(R.id.edt_message)).setText("a & b");
        a.findViewById(R.id.btnsend).performClick();
        Intent sent = shadowOf(a).getNextStartedActivity();
        // The message is percent-encoded ("a & b" becomes a%20%26%20b), while the phone part keeps
        // its plus, space and hyphens.
        assertEquals("https://api.whatsapp.com/send?phone=+1 201-555-0105&text=a%20%26%20b", sent.getDataString());
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        assertEquals("com.whatsapp", sent.getPackage());

        // Text that cannot be read as a phone number must start no activity.
        number.setText("not a number");
        a.findViewById(R.id.btnsend).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void contactButtonPicksAContactWhoseNumberFillsTheField() {
        shadowOf(app).grantPermissions(READ_CONTACTS, READ_CALL_LOG);
        // Registered only in this test, so the other tests run with no contacts provider.
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        Activity a = open();
        EditText number = a.findViewById(R.id.edt_phNumber);
        a.findViewById(R.id.btnContact).performClick();
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(Contacts.CONTENT_URI, pick.getData());

        // Contact 2 has no phone number, so the field is expected to hold call 6's number rather
        // than anything taken from the contact.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(Contacts.CONTENT_URI, "2")));
        assertEquals("2015550106", number.getText().toString());
        // Contact 1's number comes through as stored, with its spaces and country code unchanged.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(Contacts.CONTENT_URI, "1")));
        assertEquals("+1 650 555 0100", number.getText().toString());
    }
}
