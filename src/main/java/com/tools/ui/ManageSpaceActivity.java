/*
 * Shows a single clear-data button that resets the "force_stop" and "alert_info_hibernate"
 * preferences to false and then closes the activity.
 */
package com.tools.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.tools.util.PreferenceStore;
import com.tools.wa.R;

public class ManageSpaceActivity extends AppCompatActivity {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manage_space);

		final Button btnClearData = (Button) findViewById(R.id.btnClearData);
		btnClearData.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View view) {
				// A fresh PreferenceStore is made per tap; only these two flags change, and no
				// other stored data is removed.
				final PreferenceStore preferences = new PreferenceStore(
						ManageSpaceActivity.this);
				preferences.putBoolean("force_stop", false);
				preferences.putBoolean("alert_info_hibernate", false);
				ManageSpaceActivity.this.finish();

			}
		});
	}

}
