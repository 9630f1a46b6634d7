// Stand-in for the bubbles library's BubbleLayout (com.txusballesteros.bubbles is not served here):
// a tap calls the click listener, a drag moves the bubble's window, a drop on the trash removes it.
package com.txusballesteros.bubbles;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class BubbleLayout extends FrameLayout {
    private OnBubbleRemoveListener onBubbleRemoveListener;
    private OnBubbleClickListener onBubbleClickListener;
    private boolean shouldStickToWall;
    private BubblesManager manager;
    WindowManager.LayoutParams params;
    private float touchStartRawX, touchStartRawY;
    private int startX, startY;
    private boolean dragged;

    public BubbleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnBubbleRemoveListener {
        void onBubbleRemoved(BubbleLayout bubble);
    }

    public interface OnBubbleClickListener {
        void onBubbleClick(BubbleLayout bubble);
    }

    public void setOnBubbleRemoveListener(OnBubbleRemoveListener listener) {
        onBubbleRemoveListener = listener;
    }

    public void setOnBubbleClickListener(OnBubbleClickListener listener) {
        onBubbleClickListener = listener;
    }

    public void setShouldStickToWall(boolean shouldStick) {
        shouldStickToWall = shouldStick;
    }

    void attach(BubblesManager manager, WindowManager.LayoutParams params) {
        this.manager = manager;
        this.params = params;
    }

    void notifyRemoved() {
        if (onBubbleRemoveListener != null) {
            onBubbleRemoveListener.onBubbleRemoved(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = params.x;
                startY = params.y;
                touchStartRawX = event.getRawX();
                touchStartRawY = event.getRawY();
                dragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                int dx = (int) (event.getRawX() - touchStartRawX);
                int dy = (int) (event.getRawY() - touchStartRawY);
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (dragged || Math.abs(dx) > slop || Math.abs(dy) > slop) {
                    dragged = true;
                    params.x = startX + dx;
                    params.y = startY + dy;
                    manager.onBubbleMoved(this, true);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!dragged) {
                    performClick();
                } else if (!manager.onBubbleReleased(this) && shouldStickToWall) {
                    int middle = params.x + getWidth() / 2;
                    // The bubble jumps straight to the nearer screen edge; the library animates it
                    // there.
                    params.x = middle < manager.screenWidth() / 2 ? 0 : manager.screenWidth() - getWidth();
                    manager.onBubbleMoved(this, false);
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        if (onBubbleClickListener != null) {
            onBubbleClickListener.onBubbleClick(this);
        }
        return true;
    }
}
