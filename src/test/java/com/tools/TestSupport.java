/*
 * Static helpers shared by the test classes. They reset singletons by reflection, open a
 * PreferenceStore on the current application, write the accessibility setting as enabled, and
 * register a WhatsApp launcher with the shadow package manager. They also start activities from
 * intents, and launch follows the same hand-offs a user would see from the launcher until a screen
 * stays open.
 */
package com.tools;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;

import com.squareup.picasso.Picasso;
import com.tools.analytics.AnalyticsTrackers;
import com.tools.util.PreferenceStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;

/**
 * Shared test setup: Robolectric keeps statics between tests while it creates the application
 * anew, so the singletons are reset here; and the app's start as Android joins it.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** Clears the statics that a new application must find empty. Call before the app starts. */
    public static void resetStatics() throws Exception {
        // Both fields are private statics, so they are set by name through reflection; if a field
        // is renamed, getDeclaredField throws NoSuchFieldException.
        setStatic(AnalyticsTrackers.class, "instance", null);
        setStatic(Picasso.class, "singleton", null);
    }

    public static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        // setAccessible lets a private field be written; a static final field would still refuse
        // the set.
        field.setAccessible(true);
        field.set(null, value);
    }

    public static PreferenceStore prefs() {
        // A new wrapper on each call still reads and writes the application's one default
        // preference file.
        return new PreferenceStore(RuntimeEnvironment.getApplication());
    }

    public static void enableService() {
        // The value is a flattened component name of the form
        // AdHelper.isAccessibilityServiceEnabled splits and compares, so the app sees WAS as on.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, "com.tools.wa/com.tools.service.WAS");
    }

    /** Installs a WhatsApp with a launcher activity and returns that activity. */
    public static ComponentName installWhatsApp() {
        ComponentName home = new ComponentName("com.whatsapp", "com.whatsapp.Main");
        ShadowPackageManager packageManager = Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Registering the activity alone does not make getLaunchIntentForPackage find it; that
        // lookup resolves the MAIN/LAUNCHER filter added next.
        packageManager.addActivityIfNotPresent(home);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(home, filter);
        return home;
    }

    /** Starts the manifest's launcher activity and follows the activities it hands on to while it finishes. */
    public static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = start(intent);
        // Each finishing screen must have started its successor; if one finishes without starting
        // anything, start receives null and fails with a NullPointerException.
        while (activity.isFinishing()) {
            activity = start(Shadows.shadowOf(activity).getNextStartedActivity());
        }
        return activity;
    }

    public static Activity start(Intent intent) throws Exception {
        // The intent must name its component; an implicit intent has none and fails here.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start, postCreate and resume and makes the activity visible, so its
        // views are laid out when it returns.
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
