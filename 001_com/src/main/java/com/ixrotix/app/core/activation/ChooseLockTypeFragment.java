/*
 * Lets the user pick a screen-lock type allowed by the device's password policy and passes the
 * choice to the hosting activity. After the activity is created, computeLockTypes clears the
 * entries in lockTypeEnabled (0 none, 1 pattern, 2 pin, 3 link) that the policy's minimum quality
 * or length rules out. Under ActivationActivity, if none is still allowed the screen is skipped: a
 * policy-OK broadcast is sent, the token becomes "none" and the step finishes. Otherwise a single
 * allowed type is chosen automatically, and several allowed types are shown as clickable rows
 * whose view ids are their indexes. ActivationActivity gets the type as the manager's token;
 * ChangeScreenLockActivity gets the index through selectStep.
 */
package com.ixrotix.app.core.activation;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrotix.app.core.Drawables;
import com.ixrotix.app.core.LayoutIds;
import com.ixrotix.app.core.ResourceIds;
import com.ixrotix.app.core.ViewIds;
import com.ixrotix.app.core.screenlock.ChangeScreenLockActivity;

import ixrotix.util.PasswordUtil;
import ixrotix.util.Utils;

public class ChooseLockTypeFragment extends BaseActivationFragment implements View.OnClickListener {
    private static final ActivationStep STEP = ActivationStep.STEP_ACTIVATION;
    private static final ActivationProgress progress = ActivationProgress.PROGRESS_CHOOSE_LOCK_TYPE;
	/**
	 * Number of allowed types. It is counted only when the screen isn't skipped and stays 0 when
	 * it is.
	 */
	private int selectedCount = 0;
	private boolean[] lockTypeEnabled = { true, true, true, true };
	/**
	 * -1 marks the none entry, whose row gets no icon.
	 */
	private int[] lockTypeIcons = { -1, Drawables.iconPattern, Drawables.iconPin, Drawables.iconLink };
	private String[] lockTypeNames;
	private int lockType;
	private Activity activity;
	
