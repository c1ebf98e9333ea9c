/*
 * Stand-in for the touchmenotapps radial menu's item (not available here): a name, the text and icon
 * shown for it, the listener run when it is pressed, and the children shown in its place when it
 * has some.
 */
package com.touchmenotapps.widget.radialmenu.menu.v1;

import java.util.List;

public class RadialMenuItem {

    private final String name;

    private final String displayName;

    private int displayIcon;

    private RadialMenuItemClickListener onMenuItemPressed;

    private List<RadialMenuItem> menuChildren;

    public RadialMenuItem(String name, String displayName) {
        this.name = name;
        this.displayName = displayName;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getDisplayIcon() {
        return displayIcon;
    }

    public void setDisplayIcon(int displayIcon) {
        this.displayIcon = displayIcon;
    }

    public RadialMenuItemClickListener getOnMenuItemPressed() {
        return onMenuItemPressed;
    }

    public void setOnMenuItemPressed(RadialMenuItemClickListener onMenuItemPressed) {
        this.onMenuItemPressed = onMenuItemPressed;
    }

    public List<RadialMenuItem> getMenuChildren() {
        return menuChildren;
    }

    public void setMenuChildren(List<RadialMenuItem> menuChildren) {
        this.menuChildren = menuChildren;
    }

    public interface RadialMenuItemClickListener {
        void execute();
    }
}
