/*
 * Stand-in for the com.capricorn ArcMenu widget (not available here): a column holding its own
 * control, a "+" that opens (shows) and folds (hides) the items added with addItem. A tap on an item
 * runs its listener and folds the menu.
 */
package com.capricorn;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ArcMenu extends LinearLayout {

    private final TextView control;

    private boolean expanded;

    public ArcMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        control = new TextView(context);
        control.setText("+");
        control.setTextSize(30);
        control.setGravity(Gravity.CENTER);
        control.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setExpanded(!expanded);
            }
        });
        addView(control);
    }

    public void addItem(View item, final OnClickListener listener) {
        item.setVisibility(expanded ? VISIBLE : GONE);
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                setExpanded(false);
            }
        });
        addView(item);
    }

    private void setExpanded(boolean expanded) {
        this.expanded = expanded;
        control.setText(expanded ? "-" : "+");
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != control) {
                getChildAt(i).setVisibility(expanded ? VISIBLE : GONE);
            }
        }
    }
}
