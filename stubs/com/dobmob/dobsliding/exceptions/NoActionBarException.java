/*
 * Stand-in for the dobmob sliding menu's exception (not available here), thrown when the activity
 * has no action bar.
 */
package com.dobmob.dobsliding.exceptions;

public class NoActionBarException extends Exception {

    public NoActionBarException() {
        super("The activity has no action bar");
    }
}
