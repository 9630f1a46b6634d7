package com.tools.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.tools.analytics.MyApplication;
import com.tools.animation.RippleAnimation;
import com.tools.util.PreferenceStore;
import com.tools.wa.R;

/**
 * Short-lived service that covers the screen with an overlay running a ripple animation, then
 * stops itself after five seconds. "force_stop" is reset to false on both ways out: the timer
 * ending and onDestroy.
 */
public class ServiceReminder extends Service {

   View overlayView;
   boolean isDoubleTap = false;
   private WindowManager windowManager;
   private CountDownTimer hibernateTimer;
   long lastTapTime;
   private PreferenceStore prefs;

   @Override public IBinder onBind(Intent intent) {
      return null;
   }

   @Override public void onCreate() {
      super.onCreate();
      prefs = new PreferenceStore(this);

      // Runs 5000 ms in total with 1000 ms ticks. onTick is empty, so only onFinish has any
      // effect.
      hibernateTimer = new CountDownTimer(5000, 1000) {
         @Override public void onTick(long l) {

         }

         @Override public void onFinish() {
            // onDestroy writes the same value again, so the flag ends up false however the service
            // is stopped.
            prefs.putBoolean("force_stop", false);
            stopSelf();
         }
      };
      hibernateTimer.start();

      // Track the hibernate event
      MyApplication.getInstance()
          .trackEventWithLabel(getString(R.string.event_hibernate_title), getString(R.string.event_hibernate_lable),
              getString(R.string.event_hibernate_lable));

      windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
      // MATCH_PARENT both ways makes the overlay cover the whole screen. FLAG_NOT_FOCUSABLE leaves
      // key input with the window underneath.
      final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
          WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
          WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
          WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
              | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
              | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, PixelFormat.TRANSLUCENT);

      LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      overlayView = inflater.inflate(R.layout.loading_screen, null);
      RippleAnimation rippleAnimation = (RippleAnimation) overlayView.findViewById(R.id.rippleAnimation);
      if (!rippleAnimation.isRippleAnimationRunning()) {
         rippleAnimation.startRippleAnimation();
      }
      // The overlay is attached before its touch listener is set.
      windowManager.addView(overlayView, layoutParams);

      try {
         // Lets the overlay be dragged and records double taps
         overlayView.setOnTouchListener(new View.OnTouchListener() {
            // This is the same params object given to addView, so changing x and y here moves the
            // attached overlay.
            WindowManager.LayoutParams params = layoutParams;
            int startX, startY;
            float touchStartRawX, touchStartRawY;

            @Override public boolean onTouch(View view, MotionEvent event) {

               switch (event.getAction()) {
                  case MotionEvent.ACTION_DOWN:
                     long currentTime = System.currentTimeMillis();

                     // Two presses within 300 ms count as a double tap. For example, presses at
                     // 1000 and 1250 ms give true; presses at 1000 and 1301 ms give false.
                     if (currentTime - lastTapTime <= 300) {
                        isDoubleTap = true;
                     } else {
                        isDoubleTap = false;
                     }
                     lastTapTime = currentTime;

                     // The window origin and the raw finger position are captured at press time.
                     // Each move then becomes an offset from the press, not a sum of per-event
                     // deltas.
                     startX = params.x;
                     startY = params.y;
                     touchStartRawX = event.getRawX();
                     touchStartRawY = event.getRawY();
                     break;

                  case MotionEvent.ACTION_MOVE:
                     try {
                        // Example: start x 0, pressed at raw x 100, finger now at raw x 140, so x
                        // becomes 40.
                        params.x = startX + (int) (event.getRawX() - touchStartRawX);
                        params.y = startY + (int) (event.getRawY() - touchStartRawY);
                        ServiceReminder.this.windowManager.updateViewLayout(overlayView, params);
                     } catch (Exception e) {

                     }
                     break;
                  default:
                     break;
               }
               // Returning false leaves the event to the view's own handling.
               return false;
            }
         });
      } catch (Exception e) {
      }
   }

   @Override public void onDestroy() {
      super.onDestroy();

      try {
         // The null check and reset mean the overlay is removed only once. Removal errors are
         // swallowed, so the flag reset and timer cancel below still run.
         if (overlayView != null) {
            ((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(overlayView);
            overlayView = null;
         }
      } catch (Exception e) {
      }
      prefs.putBoolean("force_stop", false);
      // Cancelling stops a pending onFinish from calling stopSelf after the service has been
      // destroyed.
      if (hibernateTimer != null) {
         hibernateTimer.cancel();
      }
   }
}
