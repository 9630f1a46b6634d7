/*
 * Shows a one-time explanation dialog, then wires one button that sets "force_stop", starts
 * ServiceReminder and opens WhatsApp's app details screen, in that order. The flag is set before
 * the settings screen opens so that WindowEventHandler acts on the first events from it; the
 * handler clears the flag itself after confirming.
 */
package com.tools.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import com.tools.service.ServiceReminder;
import com.tools.util.PreferenceStore;
import com.tools.wa.R;

/**
 * Stops WhatsApp: the button raises the ServiceReminder overlay and opens WhatsApp's app details
 * screen, where the accessibility service presses force stop while "force_stop" is set.
 */
public class HibernateActivity extends AppCompatActivity {
	private PreferenceStore preferences;

	@Override
	public boolean onSupportNavigateUp() {
		onBackPressed();
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hibernate);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(R.string.hibernate_title);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		preferences = new PreferenceStore(this);

		// Explained until OK is pressed once; ManageSpaceActivity clears the flag again.
		if (!preferences.getBoolean("alert_info_hibernate")) {
			new AlertDialog.Builder(this)
					.setTitle(R.string.hibernate_info_title)
					.setMessage(R.string.hibernate_info_message)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Only the OK button stores the flag; closing the dialog any other way
							// leaves it to show again next time.
							preferences.putBoolean("alert_info_hibernate", true);
						}
					})
					.show();
		}

		Button hibernateButton = (Button) findViewById(R.id.btnHibernate);
		hibernateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Set first, because WindowEventHandler acts on the settings package only while
				// this is true.
				preferences.putBoolean("force_stop", true);
				// Started on every press; starting a service that is already running delivers
				// another start to the same instance.
				startService(new Intent(HibernateActivity.this, ServiceReminder.class));
				startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
						Uri.parse("package:" + getString(R.string.whatsapp_pck))));
			}
		});
	}
}
