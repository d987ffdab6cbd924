package com.ixrotix.app.files;

/** The files app's icons. */
public final class DrawableIds {
    public static final int actionBarBackground = R.drawable.files_action_bar_background;
    public static final int apkFileIcon = R.drawable.files_apk_file_icon;
    public static final int audioFileIcon = R.drawable.files_audio_file_icon;
    public static final int defaultFileIcon = R.drawable.files_default_file_icon;
    public static final int folderIcon = R.drawable.files_folder_icon;
    public static final int homeIcon = R.drawable.files_home_icon;
    public static final int imageFileIcon = R.drawable.files_image_file_icon;
    public static final int pdfFileIcon = R.drawable.files_pdf_file_icon;
    public static final int presentationIcon = R.drawable.files_presentation_icon;
    public static final int settingsIcon = R.drawable.files_settings_icon;
    public static final int spreadsheetIcon = R.drawable.files_spreadsheet_icon;
    public static final int textFileIcon = R.drawable.files_text_file_icon;
    public static final int videoFileIcon = R.drawable.files_video_file_icon;
    public static final int wordFileIcon = R.drawable.files_word_file_icon;
    public static final int zipFileIcon = R.drawable.files_zip_file_icon;

    private DrawableIds() {
    }
}
