/*
 * Stand-in for the dobmob sliding menu's listener (not available here), called when the panel has
 * been hidden.
 */
package com.dobmob.dobsliding.events;

public interface OnCollapsedListener {
    void onCollapsed();
}
