/*
 * Handles the add-personal-app-shortcut broadcast for a Launcher: when shortcuts are enabled it
 * opens the enterprise app picker for a result, and otherwise it shows a toast with the company
 * title.
 */
package com.ixrotix.app.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.ixrotix.settings.EnterpriseAppsPickActivity;

import ixrotix.util.EtpLog;
import ixrotix.util.StringUtil;

public class Launcher$AddPersonalAppShortcutReceiver extends BroadcastReceiver {
    final Launcher launcher;

    public Launcher$AddPersonalAppShortcutReceiver(Launcher launcher) {
        super();
        this.launcher = launcher;
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        EtpLog.debug("Launcher", "receive add personal app shortcut broadcast");
        boolean canLaunch = LauncherRoleUtils.isShortcutEnabled(launcher);
        if(canLaunch) {
            // Skipped while another result is pending, so a repeated broadcast does nothing
            // instead of opening a second picker.
            if(!launcher.waitingForResult){
                // Vacant workspace cells are recorded on the launcher before the picker starts,
                // and request code 14 identifies the picker's result.
                launcher.vacantCells = launcher.workspace.findVacantCells((boolean[]) null);
                Intent e = new Intent("android.intent.action.MAIN");
                e.setClass(launcher, EnterpriseAppsPickActivity.class);
                e.putExtra("type", 2);
                launcher.startActivityForResult(e, 14);
            }
        } else {
            Toast.makeText(launcher, StringUtil.getCompanyTitle(launcher), Toast.LENGTH_LONG).show();
        }
    }
}
