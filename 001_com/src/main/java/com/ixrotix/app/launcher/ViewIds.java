package com.ixrotix.app.launcher;

import com.ixrotix.divide.enterprise.R;

/** Id resource ids of the launcher, each field the R.id of the same name. */
public final class ViewIds {
    public static final int CHECKBOX = R.id.CHECKBOX;
    public static final int ICON = R.id.ICON;
    public static final int account_label = R.id.account_label;
    public static final int actionButton = R.id.actionButton;
    public static final int actionContainer = R.id.actionContainer;
    public static final int add_personal_app = R.id.add_personal_app;
    public static final int altCopyrightText = R.id.altCopyrightText;
    public static final int apiBaseText = R.id.apiBaseText;
    public static final int app_icon = R.id.app_icon;
    public static final int app_label = R.id.app_label;
    public static final int brandText = R.id.brandText;
    public static final int build_text = R.id.build_text;
    public static final int cancelButton = R.id.cancelButton;
    public static final int closeButton = R.id.closeButton;
    public static final int connection_status = R.id.connection_status;
    public static final int copyrightText = R.id.copyrightText;
    public static final int dockBar = R.id.dockBar;
    public static final int dockContent = R.id.dockContent;
    public static final int emailText = R.id.emailText;
    public static final int emailUnreadBadge = R.id.emailUnreadBadge;
    public static final int email_text = R.id.email_text;
    public static final int expiryText = R.id.expiryText;
    public static final int feedbackButton = R.id.feedbackButton;
    public static final int feedback_button = R.id.feedback_button;
    public static final int folderContent = R.id.folderContent;
    public static final int folderTitle = R.id.folderTitle;
    public static final int htmlContent = R.id.htmlContent;
    public static final int htmlLoading = R.id.htmlLoading;
    public static final int htmlWebView = R.id.htmlWebView;
    public static final int imageLoading = R.id.imageLoading;
    public static final int imageView = R.id.imageView;
    public static final int inviteContactsButton = R.id.inviteContactsButton;
    public static final int inviteEmailField = R.id.inviteEmailField;
    public static final int inviteSendButton = R.id.inviteSendButton;
    public static final int invite_header = R.id.invite_header;
    public static final int invite_image = R.id.invite_image;
    public static final int lifetimeDescText = R.id.lifetimeDescText;
    public static final int lifetimeLabelText = R.id.lifetimeLabelText;
    public static final int lifetimeTitleText = R.id.lifetimeTitleText;
    public static final int link_status = R.id.link_status;
    public static final int loading_layout = R.id.loading_layout;
    public static final int planText = R.id.planText;
    public static final int play_button = R.id.play_button;
    public static final int player_layout = R.id.player_layout;
    public static final int policyFrom = R.id.policyFrom;
    public static final int policy_details = R.id.policy_details;
    public static final int progress_bar = R.id.progress_bar;
    public static final int reset_button = R.id.reset_button;
    public static final int saveButton = R.id.saveButton;
    public static final int termsText = R.id.termsText;
    public static final int timecardIcon = R.id.timecardIcon;
    public static final int timecardLayout = R.id.timecardLayout;
    public static final int timecardText = R.id.timecardText;
    public static final int tipButton = R.id.tipButton;
    public static final int tipContent = R.id.tipContent;
    public static final int tipIcon = R.id.tipIcon;
    public static final int tipMessage = R.id.tipMessage;
    public static final int tipPosition = R.id.tipPosition;
    public static final int tipTitle = R.id.tipTitle;
    public static final int trialText = R.id.trialText;
    public static final int valueInput = R.id.valueInput;
    public static final int versionText = R.id.versionText;
    public static final int workhour_active = R.id.workhour_active;
    public static final int workhour_days = R.id.workhour_days;
    public static final int workhour_delete = R.id.workhour_delete;
    public static final int workhour_end_time = R.id.workhour_end_time;
    public static final int workhour_start_time = R.id.workhour_start_time;

    private ViewIds() {
    }
}
