package com.tools.service;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;

import com.tools.accessibility.WindowEventHandler;
import com.tools.util.AdHelper;
import com.tools.util.PreferenceStore;
import com.tools.wa.R;

import java.util.ArrayList;

/**
 * Accessibility service that hands every event to a new WindowEventHandler, together with the
 * shared prefs, helper and allowedPackages.
 */
public class WAS extends AccessibilityService {

   private static final String TAG = WAS.class.getSimpleName();
   public static boolean isConnected = false;
   public static boolean isRunning = false;
   public static String STATUS_TEXT_KEY = "status_text";
   public static String NUMBER_TEXT_KEY = "number_text";

   PreferenceStore prefs;
   AdHelper helper;
   private ArrayList<String> allowedPackages = new ArrayList<>();

   @Override public void onAccessibilityEvent(AccessibilityEvent event) {
      // Until onServiceConnected runs, prefs and helper are null and allowedPackages is empty.
      new WindowEventHandler(event, getApplicationContext(), prefs, helper, allowedPackages, this);
   }

   @Override public void onInterrupt() {

   }

   /**
    * Fills the list from string resources each time the service connects. Entries are appended
    * without clearing first, so a second connect adds duplicates.
    */
   @Override public void onServiceConnected() {
      prefs = new PreferenceStore(this);
      helper = new AdHelper(this);
      allowedPackages.add(getString(R.string.whatsapp_pck));
      allowedPackages.add(getString(R.string._id));
      allowedPackages.add(getString(R.string.status));
      allowedPackages.add(getString(R.string.status1));
      allowedPackages.add(getString(R.string.ContactInfo));
      allowedPackages.add(getString(R.string.Conversation));
      allowedPackages.add(getString(R.string.HomeActivity));
      allowedPackages.add(getString(R.string.ContactPicker));
      allowedPackages.add(getString(R.string.ViewProfilePhoto));
      allowedPackages.add(getString(R.string.MediaGallery));
      allowedPackages.add(getString(R.string.IdentityVerificationActivity));
      allowedPackages.add(getString(R.string.SettingsJidNotificationActivity));
      allowedPackages.add(getString(R.string.StarredMessagesActivity));
      allowedPackages.add(getString(R.string.widget));
      allowedPackages.add(getString(R.string.MediaView));
      allowedPackages.add(getString(R.string.setting_pck));
      allowedPackages.add(getString(R.string.left));
      allowedPackages.add(getString(R.string.right));
      allowedPackages.add(getString(R.string.button));
      allowedPackages.add(getString(R.string.force));
      allowedPackages.add(getString(R.string.uninstall));
   }
}
