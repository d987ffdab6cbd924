/*
 * Splash activity that shows two logos. If a wipe reason is stored, it first shows that reason in
 * a dialog that cannot be cancelled. Otherwise the logos slide in with a bounce, and a listener is
 * attached to the top logo's animation. navigateNext picks the next screen from the stored
 * activation step. A configuration change reloads the layout and repeats the whole sequence,
 * dialog included.
 */
package com.ixrotix.app.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.ixrotix.app.core.activation.SetDefaultAdmin;
import com.ixrotix.app.core.activation.SetDefaultPermissions;
import com.ixrotix.app.core.activation.SetDefaultAdminFragment;
import com.ixrotix.app.core.activation.SetDefaultPermissionsFragment;
import com.ixrotix.app.core.activation.UpdateApps;
import com.ixrotix.service.ActivationSteps;
import com.ixrotix.service.AppPreferences;

import ixrotix.util.EtpLog;
import ixrotix.util.LauncherIntents;

public class EtpSplash extends Activity {
  AppPreferences settings;
  ImageView topLogo;
  ImageView bottomLogo;
  protected boolean animationEnabled = true;
  protected int animationDelay = 500;

  private void showSplash() {
    setContentView(LayoutIds.splash);
    topLogo = (ImageView) findViewById(ViewIds.splashTopLogo);
    bottomLogo = (ImageView) findViewById(ViewIds.splashBottomLogo);
    // An empty reason means there is nothing to show. Uninstall sets it to "" for this reason.
    final String wipeReason = settings.getWipeReason();
    if (!wipeReason.equals("")) {
      final AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setMessage(wipeReason)
        .setCancelable(false)
        .setTitle(getString(AppStrings.wipeReasonTitle))
        .setPositiveButton(getString(AppStrings.okButton), new SplashDialogClickListener(this));
      builder.create().show();
    } else {
      startLogoAnimation();
    }
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    settings = new AppPreferences(this);
    showSplash();
  }
  
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    EtpLog.info("EtpSplash", "onConfigurationChanged");
    // Re-inflating the layout re-binds the logo views before the dialog or animation runs again.
    showSplash();
  }
  
  /**
   * A null or not-activated step opens UpdateApps, and a finished step starts the launcher. The
   * set-default step opens the permissions screen while setup is incomplete, otherwise the admin
   * screen if it is available, otherwise nothing, though the transition is still overridden. Any
   * other step does nothing.
   */
  final void navigateNext() {
    final String step = settings.getActivationStep();
    if (step == null || step.equals(ActivationSteps.stepNotActivated)) {
      final Intent intent = new Intent();
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.setClass(this, UpdateApps.class);
      startActivity(intent);

      this.overridePendingTransition(AnimRes.enterTransition,
        AnimRes.exitTransition);

    } else if (step.equals(ActivationSteps.stepSetDefault)) {
      if (SetDefaultPermissionsFragment.isSetupIncomplete(this)) {
        final Intent i = new Intent(Intent.ACTION_VIEW); 
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
        i.setClass(this, SetDefaultPermissions.class);
        startActivity(i);
      } else if (SetDefaultAdminFragment.isAvailable(this)) {
        final Intent i = new Intent(Intent.ACTION_VIEW); 
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
        i.setClass(this, SetDefaultAdmin.class);
        startActivity(i);
      }

      this.overridePendingTransition(AnimRes.enterTransition,
        AnimRes.exitTransition);

    }
    else if (step.equals(ActivationSteps.stepFinished)) {
      LauncherIntents.startEtpLauncher(this);
      this.overridePendingTransition(AnimRes.enterTransition,
        AnimRes.exitTransition);
    }
  }
  
  final void startLogoAnimation() {
    topLogo.setVisibility(View.VISIBLE);
    bottomLogo.setVisibility(View.VISIBLE);
    // The logos start 400 pixels above and below their places and settle over 1000 ms.
    final TranslateAnimation topAnim = new TranslateAnimation(0, 0, -400, 0);
    topAnim.setInterpolator(new BounceInterpolator());
    topAnim.setDuration(1000);
    topLogo.startAnimation(topAnim);
    final TranslateAnimation bottomAnim = new TranslateAnimation(0, 0, 400, 0);
    bottomAnim.setInterpolator(new BounceInterpolator());
    bottomAnim.setDuration(1000);
    bottomLogo.startAnimation(bottomAnim);
    // Only the top animation gets the listener. Both animations have the same length, so its end
    // marks the end of both.
    topAnim.setAnimationListener(new SplashAnimationListener(this));
  }

}
