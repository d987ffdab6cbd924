/*
 * Collects the account email and password for the setup step of activation and hands them to
 * ActivationManager. onActivityCreated binds the views through initViews, onResume prefills the
 * email from stored account info or activation preferences, and the shared EmailTextWatcher
 * re-evaluates the next button on every edit. Pressing next stores the credentials, unless a
 * server error is showing, and reports STATUS_NEXT to ActivationActivity. The activity later calls
 * showProgress and handleStatus to reflect the server result, and firstLoad and hasServerError
 * together decide whether the button is enabled.
 */
package com.ixrotix.app.core.activation;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixrotix.app.core.AppStrings;
import com.ixrotix.app.core.Drawables;
import com.ixrotix.app.core.LayoutIds;
import com.ixrotix.app.core.ViewIds;
import com.ixrotix.mdm.MDMPreferences;

import ixrotix.util.KeyboardUtil;
import ixrotix.util.Utils;

public class EmailSetupFragment extends BaseActivationFragment implements View.OnClickListener {
    /**
     * Host activity cached in onActivityCreated; every method that reads resources or calls
     * ActivationManager needs it set first.
     */
    protected Activity activity;

    protected EditText emailField;
    protected EditText passwordField;

    protected Button nextButton;

    private TextView progressText;
    private ProgressBar progressBar;
    private View errorContainer;
    private TextView errorText;

    ScrollView scrollView;

    private final ActivationStep step = ActivationStep.STEP_SETUP;
    private final ActivationProgress progressState = ActivationProgress.PROGRESS_SETUP_EMAIL;

