/*
 * Describes the view found at a touch point. It holds the dotted ancestor path, class name and
 * title text, and whether the view counts as unresponsive (no clickable view up the tree). It also
 * records whether the view sits in a scrollable list, plus its screen bounds and child index. Only
 * the title can change after construction.
 */
package app.analytics2;

import pro.userx.Bounds;

public class NativeViewInfo {
    private String viewTreePath;
    private String viewClassName;
    private String viewTitle;
    private boolean unresponsive;
    private boolean insideDynamicList;
    private Bounds bounds;
    private int viewIndex;

    public NativeViewInfo(String viewTreePath, String viewClassName,
                          String viewTitle, boolean unresponsive, boolean insideDynamicList,
                          Bounds bounds, int viewIndex) {
        this.viewTreePath = viewTreePath;
        this.viewClassName = viewClassName;
        this.viewTitle = viewTitle;
        this.unresponsive = unresponsive;
        this.insideDynamicList = insideDynamicList;
        this.bounds = bounds;
        this.viewIndex = viewIndex;
    }

    /**
     * Result used when nothing is found: empty strings, unresponsive, default Bounds and index -1,
     * so callers can read fields instead of checking for null.
     */
    public static NativeViewInfo empty() {
        return new NativeViewInfo("", "", "", true, false, new Bounds(), -1);
    }

    public void setViewTitle(String viewTitle) {
        this.viewTitle = viewTitle;
    }

    public String getViewClassName() {
        return viewClassName;
    }

    public String getViewTitle() {
        return viewTitle;
    }

    public boolean isInsideDynamicList() {
        return insideDynamicList;
    }

    public boolean isUnresponsive() {
        return unresponsive;
    }

    @Override
    public String toString() {
        return "NativeViewInfo{" +
                "viewTreePath='" + viewTreePath + '\'' +
                ", viewClassName='" + viewClassName + '\'' +
                ", viewTitle='" + viewTitle + '\'' +
                ", unresponsive=" + unresponsive +
                ", insideDynamicList=" + insideDynamicList +
                ", bounds=" + bounds +
                ", viewIndex=" + viewIndex +
                '}';
    }
}
