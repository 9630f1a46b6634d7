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
 * shared prefs, helper and watchedNames.
 */
public class WAS extends AccessibilityService {

   private static final String TAG = WAS.class.getSimpleName();
   public static boolean isConnected = false;
   public static boolean isRunning = false;
   public static String STATUS_TEXT_KEY = "status_text";
   public static String NUMBER_TEXT_KEY = "number_text";

   PreferenceStore prefs;
   AdHelper helper;
   private ArrayList<String> watchedNames = new ArrayList<>();

   @Override public void onAccessibilityEvent(AccessibilityEvent event) {
      // Until onServiceConnected runs, prefs and helper are null and watchedNames is empty.
      new WindowEventHandler(event, getApplicationContext(), prefs, helper, watchedNames, this);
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
      watchedNames.add(getString(R.string.whatsapp_pck));
      watchedNames.add(getString(R.string._id));
      watchedNames.add(getString(R.string.status));
      watchedNames.add(getString(R.string.status1));
      watchedNames.add(getString(R.string.ContactInfo));
      watchedNames.add(getString(R.string.Conversation));
      watchedNames.add(getString(R.string.HomeActivity));
      watchedNames.add(getString(R.string.ContactPicker));
      watchedNames.add(getString(R.string.ViewProfilePhoto));
      watchedNames.add(getString(R.string.MediaGallery));
      watchedNames.add(getString(R.string.IdentityVerificationActivity));
      watchedNames.add(getString(R.string.SettingsJidNotificationActivity));
      watchedNames.add(getString(R.string.StarredMessagesActivity));
      watchedNames.add(getString(R.string.widget));
      watchedNames.add(getString(R.string.MediaView));
      watchedNames.add(getString(R.string.setting_pck));
      watchedNames.add(getString(R.string.left));
      watchedNames.add(getString(R.string.right));
      watchedNames.add(getString(R.string.button));
      watchedNames.add(getString(R.string.force));
      watchedNames.add(getString(R.string.uninstall));
   }
}