	@Override
	public View onCreateView(LayoutInflater inflater, android.view.ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(LayoutIds.fragmentChooseLockType, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = getActivity();
		
		initViews(getView());
	}
	
	private void initViews(View view) {
		Log.i("ChooseLockType", "initUI");
		View root = view.findViewById(ViewIds.root);
        Utils.setTiledBackground(activity, root, Drawables.backgroundTile);
		
        // Indexed like lockTypeEnabled, so the array needs an entry at every allowed index up to
        // 3.
        lockTypeNames = activity.getResources().getStringArray(ResourceIds.secondResId);
        
		computeLockTypes();
		// Skipping needs both conditions. Under ChangeScreenLockActivity, the none option is
		// listed or auto-selected like any other type.
		if (lockTypeEnabled[0] && activity instanceof ActivationActivity) {
			sendPolicyStatusOk();
			ActivationManager.getInstance(activity).setToken("none");
			((ActivationActivity)activity).onStepFinish(STEP, progress, StepResult.STATUS_NEXT);
		} else {
			for (int i = 0; i <= 3; i++) {
				if (lockTypeEnabled[i])
					selectedCount++;
			}
			// Example: ALPHABETIC quality leaves only index 3, so link is selected without showing
			// the list.
			if (selectedCount == 1) {
				for (int i = 0; i <= 3; i++) {
					if (lockTypeEnabled[i]){
						if(activity instanceof ActivationActivity){
							selectLockType(i);
						} else if(activity instanceof ChangeScreenLockActivity){
							((ChangeScreenLockActivity)activity).selectStep(i);
						}
					}
				}
			} else {
				addLockTypeViews();
			}
		}
	}
	
	private void computeLockTypes() {
		lockType = PasswordUtil.getPasswordMinimumQuality(activity);
		int minimumPasswordLength = PasswordUtil.getPasswordMinimumLength(activity);

		switch (lockType) {
		case DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED:
			// UNSPECIFIED keeps none, pin and link; pattern stays only when the minimum length is
			// 1 to 9.
			lockTypeEnabled[1] = isValidLockType(minimumPasswordLength);
			break;
		case DevicePolicyManager.PASSWORD_QUALITY_SOMETHING:
			lockTypeEnabled[0] = false;
			lockTypeEnabled[1] = isValidLockType(minimumPasswordLength);
			break;
		// NUMERIC leaves pin and link, so two rows are shown.
		case DevicePolicyManager.PASSWORD_QUALITY_NUMERIC:
			lockTypeEnabled[0] = false;
			lockTypeEnabled[1] = false;
			break;
		case DevicePolicyManager.PASSWORD_QUALITY_ALPHABETIC:
		case DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC:
		case DevicePolicyManager.PASSWORD_QUALITY_COMPLEX:
			lockTypeEnabled[0] = false;
			lockTypeEnabled[1] = false;
			lockTypeEnabled[2] = false;
			break;
		// Any other quality keeps all four types enabled.
		default:
			break;
		}
	}
	
    private void addLockTypeViews() {
        LayoutInflater inflater = activity.getLayoutInflater();
        LinearLayout list = (LinearLayout) getView().findViewById(ViewIds.lockTypeList);
        // Cleared first so that a repeated call doesn't add the rows twice.
        list.removeAllViews();

		for (int i = 0; i <= 3; i++) {
			if (!lockTypeEnabled[i])
				continue;

            // A divider goes before each row and one more after the loop, so every row sits
            // between two dividers.
            list.addView(createDivider());

            View view = inflater.inflate(LayoutIds.lockTypeItem, null);
            // The index becomes the view id, and onClick passes it back as the chosen type.
            view.setId(i);
            view.setOnClickListener(this);

            TextView name = (TextView) view.findViewById(ViewIds.lockTypeLabel);
            name.setText(lockTypeNames[i]);

            if (lockTypeIcons[i] != -1) {
                ImageView icon = (ImageView) view.findViewById(ViewIds.lockTypeIcon);
                icon.setImageResource(lockTypeIcons[i]);
            }

            list.addView(view);
		}

        list.addView(createDivider());
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(activity instanceof ActivationActivity){
			selectLockType(id);
		} else if(activity instanceof ChangeScreenLockActivity){
			((ChangeScreenLockActivity)activity).selectStep(id);
		}
	}
	
	/**
	 * Reached only when the host is ActivationActivity, which keeps the cast below valid.
	 */
	private void selectLockType(int which) {
		String screenlockType = "none";

		switch (which) {
		case 0:
			screenlockType = "none";
			break;
		case 1:
			screenlockType = "pattern";
			break;
		case 2:
			screenlockType = "pin";
			break;
		case 3:
			screenlockType = "link";
			break;
		// An index outside 0 to 3 keeps "none".
		default:
			break;
		}
		ActivationManager.getInstance(activity).setToken(screenlockType);
		
		((ActivationActivity)activity).onStepFinish(STEP, progress, StepResult.STATUS_NEXT);
	}
	
	protected void sendPolicyStatusOk() {
        Intent intent = new Intent("com.ixrotix.policy.POLICY_STATUS_OK");
        activity.sendBroadcast(intent);
	}
	
	protected boolean isValidLockType(int passwordLength) {
		// Example: a minimum length of 4 passes, while 0 or 10 disables the pattern type.
		return passwordLength >= 1 && passwordLength <= 9;
	}
	
    View createDivider() {
        View view = new View(activity);
        view.setBackgroundResource(Drawables.divider);
        return view;
    }
    
    @Override
    public ActivationStep getStep() {
    	return ActivationStep.STEP_ACTIVATION;
    }
    
    @Override
    public ActivationProgress getProgress() {
    	return ActivationProgress.PROGRESS_CHOOSE_LOCK_TYPE;
    }
    
    public int getSelectedCount() {
    	return selectedCount;
    }
}
