package com.ixrotix.app.launcher;

/**
 * A folder the user made; its items are the ShortcutInfos stored with its id as container.
 */
class UserFolderInfo extends FolderInfo {
}
