/*
 * Shows the settings screen: a popup switch bound to the "isPopup" preference, and buttons that
 * open LockUserPackageActivity and GroupLockPackageActivity. It also offers a help email carrying
 * the app version and device details, and a dialog that changes the master password. initViews
 * wires all views after onCreate sets the layout and toolbar. A password change writes to
 * preferences and to every stored UsersModel row.
 */
package com.tools.ui;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.tools.util.PreferenceStore;
import com.tools.model.UsersModel;
import com.tools.wa.R;

import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends AppCompatActivity{
	Button changePasswordButton, helpButton;
	FrameLayout packageButton,groupPackageButton;
	PreferenceStore preferences;
	Switch popupSwitch;
	/**
	 * Holds the "isPopup" value read in initViews; the switch listener writes the preference
	 * directly and leaves this field unchanged.
	 */
	boolean popupEnabled=false;

	@Override
	public boolean onSupportNavigateUp() {
		onBackPressed();
		return true ;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		preferences = new PreferenceStore(SettingActivity.this);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(R.string.setting);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		initViews();
	}

	private void initViews() {

		popupSwitch = (Switch) findViewById(R.id.switch_btn);
		changePasswordButton = (Button) findViewById(R.id.btnChangePassword);
		helpButton = (Button) findViewById(R.id.btnHelp);
		packageButton = (FrameLayout) findViewById(R.id.btn_package);
		groupPackageButton = (FrameLayout) findViewById(R.id.btn_group_package);
		// The switch is set from the stored value before its listener is attached, so this first
		// setChecked writes nothing back.
		popupEnabled =  preferences.getBoolean("isPopup");
		if(popupEnabled){
			popupSwitch.setChecked(true);
		}else{
			popupSwitch.setChecked(false);
		}

		popupSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Every toggle stores its new state at once; MainActivity sets the same key to
				// true before showing the tutorial.
				if(isChecked){
					preferences.putBoolean("isPopup", true);
				}else{
					preferences.putBoolean("isPopup", false);
				}
			}
		});

		changePasswordButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showChangePasswordDialog();
			}
		});

		packageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(SettingActivity.this, LockUserPackageActivity.class);
				startActivity(intent);
			}
		});

		groupPackageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(SettingActivity.this, GroupLockPackageActivity.class);
				startActivity(intent);
			}
		});

		helpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				String version = "";
				String deviceinfo;

				// If this package's info cannot be read, both version and device info stay empty
				// and the email is still offered.
				try {
					PackageInfo pInfo  = getPackageManager().getPackageInfo(getPackageName(), 0);

					version = pInfo.versionName;
					deviceinfo = Build.MANUFACTURER +" "+Build.MODEL+" "+ Build.VERSION.RELEASE+" API "+ Build.VERSION.SDK_INT;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
					deviceinfo = "";
				}

				try{
					final Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", getString(R.string.email), null));
					emailIntent.putExtra(Intent.EXTRA_SUBJECT,"Help : "+ getString(R.string.app_name));
					// The body is "Application Version : ", the version name and three line
					// breaks. After them come manufacturer, model, Android release and "API" with
					// the SDK level, space-separated. Failures to start the chooser are swallowed.
					emailIntent.putExtra(Intent.EXTRA_TEXT, "Application Version : " + version +"\n\n\n" +deviceinfo);
					startActivity(Intent.createChooser(emailIntent, "Send email..."));
				}catch (Exception e){}
			}
		});
	}
	/**
	 * Builds a non-cancelable dialog, so only Cancel or a successful submit closes it; back
	 * presses and outside touches are ignored.
	 */
	private void showChangePasswordDialog() {
		final Dialog passwordDialog = new Dialog(this);
		passwordDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		// requestWindowFeature has to come before setContentView, since window features cannot be
		// requested once content is added.
		passwordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		passwordDialog.setContentView(R.layout.password_change_dialog);
		passwordDialog.setCancelable(false);
		passwordDialog.setCanceledOnTouchOutside(false);
		passwordDialog.show();
		TextView tvPasswordTitle = (TextView) passwordDialog.findViewById(R.id.tvPasswordTitle);
		Button btnCancel = (Button) passwordDialog.findViewById(R.id.btnCancel);
		Button btnSubmit = (Button) passwordDialog.findViewById(R.id.btnSubmit);
		final EditText password = (EditText) passwordDialog.findViewById(R.id.etPassword);
		final EditText confirmPassword = (EditText) passwordDialog.findViewById(R.id.etConfirmPassword);
		final EditText oldPassword = (EditText) passwordDialog.findViewById(R.id.etOldPassword);

		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Checks run in order, and the first failure shows its toast and leaves the dialog
				// open. Old, new and confirm fields must be non-empty, the old value must equal
				// the stored "master_password", and new and confirm must match. Example: stored
				// "abc", old "abc", new "x", confirm "y" passes the first four checks and stops at
				// "Password don't match".
				String oldPassVal = oldPassword.getText().toString();
				String passwordVal = password.getText().toString();
				String confirmPass = confirmPassword.getText().toString();
				if (oldPassVal.isEmpty()) {
					Toast.makeText(SettingActivity.this, "Please enter old password", Toast.LENGTH_SHORT).show();
				} else if (passwordVal.isEmpty()) {
					Toast.makeText(SettingActivity.this, "Please enter password", Toast.LENGTH_SHORT).show();
				} else if (confirmPass.isEmpty()) {
					Toast.makeText(SettingActivity.this, "Please enter confirm password", Toast.LENGTH_SHORT).show();

				} else {
					if (preferences.getString("master_password").equals(oldPassVal)) {
						if (passwordVal.equals(confirmPass)) {
							// On success the new password goes to "master_password" and
							// "isPassword" is set. Every UsersModel row then gets the same
							// password and is saved one by one.
							preferences.putString("master_password", passwordVal);
							preferences.putBoolean("isPassword", true);
							List<UsersModel> usersModelList = new ArrayList<>();
							// If listAll throws, the list stays empty, so only the preferences
							// change.
							try {
								usersModelList = UsersModel.listAll(UsersModel.class);
							} catch (Exception e) {
							}
							for (int i = 0; i < usersModelList.size(); i++) {
								UsersModel mainModel = usersModelList.get(i);
								mainModel.setPassword(passwordVal);
								mainModel.save();
							}
							passwordDialog.dismiss();
						} else {
							Toast.makeText(SettingActivity.this, "Password don't match", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(SettingActivity.this, "Enter your valid old password", Toast.LENGTH_SHORT).show();

					}
				}

			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				passwordDialog.dismiss();
			}
		});

		// Centres the dialog and drops the blur-behind flag; the layout call below stretches it to
		// full width with height wrapping its content.
		Window window = passwordDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.gravity =  Gravity.CENTER;
		lp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
		window.setAttributes(lp);

		passwordDialog.getWindow().setLayout(
				ViewGroup.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		// Clearing NOT_FOCUSABLE and ALT_FOCUSABLE_IM lets the password fields take focus and
		// bring up the soft keyboard.
		passwordDialog.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
	}
}
