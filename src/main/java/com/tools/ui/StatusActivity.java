/*
 * Loads the status_list array once, shows each string as a row of a simple list, and on a tap puts
 * that row's text on the clipboard under the label "status" and confirms with a toast.
 */
package com.tools.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.tools.wa.R;

/**
 * Lists the bundled statuses and quotes; a tap copies one to the clipboard.
 */
public class StatusActivity extends AppCompatActivity {

	@Override
	public boolean onSupportNavigateUp() {
		onBackPressed();
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_status);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(R.string.status_title);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Final so the click listener can index it; list positions map one to one onto the array
		// because the adapter shows it unfiltered.
		final String[] statuses = getResources().getStringArray(R.array.status_list);
		ListView listView = (ListView) findViewById(R.id.lvStatus);
		listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, statuses));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				// Replaces whatever the clipboard held before.
				clipboard.setPrimaryClip(ClipData.newPlainText("status", statuses[position]));
				Toast.makeText(StatusActivity.this, R.string.copy_successfully, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
