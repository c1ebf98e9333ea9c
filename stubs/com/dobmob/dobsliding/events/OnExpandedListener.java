/*
 * Stand-in for the dobmob sliding menu's listener (not available here), called when the panel has
 * been shown.
 */
package com.dobmob.dobsliding.events;

public interface OnExpandedListener {
    void onExpanded();
}