    /**
     * Stays true until the first handleStatus call; while true the button reads start and stays
     * disabled regardless of input.
     */
    private boolean firstLoad = true;
    /**
     * Set when handleStatus receives an error and cleared by showProgress; while set, next acts as
     * retry and the stored credentials are not rewritten.
     */
    private boolean hasServerError = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.emailSetup, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        View view = getView();
        initViews(view);
    }

    /**
     * True only for a non-null value that differs from value2, so a null preference never fills or
     * locks the field.
     */
    private boolean isDifferent(String value1, String value2) {
        return (value1 != null) && !value1.equals(value2);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Saved account info gives the initial email, but a stored activation address below can
        // overwrite it.
        if(ActivationManager.getInstance(activity).getAccountInfo() != null)
            emailField.setText(ActivationManager.getInstance(activity).getAccountInfo().username);

        MDMPreferences preferences = new MDMPreferences(activity);

        // lnEmail stays empty unless the activation type matches one of the two recognised values,
        // in which case that type's stored address is read.
        String lnEmail = "";
        String activationType = preferences.getString("com.ixrotix.mdm.activation_ac_type", "");
        if(activationType == null)
            activationType = "";

        if (activationType.equals("EXCHANGE")) {
            lnEmail = preferences.getString("com.ixrotix.mdm.activation_exchange_email", "");
        } else if (activationType.equals("LOTUS_TRAVELER")) {
            lnEmail = preferences.getString("com.ixrotix.mdm.activation_ln_email", "");
        }

        // Inside this branch isDifferent is true, so a non-empty stored address is written into
        // the field and the field is disabled for editing.
        if(isDifferent(lnEmail, "")){
            emailField.setText(lnEmail);
            emailField.setEnabled(!isDifferent(lnEmail, ""));
        }
        // The password is cleared on every resume, so it must be typed again after leaving the
        // screen.
        passwordField.setText("");

        ActivationManager.getInstance(activity).resetInfoState();
        Editable email = emailField.getText();
        // Keyboard is hidden when an email is already present and shown when the field is empty.
        if(email != null && email.toString().length() > 0)
            KeyboardUtil.hideKeyboard(activity, emailField);
        else
            KeyboardUtil.showKeyboard(activity, emailField);
    }

    protected void initViews(View rootView){
        activity.setTitle(getString(AppStrings.emailSetupTitle));

        // Background
        View scrollView = rootView.findViewById(ViewIds.background);
        Utils.setTiledBackground(activity, scrollView, Drawables.tiledBackground);

        TextView title = (TextView) rootView.findViewById(ViewIds.emailTitle);
        title.setText(getString(AppStrings.emailSetupTitle));

        TextView subtitle = (TextView) rootView.findViewById(ViewIds.emailSubtitle);
        subtitle.setText(Html.fromHtml(getString(AppStrings.emailSetupSubtitle)));

        this.scrollView = (ScrollView) rootView.findViewById(ViewIds.emailScroll);

        emailField = (EditText) rootView.findViewById(ViewIds.emailField);
        passwordField = (EditText) rootView.findViewById(ViewIds.passwordField);

        passwordField.setTypeface(Typeface.DEFAULT);
        passwordField.setTransformationMethod(new PasswordTransformationMethod());

        emailField.addTextChangedListener(textWatcher);
        passwordField.addTextChangedListener(textWatcher);

        progressBar = (ProgressBar) rootView.findViewById(ViewIds.progressBar);
        progressText = (TextView) rootView.findViewById(ViewIds.progressText);
        errorContainer = rootView.findViewById(ViewIds.errorContainer);
        errorText = (TextView) rootView.findViewById(ViewIds.errorText);

        nextButton = (Button) rootView.findViewById(ViewIds.nextButton);

        // When the view is rebuilt after a status has already arrived, the label becomes next and
        // the progress indicator is hidden.
        if(firstLoad) {
            nextButton.setText(activity.getResources().getString(AppStrings.startButtonLabel));
        } else {
            nextButton.setText(activity.getResources().getString(AppStrings.nextButtonLabel));
            hideProgress();
        }

        nextButton.setOnClickListener(this);
        // Starts disabled; only the text watcher path or handleStatus can enable it.
        nextButton.setEnabled(false);

        // Runs after the watcher is attached, so writing the saved email also re-evaluates the
        // button; onResume may later replace this value.
        restoreEmail();
    }

    /**
     * One watcher serves both fields; handleStatus removes it in the need-update case so edits
     * stop changing the button.
     */
    protected TextWatcher textWatcher = new EmailTextWatcher(this);

    /**
     * Check order matters: firstLoad keeps the button off, a server error forces it on so the user
     * can retry, and only otherwise is the input validated.
     */
    protected void updateNextButton() {
        if(firstLoad) {
            nextButton.setEnabled(false);
        } else if(hasServerError) {
            nextButton.setEnabled(true);
        } else {
            // A typed password clears the email error; validateEmail can set it again in the same
            // pass.
            if(!passwordField.getText().toString().equals(""))
                emailField.setError(null);
            nextButton.setEnabled(isInputValid());
        }
    }

    /**
     * Short-circuit order means validateEmail, which may set an error message, runs only for a
     * non-empty email.
     */
    protected boolean isInputValid() {
        return !emailField.getText().toString().equals("")
        &&     validateEmail(emailField)
        &&     !passwordField.getText().toString().equals("");
    }

    protected boolean validateEmail(EditText emailField) {
        String text = emailField.getText().toString();
        boolean valid = Patterns.EMAIL_ADDRESS.matcher(text).matches();

        // An invalid address is flagged only if the field already shows an error or is not
        // focused; for example, typing user@ into a focused field with no error shows nothing
        // until focus leaves.
        if(!valid && (this.emailField.getError() != null || !this.emailField.isFocused()))
            emailField.setError(activity.getString(AppStrings.invalidEmail));
        else emailField.setError(null);
        return valid;
    }

    protected String getEmail() {
        // Trimmed, whereas the password is returned exactly as typed.
        return this.emailField.getText().toString().trim();
    }

    protected String getPassword() {
        return this.passwordField.getText().toString();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == ViewIds.nextButton) {
            KeyboardUtil.hideKeyboard(activity, emailField);

            // After a server error the earlier account info is kept and the step is simply
            // submitted again.
            if(!hasServerError) {
                ActivationManager activationManager = ActivationManager.getInstance(activity);
                activationManager.createAccountInfo(getEmail(), getPassword());
                // The account device id is built from the trimmed email through
                // buildAccountPrefix.
                activationManager.setAccountDeviceId(ActivationManager.buildAccountPrefix(activity, getEmail()));
            }

            ((ActivationActivity) activity).onStepFinish(step, progressState, StepResult.STATUS_NEXT);
        }
    }

    @Override
    public ActivationStep getStep() {
        return step;
    }

    @Override
    public ActivationProgress getProgress() {
        return progressState;
    }

    /**
     * Applies the server result; any call ends the first-load state and hides progress.
     * Need-update detaches the watcher and turns the button into an always-enabled update button;
     * other statuses show the error with a retry label when error is non-null, otherwise restore
     * the next label and re-check the input.
     */
    public void handleStatus(UpdateStatus status, String error) {
        firstLoad = false;
        hideProgress();

        switch(status) {
            case STATUS_NEED_UPDATE: {
                emailField.removeTextChangedListener(textWatcher);
                passwordField.removeTextChangedListener(textWatcher);

                ActivationManager.getInstance(activity).setFlagged(true);
                nextButton.setEnabled(true);
                nextButton.setText(activity.getResources().getString(AppStrings.updateButtonLabel));
                break;
            }
            default: {
                if(error != null) {
                    showError(error);
                    nextButton.setEnabled(true);
                    nextButton.setText(activity.getString(AppStrings.retryButtonLabel));
                    hasServerError = true;
                } else {
                    ActivationManager.getInstance(activity).setFlagged(false);
                    nextButton.setText(activity.getResources().getString(AppStrings.nextButtonLabel));
                    updateNextButton();
                }

                // Runs after both branches above, so the flag is false after every status other
                // than need-update.
                ActivationManager.getInstance(activity).setFlagged(false);
                if(!hasServerError)
                    nextButton.setText(activity.getResources().getString(AppStrings.nextButtonLabel));
                updateNextButton();
            }
        }
    }

    /**
     * Hides any earlier error and disables the button while a request is pending; resetting
     * hasServerError lets the next handleStatus decide afresh.
     */
    public void showProgress() {
        errorContainer.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        progressText.setVisibility(View.VISIBLE);
        progressText.setText(activity.getResources().getString(AppStrings.progressLabel));

        nextButton.setEnabled(false);

        hasServerError = false;
    }

    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
        progressText.setVisibility(View.GONE);
    }

    /**
     * Null-safe form of getEmail that returns an empty string when the field has no text.
     */
    public String getEmailInput(){
        Editable email = emailField.getText();
        return email == null ? "" : email.toString().trim();
    }

    private void restoreEmail() {
        String lastEmail = ActivationManager.getInstance(activity).loadSavedEmail();
        emailField.setText(lastEmail);
    }

    /**
     * Only the panel and its text change here; the button state is left to the caller.
     */
    void showError(String errorMessage){
        errorContainer.setVisibility(View.VISIBLE);
        errorText.setText(errorMessage);
        // wait for redraw and request scroll
        scrollView.post(new ScrollToBottomRunnable2(this));
    }

    /**
     * Reports hasServerError rather than the panel's visibility, so it turns false as soon as
     * showProgress runs.
     */
    public boolean isErrorShown() {
        return hasServerError;
    }
}
