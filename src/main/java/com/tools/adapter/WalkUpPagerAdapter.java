/*
 * Feeds a ViewPager with one page per WalkUpModel, each showing an image, a title and a subtitle.
 * instantiateItem inflates the page, adds it to the container and returns the view itself as the
 * page key. isViewFromObject is therefore an identity check, and destroyItem removes that same
 * view.
 */
package com.tools.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.tools.model.WalkUpModel;
import com.tools.wa.R;

import java.util.ArrayList;
import java.util.List;

public class WalkUpPagerAdapter extends PagerAdapter {
    Context context;
    LayoutInflater inflater;
    ArrayList<WalkUpModel> models;

    public WalkUpPagerAdapter(Context context, List<WalkUpModel> models) {

        this.context = context;
        // The cast requires the caller to pass an ArrayList; any other List type throws
        // ClassCastException here.
        this.models = (ArrayList<WalkUpModel>) models;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with attachToRoot false, because the addView call below attaches the page, as
        // PagerAdapter expects instantiateItem to do.
        View v = inflater.inflate(R.layout.viewpager_item, container, false);
        TextView tvTitleText, tvSubText;
        ImageView ivImage;
        tvTitleText = (TextView) v.findViewById(R.id.tvTitleText);
        tvSubText = (TextView) v.findViewById(R.id.tvSubText);
        ivImage = (ImageView) v.findViewById(R.id.ivImage);
        Picasso.with(context)
                .load(models.get(position).getImage())
                .into(ivImage);
        tvTitleText.setText(models.get(position).getTitle());
        tvSubText.setText(models.get(position).getSubtitle());
        container.addView(v);
        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast requires the root of viewpager_item to be a LinearLayout; the same holds in
        // isViewFromObject.
        container.removeView((LinearLayout) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((LinearLayout) object);
    }

    @Override
    public int getCount() {
        return models.size();
    }
}
