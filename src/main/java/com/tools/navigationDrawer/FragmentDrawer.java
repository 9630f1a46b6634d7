/*
 * Builds a navigation drawer panel. onCreate loads the row labels into a static array, and
 * onCreateView turns them into RecyclerView rows paired with fixed icons. setUp ties the panel to
 * the host's DrawerLayout and Toolbar. A tap on a row goes through RecyclerTouchListener to the
 * ItemClickListener given by the host, and then the drawer closes. Both setUp and
 * setItemClickListener must have been called before a row is tapped, because the tap handler uses
 * drawerLayout, containerView and itemClickListener directly.
 */
package com.tools.navigationDrawer;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tools.wa.R;

import java.util.ArrayList;
import java.util.List;

public class FragmentDrawer extends Fragment {

    private static String TAG = FragmentDrawer.class.getSimpleName();
    /**
     * Static and filled only in onCreate, so createNavItems throws a NullPointerException if it
     * runs before any instance's onCreate.
     */
    private static String[] drawerLabels = null;
    /**
     * The adapter looks these up by row position, so the label array must not have more than these
     * four entries, and the label and icon orders must match.
     */
    private static Integer[] drawerIcons = {R.drawable.rate_us, R.drawable.information, R.drawable.contact_us, R.drawable.share};
    private RecyclerView recyclerView;
    ImageView closeButton;
    private ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawerLayout;
    private NavDrawerAdapter adapter;
    private View containerView;
    private ItemClickListener itemClickListener;

    /**
     * Makes one item per label in array order and sets only the title, because the icons reach the
     * adapter as a separate array.
     */
    public static List<NavDrawerItem> createNavItems() {
        List<NavDrawerItem> items = new ArrayList<>();
        for (int i = 0; i < drawerLabels.length; i++) {
            NavDrawerItem item = new NavDrawerItem();
            item.setTitle(drawerLabels[i]);
            items.add(item);
        }
        return items;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View layout = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        recyclerView = (RecyclerView) layout.findViewById(R.id.drawerList);
        closeButton = (ImageView) layout.findViewById(R.id.imgClose);

        adapter = new NavDrawerAdapter(getActivity(), createNavItems(), drawerIcons);

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Row taps are detected by intercepting touches rather than through click listeners on the
        // row views.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recyclerView, new ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The host listener runs before the drawer closes; a null itemClickListener would
                // throw here.
                itemClickListener.onItemClick(view, position);
                drawerLayout.closeDrawer(containerView);
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        // The close image closes the same containerView that setUp looked up.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(containerView);
            }
        });

        return layout;

    }

    /**
     * fragmentID must be the id of the view that holds this fragment in the activity layout,
     * because closeDrawer is later called with that view.
     */
    public void setUp(int fragmentID, DrawerLayout drawerLayout, final Toolbar toolbar) {
        containerView = getActivity().findViewById(fragmentID);
        this.drawerLayout = drawerLayout;
        // The toggle links the toolbar's navigation icon to the drawer and receives the open,
        // close and slide events below.
        drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Makes the activity rebuild its options menu, so the menu can differ between the
                // open and closed states.
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // Fade the toolbar while the drawer slides open
                toolbar.setAlpha(1 - slideOffset / 2);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                getActivity().invalidateOptionsMenu();
            }
        };
        // This sets the toggle as the drawer's listener and replaces any listener set before.
        drawerLayout.setDrawerListener(drawerToggle);
        // syncState is posted so that it runs after the current layout pass, and the toggle icon
        // then matches the drawer's actual open or closed state.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.syncState();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView in the fragment lifecycle, so the labels are ready when
        // createNavItems builds the rows.
        drawerLabels = getActivity().getResources().getStringArray(R.array.nav_drawer_labels);
    }

    public interface ClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }

    /**
     * Watches touches on the list without consuming them, and turns single taps and long presses
     * into ClickListener calls for the row under the finger.
     */
    static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

        private GestureDetector gestureDetector;
        private ClickListener clickListener;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ClickListener clickListener) {
            this.clickListener = clickListener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true makes gestureDetector.onTouchEvent return true on the
                    // finger-up of a single tap. That is what lets onInterceptTouchEvent fire
                    // onClick.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // A long press over empty space (no child) is ignored.
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());

                    if (child != null && clickListener != null) {
                        clickListener.onLongClick(child, recyclerView.getChildAdapterPosition(child));
                    }
                }
            });
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean arg0) {

        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

            View child = rv.findChildViewUnder(e.getX(), e.getY());

            if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
                clickListener.onClick(child, rv.getChildAdapterPosition(child));
            }

            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView arg0, MotionEvent arg1) {

        }
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(View v, int position);
    }
}
