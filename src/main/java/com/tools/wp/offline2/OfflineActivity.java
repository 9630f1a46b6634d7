/*
 * A screen with two buttons that switch Wi-Fi through WifiManager. The first turns Wi-Fi off and
 * then launches the package named by the whatsapp_pck string; the second turns Wi-Fi back on. The
 * toolbar's up arrow acts as back.
 */
package com.tools.wp.offline2;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import com.tools.wa.R;

/**
 * Offline chatting: turns Wi-Fi off and opens WhatsApp, so messages can be read and answered
 * without showing online; the second button turns Wi-Fi back on.
 */
public class OfflineActivity extends AppCompatActivity {

	@Override
	public boolean onSupportNavigateUp() {
		onBackPressed();
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_offline);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(R.string.offline_title);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Taken from the application context, because the Wi-Fi service fetched from an activity
		// context can hold on to the activity on older releases.
		final WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		Button offlineButton = (Button) findViewById(R.id.btnOffline);
		Button onlineButton = (Button) findViewById(R.id.btnOnline);
		offlineButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only Wi-Fi is switched; this screen never touches mobile data.
				wifiManager.setWifiEnabled(false);
				Intent intent = getPackageManager().getLaunchIntentForPackage(getString(R.string.whatsapp_pck));
				// Null when the package isn't installed; Wi-Fi then stays off and no screen opens.
				if (intent != null) {
					startActivity(intent);
				}
			}
		});
		onlineButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				wifiManager.setWifiEnabled(true);
			}
		});
	}
}
