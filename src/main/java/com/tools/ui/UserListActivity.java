/*
 * onCreate sets up the list and a search box, then loads contacts at once if READ_CONTACTS is
 * granted, or asks for it; a grant arriving in onRequestPermissionsResult loads the same way.
 * loadContacts builds the set of locked names from UsersModel, reads every phone entry sorted by
 * name, marks each contact whose name is in that set, and hands the list to a new
 * ContactLockAdapter, which also does the search filtering.
 */
package com.tools.ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.tools.adapter.ContactLockAdapter;
import com.tools.model.UsersModel;
import com.tools.model.WAContactModel;
import com.tools.util.PreferenceStore;
import com.tools.wa.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The phone's contacts, each marked when a lock is already set for its name. Tapping a contact
 * locks it through ContactLockAdapter.
 */
public class UserListActivity extends AppCompatActivity {
    /**
     * Passed with the permission request; the result handler does not check it, since this is the
     * only request made here.
     */
    private static final int REQUEST_CONTACTS = 1;
    private RecyclerView recyclerView;
    /**
     * Stays null until loadContacts runs, which the search listener checks for.
     */
    private ContactLockAdapter adapter;

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.select_contact);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        recyclerView = findViewById(R.id.rvList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        EditText search = findViewById(R.id.etSearch);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Nothing to filter until the contacts are loaded.
                if (adapter != null) {
                    adapter.filter(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED) {
            loadContacts();
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_CONTACTS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denial leaves the list empty and the adapter null, so typing in the search box does
        // nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadContacts();
        }
    }

    void loadContacts() {
        Set<String> lockedNames = new HashSet<>();
        // Only rows whose ispassword is the text "true" count, matching how UsersModel stores its
        // flags.
        for (UsersModel user : UsersModel.find(UsersModel.class, "ispassword = ?", "true")) {
            lockedNames.add(user.getName());
        }
        List<WAContactModel> contacts = new ArrayList<>();
        // Phone.CONTENT_URI has one row per phone number, so a contact with two numbers appears
        // twice.
        Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER,
                        ContactsContract.CommonDataKinds.Phone.PHOTO_URI},
                null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
        // The query gives null when no contacts provider answers.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Columns are read by position and must follow the projection order: name, number,
                // photo URI, the last of which can be null.
                WAContactModel contact = new WAContactModel(cursor.getString(0), cursor.getString(1), cursor.getString(2));
                // Matched by display name, so a contact renamed after locking is no longer marked.
                contact.setPasswordSet(lockedNames.contains(contact.getContactName()));
                contacts.add(contact);
            }
            cursor.close();
        }
        // Each call builds a fresh adapter, so any earlier filter state is dropped.
        adapter = new ContactLockAdapter(this, contacts, new PreferenceStore(this));
        recyclerView.setAdapter(adapter);
    }
}
