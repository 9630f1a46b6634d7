package com.tools.tutorial;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.VideoView;

import com.tools.service.WAS;
import com.tools.util.AdHelper;
import com.tools.util.PreferenceStore;
import com.tools.ui.MainActivity;
import com.tools.wa.R;

/**
 * Tutorial screen that loops a video until WAS is running, then moves on to the walk-up screen or
 * to MainActivity.
 */
public class VideoActivity extends AppCompatActivity {

   private VideoView videoView;
   private TextView enableServiceText;
   private PreferenceStore prefs;
   private TextView skipButton;
   AdHelper helper;

   @Override protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_video);
      helper = new AdHelper(this);
      prefs = new PreferenceStore(this);
      videoView = (VideoView) findViewById(R.id.videoView);
      enableServiceText = (TextView) findViewById(R.id.tvEnbleService);
      skipButton = (TextView) findViewById(R.id.btnSkip);
      enableServiceText.setOnClickListener(new View.OnClickListener() {
         @Override public void onClick(View view) {
            helper.openAccessibilitySettings();
         }
      });

      skipButton.setOnClickListener(new View.OnClickListener() {
         @Override public void onClick(View view) {
            // On the first run, before "tutorial" is set, default lock counts and the popup and
            // password flags are seeded and the walk-up screen opens. Later runs go straight to
            // MainActivity with "fromSkip". onResume uses the same branch.
            if (!prefs.getBoolean("tutorial")) {
               prefs.putInt("numberOfLock", 2);
               prefs.putInt("numberOfGroupLock", 1);
               prefs.putBoolean("isPopup", true);
               prefs.putBoolean("isPassword", true);
               prefs.putBoolean("isPasswordGroup", true);
               startActivity(new Intent(VideoActivity.this, WalkupScreenActivity.class));
               finish();
            } else {
               startActivity(
                   new Intent(VideoActivity.this, MainActivity.class).putExtra("fromSkip", true));
               finish();
            }
         }
      });

      Window window = this.getWindow();
      // The translucent status flag is cleared and system bar drawing enabled so the status bar
      // colour below takes effect. setStatusBarColor exists only from API 21.
      window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      if (android.os.Build.VERSION.SDK_INT >= 21) {
         window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
      }
   }

   @Override protected void onPause() {
      super.onPause();
      // Pauses only while the video is playing.
      if (videoView != null && videoView.isPlaying()) {
         videoView.pause();
      }
   }

   @Override protected void onResume() {
      super.onResume();

      // This check runs on every resume, so coming back from accessibility settings with the
      // service enabled moves on without a tap.
      if (!helper.isAccessibilityServiceEnabled(WAS.class)) {
         String uriPath = "android.resource://" + getPackageName() + "/" + R.raw.tutorial;
         Uri uri = Uri.parse(uriPath);
         videoView.setVideoURI(uri);
         videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            // Restarting the player on completion makes the video loop.
            @Override public void onCompletion(MediaPlayer mediaPlayer) {
               mediaPlayer.start();
            }
         });

         videoView.start();
      } else {
         if (!prefs.getBoolean("tutorial")) {
            prefs.putInt("numberOfLock", 2);
            prefs.putInt("numberOfGroupLock", 1);
            prefs.putBoolean("isPopup", true);
            prefs.putBoolean("isPassword", true);
            prefs.putBoolean("isPasswordGroup", true);
            startActivity(new Intent(VideoActivity.this, WalkupScreenActivity.class));
            finish();
         } else {
            startActivity(new Intent(VideoActivity.this, MainActivity.class).putExtra("fromSkip", true));
            finish();
         }
      }
   }
}
