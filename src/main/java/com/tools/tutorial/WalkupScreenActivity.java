package com.tools.tutorial;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tools.adapter.WalkUpPagerAdapter;
import com.tools.model.WalkUpModel;
import com.tools.util.PreferenceStore;
import com.tools.ui.AutoStartActivity;
import com.tools.ui.MainActivity;
import com.tools.wa.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Onboarding pager of eight feature cards with a dot indicator. NEXT moves forward; on the last
 * card, or on Skip, "tutorial" is stored and the user is routed on.
 */
public class WalkupScreenActivity extends AppCompatActivity {

   private TextView skipButton;
   private LinearLayout dotsContainer;
   private TextView nextButton;
   private int pageCount;
   private ImageView[] dots;
   private ViewPager viewPager;
   private boolean fromTutorial;
   private WalkUpPagerAdapter adapter;
   PreferenceStore prefs;
   private List<WalkUpModel> walkUpModels =
       new ArrayList<>();

   @Override protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_walkup_screen);
      if (android.os.Build.VERSION.SDK_INT >= 21) {
         WalkupScreenActivity.this.getWindow()
             .addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      }
      prefs = new PreferenceStore(this);
      nextButton = (TextView) findViewById(R.id.tvNext);
      skipButton = (TextView) findViewById(R.id.tvSkip);
      viewPager = (ViewPager) findViewById(R.id.imgview_pager);
      dotsContainer = (LinearLayout) findViewById(R.id.viewPagerCountDots);

      // Turning off clipping to padding lets the 99 px side padding show parts of the neighbouring
      // cards, and the 60 px page margin separates them. The offscreen limit keeps three pages
      // built on each side.
      viewPager.setClipToPadding(false);
      viewPager.setPageMargin(60);
      viewPager.setPadding(99, 75, 99, 15);
      viewPager.setOffscreenPageLimit(3);
      // "tuto" true means the screen was reopened from inside the app. In that case finishTutorial
      // only stores the flag, and neither starts anything nor finishes.
      fromTutorial = getIntent().getBooleanExtra("tuto", false);

      walkUpModels.add(new WalkUpModel(
          "WhatsApp Hibernate",
          "Stopping message of WhatsApp though internet is available in the phone",
          R.drawable.hibernate));
      walkUpModels.add(new WalkUpModel("Offline Chatting",
          "Without online you can chatting with Friends or Family", R.drawable.offline));
      walkUpModels.add(new WalkUpModel("WhatsApp Chat Lock",
          "Secure your contact\nprivate chat 360 degree", R.drawable.personal_chat));
      walkUpModels.add(new WalkUpModel("WhatsApp Group Lock",
          "Secure your group\nLike Love, Adult, Secret Group", R.drawable.group_chat));
      walkUpModels.add(new WalkUpModel("WhatsApp Stories Saver",
          "Save and Download for WhatsApp stories/status video or images", R.drawable.stories));
      walkUpModels.add(new WalkUpModel("WhatsApp Status Copy",
          "Easy to copy whatsApp status and direct call to user", R.drawable.whatsapp));
      walkUpModels.add(new WalkUpModel("Latest status collection",
          "50000+ new status and quotes collection", R.drawable.status));
      walkUpModels.add(new WalkUpModel("WhatsApp Tablet",
          "Use WhatsApp on tablet or Dual WhatsApp on mobile", R.drawable.status));

      adapter = new WalkUpPagerAdapter(this, walkUpModels);
      viewPager.setAdapter(adapter);

      setupDots();

      nextButton.setOnClickListener(new View.OnClickListener() {
         @Override public void onClick(View view) {
            goToNextPage();
         }
      });

      skipButton.setOnClickListener(new View.OnClickListener() {
         @Override public void onClick(View view) {
            finishTutorial();
         }
      });

      viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
         @Override public void onPageScrollStateChanged(int state) {

         }

         @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

         }

         @Override public void onPageSelected(int position) {
            // DONE shows only on the last card; with eight models that is position 7.
            if (position == walkUpModels.size() - 1) {
               nextButton.setText("DONE");
            } else {
               nextButton.setText("NEXT");
            }

            // Every dot is reset before the selected one is marked, so exactly one dot is
            // highlighted.
            for (int i = 0; i < pageCount; i++) {
               dots[i].setImageDrawable(
                   getResources().getDrawable(R.drawable.nonselecteditem_dot));
            }

            // position indexes dots, which is sized from the adapter count, so the adapter count
            // must match walkUpModels.
            dots[position].setImageDrawable(getResources().getDrawable(R.drawable.selecteditem_dot));
         }
      });
   }

   private void goToNextPage() {

      int currentPage = viewPager.getCurrentItem();

      // On the last page the button finishes the tutorial instead of advancing.
      if (currentPage == walkUpModels.size() - 1) {
         finishTutorial();
      } else {
         viewPager.setCurrentItem(currentPage + 1, true);
      }
   }

   private void setupDots() {

      // Needs at least one page, because dots[0] is marked selected below.
      pageCount = adapter.getCount();

      dots = new ImageView[pageCount];

      for (int i = 0; i < pageCount; i++) {
         dots[i] = new ImageView(this);

         dots[i].setImageDrawable(getResources().getDrawable(R.drawable.nonselecteditem_dot));

         LinearLayout.LayoutParams lp =
             new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                 LinearLayout.LayoutParams.WRAP_CONTENT);
         // setMargins takes pixels, so each dot gets 4 px on the left and right.
         lp.setMargins(4, 0, 4, 0);

         dotsContainer.addView(dots[i], lp);
      }

      dots[0].setImageDrawable(getResources().getDrawable(R.drawable.selecteditem_dot));
   }

   public void finishTutorial() {
      // Stored before routing, so VideoActivity sends later launches straight to MainActivity.
      new PreferenceStore(this).putBoolean("tutorial", true);
      if (!fromTutorial) {
         // Only these manufacturers are sent to AutoStartActivity, and only until
         // "auto_start_page" is set. The comparison ignores case, and every other device goes to
         // MainActivity.
         if (Build.MANUFACTURER.equalsIgnoreCase("xiaomi")
             || Build.MANUFACTURER.equalsIgnoreCase("huawei")
             || Build.MANUFACTURER.equalsIgnoreCase("oppo")
             || Build.MANUFACTURER.equalsIgnoreCase("vivo")
             || Build.MANUFACTURER.equalsIgnoreCase("OnePlus")) {
            if (!prefs.getBoolean("auto_start_page")) {
               startActivity(new Intent(WalkupScreenActivity.this, AutoStartActivity.class).putExtra(
                   "fromSkip", true));
               finish();
            } else {
               startActivity(
                   new Intent(WalkupScreenActivity.this, MainActivity.class).putExtra("fromSkip",
                       true));
               finish();
            }
         } else {
            startActivity(
                new Intent(WalkupScreenActivity.this, MainActivity.class).putExtra("fromSkip", true));
            finish();
         }
      }
   }
}
