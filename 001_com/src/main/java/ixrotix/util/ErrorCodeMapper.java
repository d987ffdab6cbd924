package ixrotix.util;

import android.util.Log;

import com.ixrotix.app.core.AppStrings;

/**
 * Translates error codes to friendly messages.
 */
public class ErrorCodeMapper {
    /**
     * Returns an AppStrings resource id for the code. Each known code is logged under
     * activationErrorsTag plus the message of its group. Unknown codes return errorUnknown and log
     * the code itself.
     */
    public static int getErrorMessageResId(int exceptionCode) {

        int id;

        // Code groups: 0–5 and 123 are domain verification. 9–20 are email verification. 30–31 are
        // phone verification. 40–44 are policy and device actions. 50 is settings. 5000 and up,
        // and 11001 and up, are subscription errors. Every case needs its own break, or the id is
        // overwritten by the next case.
        switch (exceptionCode) {
            case 0:
                id = AppStrings.errorNoServerConnection;
                Log.d(ActivationErrors.activationErrorsTag + ActivationErrors.domainVerifyFailMessage, "NO_ETP_SERVER_CONNECTION");
                break;
            case 1:
                id = AppStrings.errorDomainNotExist;
                Log.d(ActivationErrors.activationErrorsTag + ActivationErrors.domainVerifyFailMessage, "DOMAIN_NOT_EXIST");
                break;
            case 2:
                id = AppStrings.errorEmailTypeNotMatch;
                Log.d(ActivationErrors.activationErrorsTag + ActivationErrors.domainVerifyFailMessage, "EMAIL_TYPE_NOT_MATCH");
                break;
            case 3:
                id = AppStrings.errorSupportExchangeOnly;
                Log.d(ActivationErrors.activationErrorsTag + ActivationErrors.domainVerifyFailMessage, "SUPPORT_EXCHANGE_ONLY");
                break;
            case 4:
                id = AppStrings.errorDomainGeneralSecurity;
                // Logged at verbose level, unlike the other domain codes, which use debug.
                Log.v(ActivationErrors.activationErrorsTag + ActivationErrors.domainVerifyFailMessage, "GENERAL_SECURITY");
                break;
            case 5:
                id = AppStrings.errorWrongExchangeHost;
                Log.d(ActivationErrors.activationErrorsTag + ActivationErrors.domainVerifyFailMessage, "WRONG_EXCHANGE_HOST");
                break;
            // 123 gives the same message and log text as 5.
            case 123:
                id = AppStrings.errorWrongExchangeHost;
                Log.d(ActivationErrors.activationErrorsTag + ActivationErrors.domainVerifyFailMessage, "WRONG_EXCHANGE_HOST");
                break;

            // Codes 9–20 log under emailVerifyFailMessage rather than domainVerifyFailMessage.
            case 11:

                id = AppStrings.errorIo;
                Log.d(ActivationErrors.activationErrorsTag + ActivationErrors.emailVerifyFailMessage, "IOERROR");
                break;
            case 12:

                id= AppStrings.errorTlsRequired;
                Log.d(ActivationErrors.activationErrorsTag + ActivationErrors.emailVerifyFailMessage, "TLS_REQUIRED");
                break;
            case 13:

                id=AppStrings.errorAuthRequired;
                Log.d(ActivationErrors.activationErrorsTag + ActivationErrors.emailVerifyFailMessage, "AUTH_REQUIRED");
                break;
            case 14:

                id=AppStrings.errorGeneralSecurity;
                Log.d(ActivationErrors.activationErrorsTag + ActivationErrors.emailVerifyFailMessage, "GENERAL_SECURITY");
                break;
            case 15:

                id=AppStrings.errorAuthenticationFailed;
                Log.d(ActivationErrors.activationErrorsTag + ActivationErrors.emailVerifyFailMessage, "AUTHENTICATION_FAILED");
                break;
            case 20:

                id=AppStrings.errorCertificateValidation;
                Log.d(ActivationErrors.activationErrorsTag + ActivationErrors.emailVerifyFailMessage, "CERTIFICATE_VALIDATION_ERROR");
                break;

            case 17:
                id=AppStrings.errorSecurityPoliciesRequired;

                Log.d(ActivationErrors.activationErrorsTag + ActivationErrors.emailVerifyFailMessage, "SECURITY_POLICIES_REQUIRED");
                break;

            case 18:

                id=AppStrings.errorSecurityPoliciesUnsupported;
                Log.d(ActivationErrors.activationErrorsTag + ActivationErrors.emailVerifyFailMessage, "SECURITY_POLICIES_UNSUPPORTED");
                break;

            case 19:
                id=AppStrings.errorProtocolVersionUnsupported;
                Log.d(ActivationErrors.activationErrorsTag + ActivationErrors.emailVerifyFailMessage, "PROTOCOL_VERSION_UNSUPPORTED");
                break;

            // 9 gives the same message as 19.
            case 9:
                id=AppStrings.errorProtocolVersionUnsupported;
                Log.d(ActivationErrors.activationErrorsTag + ActivationErrors.emailVerifyFailMessage, "PROTOCOL_VERSION_UNSUPPORTED");
                break;
            case 10:
                id=AppStrings.errorUnspecified;
                Log.d(ActivationErrors.activationErrorsTag + ActivationErrors.emailVerifyFailMessage, "UNSPECIFIED_EXCEPTION");
                break;

            case 50:
                id = AppStrings.errorSettingApplyFail;
                Log.v(ActivationErrors.activationErrorsTag + ActivationErrors.settingFailMessage, "SETTING_APPLY_FAIL");
                break;

            case 40:
                id = AppStrings.errorPolicyApplyFail;
                Log.v(ActivationErrors.activationErrorsTag + ActivationErrors.policyFailMessage, "POLICY_APPLY_FAIL");
                break;

            // Codes 41–44 return a message without writing any log line.
            case 41:
                id = AppStrings.errorClearPasswordFail;
                break;

            case 42:
                id = AppStrings.errorClearWifiFail;
                break;

            case 43:
                id = AppStrings.errorResetDataFail;
                break;

            case 44:
                id = AppStrings.errorLockDeviceFail;
                break;

            case 31:
                id=AppStrings.errorPhoneFailed;
                Log.v(ActivationErrors.activationErrorsTag + ActivationErrors.phoneVerifyFailMessage, "PHONE_FAILED");
                break;
            case 30:
                id = AppStrings.errorPhoneSmsTimeout;
                Log.v(ActivationErrors.activationErrorsTag + ActivationErrors.phoneVerifyFailMessage, "PHONE_SMS_TIMEOUT");
                break;


            // subscription error codes
            case 5000:
                id=AppStrings.errorSubscriptionNoResponse;
                Log.v(ActivationErrors.activationErrorsTag + ActivationErrors.domainVerifyFailMessage, "SUBSCRIPTION_NO_RESPONSE");
                break;
            case 5002:
                id=AppStrings.errorSubscriptionMissingEmail;
                Log.v(ActivationErrors.activationErrorsTag + ActivationErrors.domainVerifyFailMessage, "SUBSCRIPTION_MISSING_EMAIL");
                break;
            case 11001:
                id=AppStrings.errorSubscriptionBuildMismatch;
                Log.v(ActivationErrors.activationErrorsTag + ActivationErrors.domainVerifyFailMessage, "SUBSCRIPTION_CLIENT_BUILD_DO_NOT_MATCH");
                break;
            case 11002:
                id=AppStrings.errorSubscriptionCrossServer;
                Log.v(ActivationErrors.activationErrorsTag + ActivationErrors.domainVerifyFailMessage, "SUBSCRIPTION_CROSS_SERVER_ACTIVATION");
                break;
            case 11003:
                id=AppStrings.errorSubscriptionNotEnoughLicense;
                Log.v(ActivationErrors.activationErrorsTag + ActivationErrors.domainVerifyFailMessage, "SUBSCRIPTION_NOT_ENOUGH_LICENSE");
                break;
            case 11004:
                id=AppStrings.errorSubscriptionForbiddenActivation;
                Log.v(ActivationErrors.activationErrorsTag + ActivationErrors.domainVerifyFailMessage, "SUBSCRIPTION_FORBIDDEN_TOGGLE_ACTIVATION");
                break;
            case 11005:
                id=AppStrings.errorSubscriptionLicenseExpired;
                Log.v(ActivationErrors.activationErrorsTag + ActivationErrors.domainVerifyFailMessage, "SUBSCRIPTION_LICENSE_EXPIRED");
                break;
            // 11006 shows the cross-server message, although its log text names a wrong installer.
            case 11006:
                id=AppStrings.errorSubscriptionCrossServer;
                Log.v(ActivationErrors.activationErrorsTag + ActivationErrors.domainVerifyFailMessage, "SUBSCRIPTION_WRONG_INSTALLER");
                break;
            case 11008:
                id=AppStrings.errorSubscriptionForbiddenCarrierActivation;
                Log.v(ActivationErrors.activationErrorsTag + ActivationErrors.domainVerifyFailMessage, "SUBSCRIPTION_FORBIDDEN_EXAMPLECARRIER_ACTIVATION");
                break;
            case 11011:
                id=AppStrings.errorSubscriptionForbiddenDomain;
                Log.v(ActivationErrors.activationErrorsTag + ActivationErrors.domainVerifyFailMessage, "SUBSCRIPTION_FORBIDDEN_DOMAIN");
                break;


            // Unlisted codes, including gaps such as 11007, 11009 and 11010, end here.
            default:
                id = AppStrings.errorUnknown;
                Log.v(ActivationErrors.activationErrorsTag + ActivationErrors.domainVerifyFailMessage, "UNKNOWN_ERROR_CODE " + exceptionCode);
                break;
        }

        return id;

    }


}
