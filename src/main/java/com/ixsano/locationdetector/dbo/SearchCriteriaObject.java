/*
 * One place category of the search screen: its title, a description, the Places type searched for
 * (the tag) and the drawable id of its emblem.
 */
package com.ixsano.locationdetector.dbo;

public class SearchCriteriaObject {

    private String title;
    private String description;
    private String tag;
    private int drawableId;

    public SearchCriteriaObject(String title, String description, String tag, int drawableId) {
        this.title = title;
        this.description = description;
        this.tag = tag;
        this.drawableId = drawableId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getTag() {
        return tag;
    }

    public int getDrawableId() {
        return drawableId;
    }
}
