package com.ixrotix.app.core.screenlock;

import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

import com.ixrotix.app.core.AppStrings;
import com.ixrotix.app.core.activation.ChooseLockTypeFragment;
import com.ixrotix.service.AppPreferences;

import ixrotix.util.PasswordUtil;

/**
 * Sets a new screen lock: the lock-type list (ChooseLockTypeFragment), then the PIN, password or
 * pattern step of the chosen type. Started when the policy requires a lock that is not set, and
 * from the e-mail account security screen. While the policy requires a lock and none is set,
 * leaving asks again.
 */
public class ChangeScreenLockActivity extends FragmentActivity {
    private FrameLayout frame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        frame = new FrameLayout(this);
        frame.setId(android.R.id.content + 2);
        setContentView(frame);
        if (savedInstanceState == null) {
            show(new ChooseLockTypeFragment());
        }
    }

    private void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(frame.getId(), fragment).commitAllowingStateLoss();
    }

    /** Lock types as ChooseLockTypeFragment numbers them: 0 none, 1 pattern, 2 PIN, 3 password. */
    public void selectStep(int which) {
        switch (which) {
            case 1:
                show(new ChangeLockPatternFragment());
                break;
            case 2:
                show(new ChangePinFragment());
                break;
            case 3:
                show(new ChangeKeyboardLockFragment());
                break;
            default:
                new AppPreferences(this).setScreenlockType("none");
                exitScreenLockChange();
                break;
        }
    }

    /** Called once the new lock is saved. */
    public void exitScreenLockChange() {
        checkScreenLock();
    }

    private boolean isLockMissing() {
        return PasswordUtil.getPasswordMinimumQuality(this) != DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED
                && "none".equals(new AppPreferences(this).getScreenlockType());
    }

    /** Finishes when the lock meets the policy, else shows the lock-type list again. */
    void checkScreenLock() {
        if (isLockMissing()) {
            show(new ChooseLockTypeFragment());
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (isLockMissing()) {
            new AlertDialog.Builder(this).setMessage(getString(AppStrings.enterNewCredential)).setCancelable(false)
                    .setPositiveButton(getString(AppStrings.okButtonLabel), new ChangeScreenLockClickListener(this)).show();
        } else {
            super.onBackPressed();
        }
    }
}
