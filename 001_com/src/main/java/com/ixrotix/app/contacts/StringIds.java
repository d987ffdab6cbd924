package com.ixrotix.app.contacts;

import com.ixrotix.divide.enterprise.R;

/** String resource ids of the contacts screens, each field the R.string of the same name with the contacts_ prefix. */
public final class StringIds {
    public static final int callBlockMessage = R.string.contacts_callBlockMessage;
    public static final int callBlockTitle = R.string.contacts_callBlockTitle;
    public static final int deleteContactOption = R.string.contacts_deleteContactOption;
    public static final int editContactsOption = R.string.contacts_editContactsOption;
    public static final int endHandleText = R.string.contacts_endHandleText;
    public static final int exportContactsOption = R.string.contacts_exportContactsOption;
    public static final int outgoingCallWarning = R.string.contacts_outgoingCallWarning;
    public static final int pickDataTitle = R.string.contacts_pickDataTitle;
    public static final int pickNumberTitle = R.string.contacts_pickNumberTitle;
    public static final int progressMessage = R.string.contacts_progressMessage;
    public static final int startHandleText = R.string.contacts_startHandleText;
    public static final int unknownLabel = R.string.contacts_unknownLabel;
    public static final int viewContactsOption = R.string.contacts_viewContactsOption;
    public static final int deleteConfirmation = R.string.contacts_deleteConfirmation;
    public static final int filterAll = R.string.contacts_filterAll;
    public static final int filterBusiness = R.string.contacts_filterBusiness;
    public static final int filterPersonal = R.string.contacts_filterPersonal;
    public static final int clearLog = R.string.contacts_clearLog;
    public static final int clearLogConfirmation = R.string.contacts_clearLogConfirmation;
    public static final int saveToAccount = R.string.contacts_saveToAccount;
    public static final int scanning = R.string.contacts_scanning;
    public static final int importing = R.string.contacts_importing;
    public static final int importVCard = R.string.contacts_importVCard;
    public static final int selectVCard = R.string.contacts_selectVCard;
    public static final int ioError = R.string.contacts_ioError;
    public static final int noVCardFile = R.string.contacts_noVCardFile;
    public static final int exportDone = R.string.contacts_exportDone;
    public static final int exportFailed = R.string.contacts_exportFailed;
}
