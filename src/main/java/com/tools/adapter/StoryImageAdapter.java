/*
 * Shows stories in a RecyclerView as round thumbnails. "mp4" stories show a play-button picture
 * with the play overlay icon visible, and other stories load the image file at the story's path
 * with the overlay hidden. Tapping a row serializes the bound story to JSON with Gson and opens
 * FullImageActivity with it under the "story" extra.
 */
package com.tools.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.tools.model.StoryModel;
import com.tools.ui.FullImageActivity;
import com.tools.wa.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.List;

/**
 * Story Image adapter
 */

public class StoryImageAdapter extends RecyclerView.Adapter<StoryImageAdapter.StoryImageViewHolder> {
    Context context;
    private List<StoryModel> stories;

    public StoryImageAdapter(Context context, List<StoryModel> stories) {
        this.context = context;
        this.stories = stories;
    }

    @Override
    public int getItemCount() {
        return stories.size();
    }

    @Override
    public StoryImageViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return inflateViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(StoryImageViewHolder viewHolder, int position) {
        bindItem(viewHolder, position);
    }

    public void bindItem(StoryImageViewHolder holder, int position) {
        StoryModel story = stories.get(position);
        holder.position = position;
        holder.story = story;
        // The comparison ignores case, so "MP4" takes this branch too. The thumbnail is then the
        // play-button drawable itself, center-cropped to fit.
        if (story.getType().equalsIgnoreCase("mp4")) {
            holder.playIcon.setVisibility(View.VISIBLE);
            Picasso.with(context)
                    .load(R.drawable.play_button)
                    .placeholder(R.drawable.ic_loader)
                    .centerCrop()
                    .fit()
                    .error(R.drawable.ic_loader)
                    .into(holder.profileImage);

        } else {
            // Hidden explicitly because a recycled holder may still show the overlay left from an
            // earlier video row.
            holder.playIcon.setVisibility(View.GONE);

            // The path is loaded as a local file. If it is missing or cannot be read, error()
            // shows the loader drawable instead.
            Picasso.with(context)
                    .load(new File(story.getImage()))
                    .placeholder(R.drawable.ic_loader)
                    .error(R.drawable.ic_loader)
                    .into(holder.profileImage);
        }
    }

    public StoryImageViewHolder inflateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.row_story_image, viewGroup, false);
        return new StoryImageViewHolder(v);
    }

    public class StoryImageViewHolder extends RecyclerView.ViewHolder {
        CircleImageView profileImage;
        ImageView playIcon;
        int position;
        StoryModel story;
        public StoryImageViewHolder(View view) {

            super(view);
            profileImage = (CircleImageView) view.findViewById(R.id.ivUserProfile);
            playIcon = (ImageView) view.findViewById(R.id.ivPlay);

            // The handler uses the holder's story field, which each bind updates, so a recycled
            // row opens the story it currently shows.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, FullImageActivity.class);
                    intent.putExtra("story", new Gson().toJson(story));
                    context.startActivity(intent);
                }
            });

        }
    }
}
