/*
 * Stand-in for the dobmob sliding menu (not available here): a panel inflated from a layout that
 * expand() shows over the top of the activity's content, under its action bar, and finish() hides.
 * It needs an action bar, as the app's callers expect.
 */
package com.dobmob.dobsliding;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dobmob.dobsliding.events.OnCollapsedListener;
import com.dobmob.dobsliding.events.OnExpandedListener;
import com.dobmob.dobsliding.exceptions.NoActionBarException;
import com.dobmob.dobsliding.models.SlidingItem;

public class DobSlidingMenu {

    private final Activity activity;

    private final ViewGroup content;

    private View slidingView;

    private boolean enabled = true;

    private OnExpandedListener onExpandedListener;

    private OnCollapsedListener onCollapsedListener;

    public DobSlidingMenu(Activity activity) throws NoActionBarException {
        if (activity instanceof AppCompatActivity
                ? ((AppCompatActivity) activity).getSupportActionBar() == null
                : activity.getActionBar() == null) {
            throw new NoActionBarException();
        }
        this.activity = activity;
        content = (ViewGroup) activity.findViewById(android.R.id.content);
    }

    /**
     * SIZE, the only type, is how this stand-in shows the panel: at the size its layout gives.
     */
    public void setSlidingType(SlidingItem.SlidingType slidingType) {
    }

    /**
     * This stand-in draws no handle; the panel opens only by expand().
     */
    public void setUseHandle(boolean useHandle) {
    }

    public void setSlidingView(int layoutId) {
        slidingView = LayoutInflater.from(activity).inflate(layoutId, content, false);
    }

    public View getSlidingView() {
        return slidingView;
    }

    /**
     * Shows the panel over the content (while the menu is enabled) and calls the expanded listener.
     */
    public void expand() {
        if (enabled && slidingView.getParent() == null) {
            content.addView(slidingView);
            onExpandedListener.onExpanded();
        }
    }

    /**
     * Hides the panel and calls the collapsed listener.
     */
    public void finish() {
        if (slidingView.getParent() != null) {
            content.removeView(slidingView);
            onCollapsedListener.onCollapsed();
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setOnExpandedListener(OnExpandedListener onExpandedListener) {
        this.onExpandedListener = onExpandedListener;
    }

    public void setOnCollapsedListener(OnCollapsedListener onCollapsedListener) {
        this.onCollapsedListener = onCollapsedListener;
    }
}
