package com.ixrotix.app.files;

/** The files app's layouts. */
public final class LayoutIds {
    public static final int actionBarCustomView = R.layout.files_action_bar_custom_view;
    public static final int boxAuthentication = R.layout.files_box_authentication;
    public static final int fileItemLayout = R.layout.files_file_item_layout;
    public static final int fileListLayout = R.layout.files_file_list_layout;
    public static final int filesListLayout = R.layout.files_list_layout;
    public static final int iconPreference = R.layout.files_icon_preference;
    public static final int navigationItemLayout = R.layout.files_navigation_item_layout;
    public static final int welcomeLayout = R.layout.files_welcome_layout;

    private LayoutIds() {
    }
}
