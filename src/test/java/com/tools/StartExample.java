/*
 * A runnable example rather than an assertion. It launches the app through its manifest launcher
 * intent, with the accessibility service and tutorial flag optionally preset, and follows the
 * hand-offs. It then prints the class of the screen that stays and every visible non-empty text,
 * and renders the decor view into a PNG. Native graphics mode is what gives the drawn bitmap real
 * pixels.
 */
package com.tools;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tools.analytics.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;


/**
 * The app's start (README): opens the manifest's launcher activity, follows the screens it hands
 * on to, prints the texts of the one that shows and saves it as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = MyApplication.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        // Pass -Dstart.serviceEnabled=true to reach the main screen; without it, the start stops
        // at the tutorial video, as StartTest shows.
        if (Boolean.getBoolean("start.serviceEnabled")) {
            TestSupport.enableService();
            TestSupport.prefs().putBoolean("tutorial", true);
        }
        Activity activity = TestSupport.launch();
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getName());
        printTexts(root);
        // createBitmap rejects a width or height of zero, so this fails if the decor view was
        // never laid out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist, or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void printTexts(View view) {
        // A hidden or gone view prunes its whole subtree, so texts inside invisible containers are
        // not printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
