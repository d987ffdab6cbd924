package com.ixrotix.app.contacts;

import com.ixrotix.divide.enterprise.R;

/** Id resource ids of the contacts screens, each field the R.id of the same name with the contacts_ prefix. */
public final class ViewIds {
    public static final int activateButton = R.id.contacts_activateButton;
    public static final int businessToggle = R.id.contacts_businessToggle;
    public static final int callerLabel = R.id.contacts_callerLabel;
    public static final int callerName = R.id.contacts_callerName;
    public static final int callerNumber = R.id.contacts_callerNumber;
    public static final int callerPhone = R.id.contacts_callerPhone;
    public static final int contactName = R.id.contacts_contactName;
    public static final int contactPhoto = R.id.contacts_contactPhoto;
    public static final int contactSubtitle = R.id.contacts_contactSubtitle;
    public static final int detailList = R.id.contacts_detailList;
    public static final int ioErrorDialog = R.id.contacts_ioErrorDialog;
    public static final int manageAppsButton = R.id.contacts_manageAppsButton;
    public static final int menuSaveContact = R.id.contacts_menuSaveContact;
    public static final int noVCardFileDialog = R.id.contacts_noVCardFileDialog;
    public static final int ringingPanel = R.id.contacts_ringingPanel;
    public static final int setPrimaryCheckbox = R.id.contacts_setPrimaryCheckbox;
    public static final int slidingTab = R.id.contacts_slidingTab;
    public static final int widgetPanel = R.id.contacts_widgetPanel;
    public static final int searchText = R.id.contacts_searchText;
    public static final int providerStatus = R.id.contacts_providerStatus;
}
