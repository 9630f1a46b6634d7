// Stand-in for the bubbles library's BubblesManager (com.txusballesteros.bubbles is not served here):
// puts each bubble on the screen as an overlay window, shows the trash while one is dragged and
// removes a bubble dropped on it.
package com.txusballesteros.bubbles;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

public class BubblesManager {
    private final Context context;
    private final WindowManager windowManager;
    private int trashLayoutResourceId;
    private OnInitializedCallback initializationCallback;
    private View trash;
    private final List<BubbleLayout> bubbles = new ArrayList<>();

    private BubblesManager(Context context) {
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public void initialize() {
        if (trashLayoutResourceId != 0) {
            trash = LayoutInflater.from(context).inflate(trashLayoutResourceId, null);
            trash.setVisibility(View.GONE);
            windowManager.addView(trash, overlayParams(0, 0, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        }
        // Called at once here; the library calls it only after its bubbles service has connected.
        if (initializationCallback != null) {
            initializationCallback.onInitialized();
        }
    }

    public void addBubble(BubbleLayout bubble, int x, int y) {
        bubble.attach(this, overlayParams(x, y, Gravity.TOP | Gravity.START));
        bubbles.add(bubble);
        windowManager.addView(bubble, bubble.params);
    }

    /**
     * Removes the bubble windows directly; the library also unbinds from its bubbles service here.
     */
    public void recycle() {
        for (BubbleLayout bubble : new ArrayList<>(bubbles)) {
            removeBubble(bubble);
        }
        if (trash != null) {
            windowManager.removeView(trash);
            trash = null;
        }
    }

    void onBubbleMoved(BubbleLayout bubble, boolean dragging) {
        if (trash != null) {
            trash.setVisibility(dragging ? View.VISIBLE : View.GONE);
        }
        windowManager.updateViewLayout(bubble, bubble.params);
    }

    /**
     * Returns true when the bubble was dropped on the trash and so removed.
     */
    boolean onBubbleReleased(BubbleLayout bubble) {
        if (trash == null) {
            return false;
        }
        trash.setVisibility(View.GONE);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int trashLeft = (metrics.widthPixels - trash.getWidth()) / 2;
        Rect trashRect = new Rect(trashLeft, metrics.heightPixels - trash.getHeight(),
                trashLeft + trash.getWidth(), metrics.heightPixels);
        Rect bubbleRect = new Rect(bubble.params.x, bubble.params.y,
                bubble.params.x + bubble.getWidth(), bubble.params.y + bubble.getHeight());
        if (!Rect.intersects(trashRect, bubbleRect)) {
            return false;
        }
        removeBubble(bubble);
        bubble.notifyRemoved();
        return true;
    }

    int screenWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    private void removeBubble(BubbleLayout bubble) {
        if (bubbles.remove(bubble)) {
            windowManager.removeView(bubble);
        }
    }

    private static WindowManager.LayoutParams overlayParams(int x, int y, int gravity) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = gravity;
        params.x = x;
        params.y = y;
        return params;
    }

    public static class Builder {
        private final BubblesManager manager;

        public Builder(Context context) {
            manager = new BubblesManager(context);
        }

        public Builder setTrashLayout(int trashLayoutResourceId) {
            manager.trashLayoutResourceId = trashLayoutResourceId;
            return this;
        }

        public Builder setInitializationCallback(OnInitializedCallback callback) {
            manager.initializationCallback = callback;
            return this;
        }

        public BubblesManager build() {
            return manager;
        }
    }
}
