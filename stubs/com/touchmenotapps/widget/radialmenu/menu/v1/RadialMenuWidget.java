/*
 * Stand-in for the touchmenotapps radial menu widget (not available here): a column of tappable
 * entries (each a TextView with the item's display name, or its name, and its icon) drawn over the
 * activity, with the centre item last. show() attaches it to the activity's content, dismiss()
 * detaches it. An entry with children shows its children in place of the entries, any other entry
 * and the centre item run their own listener.
 */
package com.touchmenotapps.widget.radialmenu.menu.v1;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class RadialMenuWidget extends LinearLayout {

    private final List<RadialMenuItem> menuEntries = new ArrayList<RadialMenuItem>();

    private RadialMenuItem centerCircle;

    private int sourceX;

    private int sourceY;

    private int iconWidth;

    private int iconHeight;

    private int textSize;

    private int outlineColor;

    private int innerRingColor;

    private int outerRingColor;

    public RadialMenuWidget(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    /**
     * This stand-in does not animate; the entries show at once.
     */
    public void setAnimationSpeed(long animationSpeed) {
    }

    /**
     * Where the menu's top left corner goes in the activity's content, in pixels.
     */
    public void setSourceLocation(int x, int y) {
        sourceX = x;
        sourceY = y;
    }

    /**
     * The size of the entries' icons, in pixels.
     */
    public void setIconSize(int width, int height) {
        iconWidth = width;
        iconHeight = height;
    }

    /**
     * The size of the entries' texts, in sp.
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    /**
     * The colour of the entries' borders.
     */
    public void setOutlineColor(int color, int alpha) {
        outlineColor = withAlpha(color, alpha);
    }

    /**
     * The colour of the centre item.
     */
    public void setInnerRingColor(int color, int alpha) {
        innerRingColor = withAlpha(color, alpha);
    }

    /**
     * The colour of the other entries.
     */
    public void setOuterRingColor(int color, int alpha) {
        outerRingColor = withAlpha(color, alpha);
    }

    public void setCenterCircle(RadialMenuItem centerCircle) {
        this.centerCircle = centerCircle;
    }

    public void addMenuEntry(List<RadialMenuItem> menuEntries) {
        this.menuEntries.addAll(menuEntries);
    }

    /**
     * Shows the top entries, placed at the source location moved by x and y, over the activity's
     * content (detaching the menu first when it is already shown). The anchor may be null.
     */
    public void show(View anchor, int x, int y) {
        dismiss();
        showEntries(menuEntries);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = sourceX + x;
        params.topMargin = sourceY + y;
        ((Activity) getContext()).addContentView(this, params);
    }

    public void dismiss() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    private void showEntries(List<RadialMenuItem> entries) {
        removeAllViews();
        for (RadialMenuItem entry : entries) {
            addView(entryView(entry, outerRingColor));
        }
        addView(entryView(centerCircle, innerRingColor));
    }

    private TextView entryView(final RadialMenuItem item, int color) {
        TextView view = new TextView(getContext());
        view.setText(item.getDisplayName() != null ? item.getDisplayName() : item.getName());
        view.setTextSize(textSize);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setPadding(16, 8, 16, 8);
        view.setCompoundDrawablePadding(8);
        if (item.getDisplayIcon() != 0) {
            Drawable icon = getContext().getDrawable(item.getDisplayIcon());
            icon.setBounds(0, 0, iconWidth, iconHeight);
            view.setCompoundDrawables(icon, null, null, null);
        }
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setStroke(2, outlineColor);
        view.setBackground(background);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.getMenuChildren() != null) {
                    showEntries(item.getMenuChildren());
                } else {
                    item.getOnMenuItemPressed().execute();
                }
            }
        });
        return view;
    }

    private static int withAlpha(int color, int alpha) {
        return (alpha << 24) | (color & 0xFFFFFF);
    }
}
