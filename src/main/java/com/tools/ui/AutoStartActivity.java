/*
 * Either button stores "auto_start_page" as true, starts MainActivity with the "fromSkip" extra
 * and finishes; the auto-start button also opens a settings screen chosen by Build.MANUFACTURER.
 * autoStartIntent tries a maker-specific component and falls back to this app's details screen
 * when the maker is not listed or its screen cannot be resolved.
 */
package com.tools.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tools.util.PreferenceStore;
import com.tools.wa.R;

/**
 * Shown once on phones whose maker stops background apps: asks the user to let the app start by
 * itself, so the accessibility service survives. Both ways out go on to MainActivity.
 */
public class AutoStartActivity extends AppCompatActivity {
	private PreferenceStore preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auto_start);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(R.string.auto_start_title);
		preferences = new PreferenceStore(this);

		Button autoStartButton = (Button) findViewById(R.id.btnAutoStart);
		TextView skipButton = (TextView) findViewById(R.id.tvSkip);
		autoStartButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// MainActivity is started first, so the settings screen lands on top of it and
				// back returns there.
				openMain();
				startActivity(autoStartIntent());
				finish();
			}
		});
		skipButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openMain();
				finish();
			}
		});
	}

	private void openMain() {
		// The page is recorded as seen before any navigation, whichever button was pressed.
		preferences.putBoolean("auto_start_page", true);
		// fromSkip is set on both paths, the auto-start button included.
		startActivity(new Intent(this, MainActivity.class).putExtra("fromSkip", true));
	}

	/**
	 * The maker's auto-start screen, or this app's details screen when there is none.
	 */
	private Intent autoStartIntent() {
		String manufacturer = Build.MANUFACTURER;
		ComponentName component = null;
		// Names are compared ignoring case, so "Xiaomi" and "XIAOMI" both match.
		if (manufacturer.equalsIgnoreCase("xiaomi")) {
			component = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
		} else if (manufacturer.equalsIgnoreCase("huawei")) {
			component = new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity");
		} else if (manufacturer.equalsIgnoreCase("oppo")) {
			component = new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity");
		} else if (manufacturer.equalsIgnoreCase("vivo")) {
			component = new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity");
		} else if (manufacturer.equalsIgnoreCase("oneplus")) {
			component = new ComponentName("com.oneplus.security", "com.oneplus.security.chainlaunch.view.ChainLaunchAppListActivity");
		}
		// With a null component this intent names no target, which is why the null check comes
		// first below.
		Intent intent = new Intent().setComponent(component);
		// resolveActivity returns null when the named screen is absent on this device, and the
		// generic details screen is used instead, so startActivity does not fail with
		// ActivityNotFoundException.
		if (component == null || getPackageManager().resolveActivity(intent, 0) == null) {
			// "package:" plus this app's own package name opens this app's entry.
			intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
					Uri.parse("package:" + getPackageName()));
		}
		return intent;
	}
}
