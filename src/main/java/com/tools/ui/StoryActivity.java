/*
 * onCreate sets up a three-column grid and a save button, then asks ActionGate for access. When
 * access is granted at once, or the permission result comes back granted, showStories loads the
 * folder. loadStories either returns a non-empty list or throws StoryException, and showStories
 * switches between the grid and the message text to match. The save button sends whatever list the
 * last successful load left in stories.
 */
package com.tools.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tools.adapter.StoryImageAdapter;
import com.tools.model.StoryModel;
import com.tools.receiver.StoryException;
import com.tools.util.ActionGate;
import com.tools.wa.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Grid of the stories WhatsApp keeps in its hidden .Statuses folder, newest first. The save button
 * hands the list to RecentStoriesActivity.
 */
public class StoryActivity extends AppCompatActivity {
	private RecyclerView recyclerView;
	private TextView noDataText;
	/**
	 * Starts empty so the save button has a list to serialize before any load succeeds.
	 */
	private List<StoryModel> stories = new ArrayList<>();

	@Override
	public boolean onSupportNavigateUp() {
		onBackPressed();
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_story);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(R.string.stories_title);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		recyclerView = (RecyclerView) findViewById(R.id.rvList);
		noDataText = (TextView) findViewById(R.id.tvNoData);
		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(new GridLayoutManager(this, 3));

		Button saveAllButton = (Button) findViewById(R.id.saveAll);
		saveAllButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The list travels as Gson JSON of the StoryModel fields in the "image" extra.
				startActivity(new Intent(StoryActivity.this, RecentStoriesActivity.class)
						.putExtra("image", new Gson().toJson(stories)));
			}
		});

		ActionGate.check(this, new ActionGate.Callback() {
			@Override
			public void onGranted() {
				showStories();
			}

			@Override
			public void onDenied() {
			}
		});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The list is loaded once the storage permission asked for in onCreate is granted.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			showStories();
		}
	}

	void showStories() {
		try {
			// Assigned only when loading succeeds, so after a failure the save button still sends
			// the previous list.
			stories = loadStories();
			noDataText.setVisibility(View.GONE);
			recyclerView.setVisibility(View.VISIBLE);
			recyclerView.setAdapter(new StoryImageAdapter(this, stories));
		} catch (StoryException e) {
			noDataText.setText(e.getMessage());
			noDataText.setVisibility(View.VISIBLE);
			recyclerView.setVisibility(View.GONE);
		}
	}

	/**
	 * Reads the stories folder, newest first, leaving out .nomedia. Throws when the folder is
	 * missing or holds no story.
	 */
	List<StoryModel> loadStories() throws StoryException {
		// A fixed path under the external storage root; a layout without this folder ends in the
		// no-folder error.
		File folder = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
		File[] files = folder.listFiles();
		// listFiles returns null when the folder is missing or cannot be read, which becomes error
		// code 1.
		if (files == null) {
			throw new StoryException(1, getString(R.string.error_no_story_folder));
		}
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File first, File second) {
				// Arguments are reversed for descending order: a file modified at 200 sorts before
				// one modified at 100.
				return Long.compare(second.lastModified(), first.lastModified());
			}
		});
		List<StoryModel> list = new ArrayList<>();
		for (File file : files) {
			String name = file.getName();
			if (name.equals(".nomedia")) {
				continue;
			}
			int dot = name.lastIndexOf('.');
			// The type is the text after the last dot: "a.b.jpg" gives "jpg", and a name with no
			// dot gives "".
			String type = dot < 0 ? "" : name.substring(dot + 1);
			list.add(new StoryModel(name, file.getAbsolutePath(), type));
		}
		// A folder holding only .nomedia counts as empty and gives error code 2.
		if (list.isEmpty()) {
			throw new StoryException(2, getString(R.string.error_no_stories));
		}
		return list;
	}
}
