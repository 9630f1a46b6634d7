/*
 * Serves as the app's home screen. onCreate may first send the user to the video tutorial, then
 * builds the toolbar, the navigation drawer and nine tile buttons that all route through onClick.
 * Four tiles share a two-step gate on permissionHelper: overlay permission first, then the
 * accessibility service for WAS. A failed check either opens overlay settings or shows a snackbar
 * whose action opens accessibility settings. Drawer taps reach displayView through onItemClick,
 * the options menu opens SettingActivity, and onResume clears "force_stop" and refreshes
 * permissionHelper each time the screen returns.
 */
package com.tools.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tools.analytics.MyApplication;
import com.tools.util.AdHelper;
import com.tools.util.Logger;
import com.tools.util.PreferenceStore;
import com.tools.navigationDrawer.FragmentDrawer;
import com.tools.service.WAS;
import com.tools.tutorial.VideoActivity;
import com.tools.tutorial.WalkupScreenActivity;
import com.tools.wa.R;
import com.tools.wp.offline2.OfflineActivity;

@SuppressWarnings("deprecation")
public class MainActivity extends AppCompatActivity implements View.OnClickListener,
		FragmentDrawer.ItemClickListener {
	/**
	 * Created in onCreate; its checks gate four tiles, and it opens accessibility settings from
	 * the snackbar action.
	 */
	private AdHelper permissionHelper;
	private Toolbar toolbar;
	/**
	 * showSettingSnackbar anchors its snackbar to this view, so it must be assigned in onCreate
	 * before any gated tile can be tapped.
	 */
	private CoordinatorLayout coordinatorLayout;
	private PreferenceStore preferences;

	@Override
	public void onBackPressed() {
		// The default back handling runs first, and finish then ends this screen whatever that
		// handling did.
		super.onBackPressed();
		finish();

	}
	/**
	 * Starts the launcher activity of package pkg and reports whether it did.
	 * getLaunchIntentForPackage returns null when the package is missing or has no launcher entry,
	 * which gives false. Any exception while resolving or starting is logged and also yields
	 * false. onClick treats false as not installed and falls back to the store page.
	 */
	private boolean launchApp(final Context context, final String pkg) {
		boolean isSuccess;
		try {
			final PackageManager manager = context.getPackageManager();
			final Intent i = manager.getLaunchIntentForPackage(pkg);
			if (i != null) {
				MyApplication.getInstance().trackEventWithLabel(
						getString(R.string.event_mainscreen_title),
						getString(R.string.event_open_lable), pkg);
				i.addCategory(Intent.CATEGORY_LAUNCHER);
				context.startActivity(i);
				isSuccess = true;
			} else {
				isSuccess = false;
			}
		} catch (final Exception e) {
			Logger.log("MainActivity", "" + e.getMessage());
			isSuccess = false;
		}
		return isSuccess;
	}

    /**
     * Shows msg for a long duration with a SETTING action that opens accessibility settings
     * through permissionHelper.
     */
    private void showSettingSnackbar(String msg) {

        Snackbar snackbar = Snackbar.make(coordinatorLayout, msg, Snackbar.LENGTH_LONG).setAction("SETTING", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permissionHelper.openAccessibilitySettings();
            }
        });
        snackbar.show();
        View snackbarView = snackbar.getView();
        // Reaches the snackbar's own message view by id and raises its line limit to five, so
        // longer error texts wrap instead of being cut off.
        final TextView textView = (TextView) snackbarView.findViewById(com.tools.wa.R.id.snackbar_text);
        textView.setMaxLines(5);
        snackbar.setActionTextColor(Color.RED);
    }

	/**
	 * Dispatches every tile click by view id. The gated tiles check overlay permission before the
	 * accessibility service. A user missing both is sent to overlay settings first, and only sees
	 * the accessibility snackbar on a later tap once overlay is granted. The other tiles log an
	 * analytics event and open their screen without any check.
	 */
	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
			case R.id.btnOpenWhatsapp:
				if(permissionHelper.canDrawOverlays()){
                    if(permissionHelper.isAccessibilityServiceEnabled(WAS.class)){
                        // When the package named by whatsapp_pck cannot be launched, its store
                        // page is opened instead through a market URI.
                        if (!launchApp(this, getString(R.string.whatsapp_pck))) {
                            try {

                                MyApplication.getInstance().trackEventWithLabel(
                                        getString(R.string.event_mainscreen_title), getString(R.string.event_install_lable),
										getString(R.string.status_pck));
                                startActivity(new Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id="
                                                + getString(R.string.whatsapp_pck))));

                            }catch (Exception e){
                                // Reached when no installed app handles the market URI, since
                                // startActivity then throws.
                                Toast.makeText(this, "No app store found", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        showSettingSnackbar(getString(R.string.error_accessibility_status));
                    }
                } else {
                    openOverlayPermission();
                }

				break;
			case R.id.btnDualWhatsapp:
				MyApplication.getInstance().trackEventWithLabel("Feature", "click", "Dual Whastapp");
				startActivity(new Intent(this, DualWhatsAppActivity.class));
				break;
			case R.id.btnOfflineWhatsApp:
				MyApplication.getInstance().trackEventWithLabel("Feature", "click", "Offline Whastapp");
				startActivity(new Intent(this, OfflineActivity.class));
				break;
			case R.id.btnHibernate:
				if(permissionHelper.canDrawOverlays())
				{
					if(permissionHelper.isAccessibilityServiceEnabled(WAS.class))
					{
						startActivity(new Intent(this, HibernateActivity.class));
					}
					else{
						showSettingSnackbar(getString(R.string.error_accessibility_status));
					}
				}
				else{
					openOverlayPermission();
				}



				break;

			case R.id.btnWhatsappMsg:
				MyApplication.getInstance().trackEventWithLabel("Feature", "click", "Whastapp Message");
				startActivity(new Intent(this, WhatsappToContactActivity.class));
				break;
			case R.id.btnLock:

				if(permissionHelper.canDrawOverlays()){
                    if(permissionHelper.isAccessibilityServiceEnabled(WAS.class)){
						MyApplication.getInstance().trackEventWithLabel(getString(R.string.event_mainscreen_title),getString(R.string.event_user_lock),getString(R.string.event_user_lock));
						// REORDER_TO_FRONT brings an existing LockUserListActivity forward instead
						// of stacking a second copy; the group list below works the same way.
						startActivity(new Intent(this, LockUserListActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
					} else {
						showSettingSnackbar(getString(R.string.error_accessibility_status));
					}
				}else {
					openOverlayPermission();
				}

				break;
			case R.id.btnGroupLock:
				if(permissionHelper.canDrawOverlays()){
					if(permissionHelper.isAccessibilityServiceEnabled(WAS.class)){
						MyApplication.getInstance().trackEventWithLabel(getString(R.string.event_mainscreen_title),getString(R.string.event_group_lock),getString(R.string.event_group_lock));
						startActivity(new Intent(this, LockGroupListActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
					} else {
						showSettingSnackbar(getString(R.string.error_accessibility_status));
					}
				}else {
					openOverlayPermission();
				}
				break;
			case R.id.btnStoriesSaver:
				MyApplication.getInstance().trackEventWithLabel("Feature", "click", "Stories Whastapp");
				startActivity(new Intent(this, StoryActivity.class));
				break;
			case R.id.btnQuotes:
				MyApplication.getInstance().trackEventWithLabel(getString(R.string.event_mainscreen_title),getString(R.string.event_status),getString(R.string.event_status));
				startActivity(new Intent(this, StatusActivity.class));
				break;



		}
	}

	/**
	 * The tutorial redirect is skipped only when the intent carries "fromSkip" set to true.
	 * Otherwise a disabled accessibility service sends the user to VideoActivity. So does an
	 * enabled service while the "tutorial" preference is still false.
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferences = new PreferenceStore(this);
		permissionHelper = new AdHelper(this);
        if(!getIntent().getBooleanExtra("fromSkip", false))
        {
			if (!permissionHelper.isAccessibilityServiceEnabled(WAS.class)) {
				startActivity(new Intent(this, VideoActivity.class));
				// finish only schedules the activity's end; onCreate carries on, so the layout and
				// listeners below are still set up.
				finish();
			} else if(!preferences.getBoolean("tutorial"))
            {
                // Sets "isPopup" on before the tutorial; this is the value SettingActivity's popup
                // switch later shows.
                preferences.putBoolean("isPopup", true);
                startActivity(new Intent(this, VideoActivity.class));
				finish();
            }
        }
		setContentView(R.layout.activity_main);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		final DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// The toggle links the toolbar's navigation icon to the drawer; syncState makes the icon
		// match the drawer's current open or closed state.
		final ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(
				this, drawerLayout, toolbar,
				R.string.navigation_drawer_open,
				R.string.navigation_drawer_close);
		drawerLayout.setDrawerListener(drawerToggle);
		drawerToggle.syncState();

		final FragmentDrawer drawerFragment = (FragmentDrawer) getSupportFragmentManager()
				.findFragmentById(R.id.fragment_navigation_drawer);
		// Hands the drawer layout and toolbar to the drawer fragment and registers this activity,
		// so item taps arrive in onItemClick.
		drawerFragment.setUp(R.id.fragment_navigation_drawer,
				(DrawerLayout) findViewById(R.id.drawer_layout), toolbar);
		drawerFragment.setItemClickListener(this);

		final TextView tvVersion = (TextView) findViewById(R.id.tvVersion);
		// Shows this app's own version name; on NameNotFoundException the trace is printed and the
		// text view keeps its layout value.
		try {
			final PackageInfo pInfo  = getPackageManager().getPackageInfo(getPackageName(), 0);

			tvVersion.setText(pInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		LinearLayout btnOpenWhatsapp = (LinearLayout) findViewById(R.id.btnOpenWhatsapp);
		LinearLayout btnHibernate = (LinearLayout) findViewById(R.id.btnHibernate);
		LinearLayout btnQuotes = (LinearLayout) findViewById(R.id.btnQuotes);
		LinearLayout btnLock = (LinearLayout) findViewById(R.id.btnLock);
		LinearLayout btnGroupLock = (LinearLayout) findViewById(R.id.btnGroupLock);
		LinearLayout btnStoriesSaver = (LinearLayout) findViewById(R.id.btnStoriesSaver);
		LinearLayout btnDualWhatsapp = (LinearLayout) findViewById(R.id.btnDualWhatsapp);
		LinearLayout btnOfflineWhatsApp = (LinearLayout) findViewById(R.id.btnOfflineWhatsApp);
		LinearLayout btnWhatsappMsg = (LinearLayout) findViewById(R.id.btnWhatsappMsg);
		coordinatorLayout=(CoordinatorLayout)findViewById(R.id.coordinatorLayout);
		// All nine tiles share this activity as listener, so each needs a matching case in onClick
		// or its tap does nothing.
		btnOpenWhatsapp.setOnClickListener(this);
		btnHibernate.setOnClickListener(this);
		btnQuotes.setOnClickListener(this);
		btnLock.setOnClickListener(this);
		btnGroupLock.setOnClickListener(this);
		btnStoriesSaver.setOnClickListener(this);
		btnDualWhatsapp.setOnClickListener(this);
		btnOfflineWhatsApp.setOnClickListener(this);
		btnWhatsappMsg.setOnClickListener(this);

	}

	@Override
	public void onItemClick(final View view, final int position) {
		displayView(position);
	}

	/**
	 * display the view of selected state
	 *
	 * @param position the position to display in list
	 */
	private void displayView(final int position) {
		String title = getString(R.string.app_name);
		boolean isClicked = false;
		// Position 0 opens this app's store page and 1 opens WalkupScreenActivity with "tuto" set.
		// Position 2 composes a feedback email and 3 shares a text; any other position does
		// nothing. Each case logs its analytics event first.
		switch (position) {
			case 0:
				try{
					MyApplication.getInstance().trackEventWithLabel(getString(R.string.event_mainscreen_title),getString(R.string.event_rate_lable),getString(R.string.event_rate_lable));
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));

				}catch (Exception e){
					Toast.makeText(this, "No app store found", Toast.LENGTH_SHORT).show();
				}
				title =  getString(R.string.nav_rateUs);
				break;

			case 1:
				MyApplication.getInstance().trackEventWithLabel(getString(R.string.event_mainscreen_title),getString(R.string.event_info_lable),getString(R.string.event_info_lable));
				title = getString(R.string.nav_information);
				startActivity(new Intent(this, WalkupScreenActivity.class).putExtra("tuto",true));
				break;
			case 2:
				try{
					MyApplication.getInstance().trackEventWithLabel(getString(R.string.event_mainscreen_title),getString(R.string.event_contact_lable),getString(R.string.event_contact_lable));
					// ACTION_SENDTO with a mailto URI limits the handlers to email apps. The
					// address comes from the email string resource, and the body is sent empty.
					// Exceptions in this case are swallowed without notice.
					final Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto",
							getString(R.string.email), null));
					emailIntent.putExtra(Intent.EXTRA_SUBJECT,"Feedback : "+ getString(R.string.app_name));

					String deviceinfo = "";

					emailIntent.putExtra(Intent.EXTRA_TEXT, deviceinfo);
					startActivity(Intent.createChooser(emailIntent, "Send email..."));
				}catch (Exception e){}
				title = getString(R.string.nav_contactUs);

				break;
			case 3:
				try {
					MyApplication.getInstance().trackEventWithLabel(getString(R.string.event_mainscreen_title),getString(R.string.event_share_lable),getString(R.string.event_share_lable));
					// The share text is share_txt, a blank line, then share_url with the package
					// name appended directly, so the package name completes whatever share_url
					// ends with.
					final StringBuilder sb = new StringBuilder();
					sb.append(getString(R.string.share_txt));
					sb.append(" \n\n");
					sb.append(getString(R.string.share_url));
					sb.append(getPackageName());

					final Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_TEXT, sb.toString());
					startActivity(Intent.createChooser(intent, getResources()
							.getString(R.string.share_using)));
				} catch (Exception e) {

				}
				title = getString(R.string.nav_share);
				break;

			default:
				break;
		}

		if (isClicked) {
			getSupportFragmentManager().beginTransaction().commit();
			// set the toolbar title
			toolbar.setTitle(title);
		}

	}
	public void openOverlayPermission() {
		// Opens the system overlay-permission screen for this package, started for a result with
		// request code 7891.
		Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
		startActivityForResult(intent, 7891);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Only the settings item is handled here, opening SettingActivity; other items go to the
	 * superclass and its result is returned.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean isOptionItemSelected = false;
		switch (item.getItemId()) {
			case R.id.settings:
				isOptionItemSelected = true;
				startActivity(new Intent(this, SettingActivity.class));
				break;
			default:
				isOptionItemSelected = super.onOptionsItemSelected(item);
				break;
		}
		return isOptionItemSelected;
	}

	@Override protected void onResume() {
		super.onResume();
		// Clears "force_stop" every time the screen comes back to the foreground;
		// ManageSpaceActivity resets the same flag.
		preferences.putBoolean("force_stop", false);
		if (permissionHelper.isAccessibilityServiceEnabled(WAS.class)) {
		}
		// Runs on every resume, so it also runs after any settings screen opened from here is
		// left.
		permissionHelper.refresh();


	}
}
