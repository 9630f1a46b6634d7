/*
 * Shows each NavDrawerItem as a row that takes its title from the item and its icon from the same
 * index in the icons array, inflating rows from row_nav_drawer.
 */
package com.tools.navigationDrawer;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tools.wa.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NavDrawerAdapter extends RecyclerView.Adapter
{

    private Context context;
    private LayoutInflater inflater;
    /**
     * The empty default is replaced by the constructor's list, which getItemCount and binding read
     * directly.
     */
    List<NavDrawerItem> items = Collections.emptyList();
    private Integer[] icons;
    ArrayList<Integer> selectedPositions = new ArrayList<>();


    public NavDrawerAdapter(Context context, List<NavDrawerItem> items , Integer[] icons)
    {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.items = items;
        this.icons = icons;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because inflateViewHolder always creates a NavViewHolder.
        bindViewHolder((NavViewHolder) holder, position);

    }

    public void bindViewHolder(NavViewHolder holder, int position)
    {
        NavDrawerItem item = items.get(position);
        holder.titleView.setText(item.getTitle());

        // icons must have at least as many entries as items, or this index throws.
        holder.icon.setImageResource(icons[position]);
    }

    public NavViewHolder inflateViewHolder(ViewGroup parent, int viewType)
    {
        View view = inflater.inflate(R.layout.row_nav_drawer, parent, false);
        NavViewHolder holder = new NavViewHolder(view);
        // The child views are looked up once per holder, so binding only sets text and image.
        holder.titleView = (TextView) view.findViewById(R.id.title);
        holder.icon = (ImageView) view.findViewById(R.id.drawerIcon);

        return  holder;
    }

    class NavViewHolder extends RecyclerView.ViewHolder
    {
        TextView titleView ;
        ImageView icon ;


        public NavViewHolder(View itemView) {
            super(itemView);
        }
    }



}
