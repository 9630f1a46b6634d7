/*
 * Shows stories in a RecyclerView as thumbnails, each with a check icon, so several can be ticked
 * and any one opened full screen. Binding picks a play-button picture for "mp4" stories and loads
 * the image file at the story's path for the rest. It then draws a tick or an empty circle from
 * the story's checked flag. Tapping the check icon flips that flag in the shared list and redraws,
 * and tapping the row sends the story as JSON to FullImageActivity.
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

import java.io.File;
import java.util.List;

/**
 * Story Image adapter
 */

public class RecentImageAdapter extends RecyclerView.Adapter<RecentImageAdapter.RecentImageViewHolder> {
    Context context;
    private List<StoryModel> stories;

    public RecentImageAdapter(Context context, List<StoryModel> stories) {
        this.context = context;
        this.stories = stories;
    }

    @Override
    public int getItemCount() {
        return stories.size();
    }

    @Override
    public RecentImageViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return inflateViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecentImageViewHolder viewHolder, final int position) {
        bindItem(viewHolder, position);
    }

    public void bindItem(RecentImageViewHolder holder, final int position) {
        final StoryModel story = stories.get(position);
        holder.position = position;
        holder.story = story;
        // The type test ignores case, so "MP4" and "mp4" both show the play-button picture at
        // 200×200. Any other type loads the file at getImage(), center-cropped to fit the view.
        if (story.getType().equalsIgnoreCase("mp4")) {
            holder.imageView.setVisibility(View.VISIBLE);
            Picasso.with(context)
                    .load(R.drawable.play_button)
                    .placeholder(R.drawable.ic_loader)
                    .resize(200, 200)
                    .error(R.drawable.ic_loader)
                    .into(holder.imageView);
        } else
            Picasso.with(context)
                    .load(new File(story.getImage()))
                    .placeholder(R.drawable.ic_loader)
                    .error(R.drawable.ic_loader)
                    .centerCrop()
                    .fit()
                    .into(holder.imageView);

        // The icon reflects the story's checked flag: a tick when checked, an empty circle
        // otherwise.
        if (story.isChecked()) {
            Picasso.with(context)
                    .load(R.drawable.tick)
                    .into(holder.checkView);
        } else {
            Picasso.with(context)
                    .load(R.drawable.circle)
                    .into(holder.checkView);
        }
        // The listener is set again on every bind, so it captures this bind's position and story.
        // For example, tapping an unchecked row sets its flag to true, and the full refresh then
        // redraws that row with the tick.
        holder.checkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StoryModel model = stories.get(position);
                if (story.isChecked())
                    model.setChecked(false);
                else
                    model.setChecked(true);
                // Writes the updated model back at the same index.
                stories.set(position,model);
                notifyDataSetChanged();
            }
        });

    }

    public RecentImageViewHolder inflateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.row_recent_image, viewGroup, false);
        return new RecentImageViewHolder(v);
    }

    public class RecentImageViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView, checkView;
        int position;
        StoryModel story;

        public RecentImageViewHolder(View view) {

            super(view);
            imageView = (ImageView) view.findViewById(R.id.ivUserProfile);
            checkView = (ImageView) view.findViewById(R.id.ivCheck);
            // The story is read from the holder at click time, so it is the one set by the latest
            // bind. Gson turns it into a string extra under "story" for FullImageActivity.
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
