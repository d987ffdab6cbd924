package com.ixrotix.app.files;

/** The files app's view and menu item ids; each field is the R id of the same name. */
public final class ViewIds {
    public static final int actionBarIcon = R.id.actionBarIcon;
    public static final int bottomBar = R.id.bottomBar;
    public static final int breadcrumbText = R.id.breadcrumbText;
    public static final int emptyView = R.id.emptyView;
    public static final int fragmentContainer = R.id.fragmentContainer;
    public static final int icon = R.id.icon;
    public static final int itemDetail = R.id.itemDetail;
    public static final int itemIcon = R.id.itemIcon;
    public static final int itemTitle = R.id.itemTitle;
    public static final int listTitle = R.id.listTitle;
    public static final int loadingView = R.id.loadingView;
    public static final int refreshButton = R.id.refreshButton;
    public static final int refreshMenuItem = R.id.refreshMenuItem;
    public static final int selectFolderButton = R.id.selectFolderButton;
    public static final int settingsMenuItem = R.id.settingsMenuItem;
    public static final int title = R.id.title;
    public static final int webView = R.id.webView;
    public static final int welcomeHeading = R.id.welcomeHeading;
    public static final int welcomeLogo = R.id.welcomeLogo;
    public static final int welcomeMessage = R.id.welcomeMessage;
    public static final int welcomeRoot = R.id.welcomeRoot;
    public static final int welcomeSpinner = R.id.welcomeSpinner;
    public static final int welcomeSubtitle = R.id.welcomeSubtitle;
    public static final int welcomeTitle = R.id.welcomeTitle;

    private ViewIds() {
    }
}
