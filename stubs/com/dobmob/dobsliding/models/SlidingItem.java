/*
 * Stand-in for the dobmob sliding menu's item model (not available here): only the kinds of
 * sliding the app picks from.
 */
package com.dobmob.dobsliding.models;

public class SlidingItem {

    public enum SlidingType {
        SIZE
    }
}
