/*
 * Immutable holder for six display values of the access screen: back title, header icon resource
 * ID, header comment, panel flag, panel message and action button title. The constructor copies
 * the arguments as given, with no validation, so null strings and a zero icon are accepted here.
 */
package com.beltarix.pro.allowAccess;

public class AllowAccessFragmentData {
    public final String backMessageTitle;
    public final int headerIcon;
    public final String headerCommentMessage;
    public final boolean isPresentPanel;
    public final String panelMessage;
    public final String actionButtonTitle;

    public AllowAccessFragmentData(String backMessageTitle,
                                   int headerIcon,
                                   String headerCommentMessage,
                                   boolean isPresentPanel,
                                   String panelMessage,
                                   String actionButtonTitle) {
        this.backMessageTitle = backMessageTitle;
        this.headerIcon = headerIcon;
        this.headerCommentMessage = headerCommentMessage;
        this.isPresentPanel = isPresentPanel;
        this.panelMessage = panelMessage;
        this.actionButtonTitle = actionButtonTitle;
    }
}
