/*
 * Data holder for a navigation entry: an id, a thumbnail resource number and a label, plus
 * visibility and alpha. The three constructors differ only in how many fields they set, so visible
 * and alpha keep their defaults of true and 100 when not passed.
 */
package com.garrorex.app;

public class NavigationIcon {
    public int id;
    public int thumb;
    public String iconLabel;
    public boolean visible = true;
    public int alpha = 100;

    public NavigationIcon(int id, int thumb, String iconLabel) {
        this.id = id;
        this.thumb = thumb;
        this.iconLabel = iconLabel;
    }

    public NavigationIcon(int id, int thumb, String iconLabel, boolean visible) {
        this.id = id;
        this.thumb = thumb;
        this.iconLabel = iconLabel;
        this.visible = visible;
    }

    public NavigationIcon(int id, int thumb, String iconLabel, boolean visible, int alpha) {
        this.id = id;
        this.thumb = thumb;
        this.iconLabel = iconLabel;
        this.visible = visible;
        this.alpha = alpha;
    }

    public int getThumb() {
        return thumb;
    }

    public String getIconLabel() {
        return iconLabel;
    }
}
