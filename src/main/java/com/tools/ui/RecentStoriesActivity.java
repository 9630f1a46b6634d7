/*
 * Hosts two tabs in a ViewPager: image stories at index 0 and video stories at index 1, held by
 * the TabPagerAdapter built in setupViewPager. Both tabs share the toolbar's select-all and
 * save-all buttons, so onClick routes each tap by the pager's current index. onPageSelected lets
 * the newly shown fragment refresh the select icon. onCreate also parses a JSON list of StoryModel
 * from the "image" extra into stories, and calls ActionGate.check with this activity 700 ms later.
 */
package com.tools.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tools.util.ActionGate;
import com.tools.util.Logger;
import com.tools.story.ImageStoriesFragment;
import com.tools.story.VideoStoriesFragment;
import com.tools.model.StoryModel;
import com.tools.wa.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

public class RecentStoriesActivity extends AppCompatActivity implements View.OnClickListener {
	private ViewPager viewPager;
	private Toolbar toolbar;
	private TabLayout tabLayout;
	public List<StoryModel> stories = new ArrayList<>();
	private ImageStoriesFragment imageFragment;
	private VideoStoriesFragment videoFragment;
	public ImageView selectAllButton,saveAllButton;

	/**
	 * Fragment order matters: the index checks in onPageSelected and onClick assume image first
	 * and video second.
	 */
	private void setupViewPager(ViewPager viewPager) {
		imageFragment = new ImageStoriesFragment();
		videoFragment = new VideoStoriesFragment();
		TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
		adapter.addFragment(imageFragment, "Image");
		adapter.addFragment(videoFragment, "Video");
		viewPager.setAdapter(adapter);

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				if (position == 0) {
					// Refreshes the shared select icon from the fragment that just became visible,
					// keeping it in step with that tab's selection.
					imageFragment.updateSelectIcon();
				} else {
					videoFragment.updateSelectIcon();
				}
			}
		});
	}

	/**
	 * Keeps fragments and their tab titles in two lists that addFragment grows together, so index
	 * i in one always matches index i in the other.
	 */
	class TabPagerAdapter extends FragmentPagerAdapter {
		private final List<Fragment> fragments = new ArrayList<>();
		private final List<String> titles = new ArrayList<>();

		public TabPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		public void addFragment(Fragment fragment, String title) {
			fragments.add(fragment);
			titles.add(title);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles.get(position);
		}
	}

	/**
	 * Copies sourceFile to destFile in one channel transfer of the source's full size, overwriting
	 * destFile's contents. A missing source throws FileNotFoundException with its path before
	 * anything is opened. Both channels are closed in finally, including when opening the
	 * destination fails.
	 */
	public void copyFile(File sourceFile, File destFile) throws IOException {
		if (sourceFile.exists()) {
			FileChannel src = new FileInputStream(sourceFile).getChannel();
			FileChannel dst = null;
			try {
				dst = new FileOutputStream(destFile).getChannel();
				if (dst != null && src != null) {
					dst.transferFrom(src, 0, src.size());
				}
			} finally {
				if (src != null) {
					src.close();
				}
				if (dst != null) {
					dst.close();
				}
			}
		} else {
			throw new FileNotFoundException(sourceFile.getPath());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.saveAll:
				Logger.log("+-+++--", "selectAll " + viewPager.getCurrentItem());
				if (viewPager.getCurrentItem() == 0) {
					imageFragment.saveSelected();
				} else {
					videoFragment.saveSelected();
				}
				break;
			case R.id.selectAll:
				Logger.log("+-+++--", "selectAll " + viewPager.getCurrentItem());
				if (viewPager.getCurrentItem() == 0) {
					imageFragment.toggleSelectAll();
				} else {
					videoFragment.toggleSelectAll();
				}
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recent_stories);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
		selectAllButton = (ImageView) findViewById(R.id.selectAll);
		saveAllButton = (ImageView) findViewById(R.id.saveAll);
		selectAllButton.setOnClickListener(this);
		saveAllButton.setOnClickListener(this);
		setSupportActionBar(toolbar);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("Recent Stories");

		viewPager = (ViewPager) findViewById(R.id.viewpager);
		setupViewPager(viewPager);

		tabLayout = (TabLayout) findViewById(R.id.tabs);
		tabLayout.setupWithViewPager(viewPager);

		// Gson returns null for a null string, so with no "image" extra stories becomes null
		// rather than an empty list.
		String image = getIntent().getStringExtra("image");
		Gson gson = new Gson();
		stories = gson.fromJson(image, new TypeToken<List<StoryModel>>() {
		}.getType());
		tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#FFFFFF"));
		// The Handler is bound to the main looper, so ActionGate.check runs on the UI thread 700
		// ms after posting.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				ActionGate.check(RecentStoriesActivity.this);
			}
		}, 700);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isOptionItemSelected = false;
		switch (item.getItemId()) {
			// The toolbar's up arrow, enabled in onCreate, is treated as a back press.
			case android.R.id.home:
				onBackPressed();
				isOptionItemSelected = true;
				break;
			default:
				isOptionItemSelected = super.onOptionsItemSelected(item);
				break;
		}
		return isOptionItemSelected;
	}
}
