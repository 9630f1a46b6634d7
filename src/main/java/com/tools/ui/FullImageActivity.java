/*
 * Decodes the StoryModel sent as JSON in the "story" extra and shows it in one of two views from
 * the layout; the image field is used as the file path in both cases.
 */
package com.tools.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.tools.model.StoryModel;
import com.tools.wa.R;

import java.io.File;

/**
 * Shows one story from the "story" extra: the image file, or the video played when the type is mp4.
 */
public class FullImageActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_full_image);

		// The extra must be present: Gson returns null for a null string, and story is
		// dereferenced straight away.
		StoryModel story = new Gson().fromJson(getIntent().getStringExtra("story"), StoryModel.class);
		ImageView imageView = (ImageView) findViewById(R.id.ivImage);
		VideoView videoView = (VideoView) findViewById(R.id.videoView);
		// Only "mp4" counts as video, compared ignoring case; any other type, an empty one
		// included, goes to Picasso as an image.
		if (story.getType().equalsIgnoreCase("mp4")) {
			imageView.setVisibility(View.GONE);
			videoView.setVisibility(View.VISIBLE);
			videoView.setVideoPath(story.getImage());
			videoView.start();
		} else {
			Picasso.with(this).load(new File(story.getImage())).into(imageView);
		}
	}
}
