/*
 * One row of the navigation drawer's menu: the string id of its title and the drawable id of its
 * icon.
 */
package com.ixsano.locationdetector.dbo;

public class SMItemObject {

    private int itemTitle;
    private int itemImage;

    public SMItemObject(int itemTitle, int itemImage) {
        this.itemTitle = itemTitle;
        this.itemImage = itemImage;
    }

    public int getItemTitle() {
        return itemTitle;
    }

    public int getItemImage() {
        return itemImage;
    }
}
