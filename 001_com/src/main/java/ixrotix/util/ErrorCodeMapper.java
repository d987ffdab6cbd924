/*
 * Translates a numeric error code into the string resource id of its user message, and for most
 * codes writes one log line naming the code. The log tag is ActivationErrors.TAG joined to a
 * category: domain verification for codes 0 to 5, 123, the subscription codes and unknown codes;
 * email verification for 9 to 15 and 17 to 20; policy and setting application for 40 and 50; phone
 * verification for 30 and 31. No state is kept, so calls may come in any order.
 */
package ixrotix.util;

import android.util.Log;

import com.ixrotix.app.core.AppStrings;

/**
 * Translates error codes to friendly messages.
 */
public class ErrorCodeMapper {
    /**
     * Returns the resource id for exceptionCode and never throws for an unknown code, since the
     * default branch supplies a generic message. Several codes share a message: 5 and 123, 9 and
     * 19, 11002 and 11006. Example: 12 gives errorTlsRequired and logs TLS_REQUIRED under the
     * email verification tag.
     */
    public static int getErrorMessageResId(int exceptionCode) {

        // Set by exactly one switch branch, and each branch ends in break, so no case falls
        // through into the next.
        int id;

        switch (exceptionCode) {
            // Codes 0 to 5 are domain verification failures logged at debug level, except 4, which
            // logs at verbose level.
            case 0:
                id = AppStrings.errorNoServerConnection;
                Log.d(ActivationErrors.TAG + ActivationErrors.DOMAIN_VERIFICATION_FAIL, "NO_ETP_SERVER_CONNECTION");
                break;
            case 1:
                id = AppStrings.errorDomainNotExist;
                Log.d(ActivationErrors.TAG + ActivationErrors.DOMAIN_VERIFICATION_FAIL, "DOMAIN_NOT_EXIST");
                break;
            case 2:
                id = AppStrings.errorEmailTypeNotMatch;
                Log.d(ActivationErrors.TAG + ActivationErrors.DOMAIN_VERIFICATION_FAIL, "EMAIL_TYPE_NOT_MATCH");
                break;
            case 3:
                id = AppStrings.errorSupportExchangeOnly;
                Log.d(ActivationErrors.TAG + ActivationErrors.DOMAIN_VERIFICATION_FAIL, "SUPPORT_EXCHANGE_ONLY");
                break;
            case 4:
                id = AppStrings.errorDomainGeneralSecurity;
                Log.v(ActivationErrors.TAG + ActivationErrors.DOMAIN_VERIFICATION_FAIL, "GENERAL_SECURITY");
                break;
            case 5:
                id = AppStrings.errorWrongExchangeHost;
                Log.d(ActivationErrors.TAG + ActivationErrors.DOMAIN_VERIFICATION_FAIL, "WRONG_EXCHANGE_HOST");
                break;
            // 123 gets the same message and log text as 5.
            case 123:
                id = AppStrings.errorWrongExchangeHost;
                Log.d(ActivationErrors.TAG + ActivationErrors.DOMAIN_VERIFICATION_FAIL, "WRONG_EXCHANGE_HOST");
                break;

            // Codes 11 to 15 and 17 to 20, plus 9 and 10 further down, are email verification
            // failures logged at debug level. The cases are not in numeric order, and a duplicate
            // case label does not compile, so check the whole switch before adding a code.
            case 11:

                id = AppStrings.errorIo;
                Log.d(ActivationErrors.TAG + ActivationErrors.EMAIL_VERIFICATION_FAIL, "IOERROR");
                break;
            case 12:

                id= AppStrings.errorTlsRequired;
                Log.d(ActivationErrors.TAG + ActivationErrors.EMAIL_VERIFICATION_FAIL, "TLS_REQUIRED");
                break;
            case 13:

                id=AppStrings.errorAuthRequired;
                Log.d(ActivationErrors.TAG + ActivationErrors.EMAIL_VERIFICATION_FAIL, "AUTH_REQUIRED");
                break;
            case 14:

                id=AppStrings.errorGeneralSecurity;
                Log.d(ActivationErrors.TAG + ActivationErrors.EMAIL_VERIFICATION_FAIL, "GENERAL_SECURITY");
                break;
            case 15:

                id=AppStrings.errorAuthenticationFailed;
                Log.d(ActivationErrors.TAG + ActivationErrors.EMAIL_VERIFICATION_FAIL, "AUTHENTICATION_FAILED");
                break;
            case 20:

                id=AppStrings.errorCertificateValidation;
                Log.d(ActivationErrors.TAG + ActivationErrors.EMAIL_VERIFICATION_FAIL, "CERTIFICATE_VALIDATION_ERROR");
                break;

            case 17:
                id=AppStrings.errorSecurityPoliciesRequired;

                Log.d(ActivationErrors.TAG + ActivationErrors.EMAIL_VERIFICATION_FAIL, "SECURITY_POLICIES_REQUIRED");
                break;

            case 18:

                id=AppStrings.errorSecurityPoliciesUnsupported;
                Log.d(ActivationErrors.TAG + ActivationErrors.EMAIL_VERIFICATION_FAIL, "SECURITY_POLICIES_UNSUPPORTED");
                break;

            case 19:
                id=AppStrings.errorProtocolVersionUnsupported;
                Log.d(ActivationErrors.TAG + ActivationErrors.EMAIL_VERIFICATION_FAIL, "PROTOCOL_VERSION_UNSUPPORTED");
                break;

            // 9 shares both message and log text with 19.
            case 9:
                id=AppStrings.errorProtocolVersionUnsupported;
                Log.d(ActivationErrors.TAG + ActivationErrors.EMAIL_VERIFICATION_FAIL, "PROTOCOL_VERSION_UNSUPPORTED");
                break;
            case 10:
                id=AppStrings.errorUnspecified;
                Log.d(ActivationErrors.TAG + ActivationErrors.EMAIL_VERIFICATION_FAIL, "UNSPECIFIED_EXCEPTION");
                break;

            // Setting and policy application failures log at verbose level under their own
            // category tags.
            case 50:
                id = AppStrings.errorSettingApplyFail;
                Log.v(ActivationErrors.TAG + ActivationErrors.APPLYING_SETTING_FAIL, "SETTING_APPLY_FAIL");
                break;

            case 40:
                id = AppStrings.errorPolicyApplyFail;
                Log.v(ActivationErrors.TAG + ActivationErrors.APPLYING_POLICY_FAIL, "POLICY_APPLY_FAIL");
                break;

            // 41 to 44 return their messages without writing any log line.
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

            // Phone verification codes, 31 for PHONE_FAILED and 30 for PHONE_SMS_TIMEOUT, both
            // logged at verbose level.
            case 31:
                id=AppStrings.errorPhoneFailed;
                Log.v(ActivationErrors.TAG + ActivationErrors.PHONE_VERIFICATION_FAIL, "PHONE_FAILED");
                break;
            case 30:
                id = AppStrings.errorPhoneSmsTimeout;
                Log.v(ActivationErrors.TAG + ActivationErrors.PHONE_VERIFICATION_FAIL, "PHONE_SMS_TIMEOUT");
                break;


            // subscription error codes
            case 5000:
                // Subscription codes (5000, 5002 and 11001 to 11011) log at verbose level under
                // the domain verification category; 5001, 11007, 11009 and 11010 have no case and
                // reach the default.
                id=AppStrings.errorSubscriptionNoResponse;
                Log.v(ActivationErrors.TAG + ActivationErrors.DOMAIN_VERIFICATION_FAIL, "SUBSCRIPTION_NO_RESPONSE");
                break;
            case 5002:
                id=AppStrings.errorSubscriptionMissingEmail;
                Log.v(ActivationErrors.TAG + ActivationErrors.DOMAIN_VERIFICATION_FAIL, "SUBSCRIPTION_MISSING_EMAIL");
                break;
            case 11001:
                id=AppStrings.errorSubscriptionBuildMismatch;
                Log.v(ActivationErrors.TAG + ActivationErrors.DOMAIN_VERIFICATION_FAIL, "SUBSCRIPTION_CLIENT_BUILD_DO_NOT_MATCH");
                break;
            case 11002:
                id=AppStrings.errorSubscriptionCrossServer;
                Log.v(ActivationErrors.TAG + ActivationErrors.DOMAIN_VERIFICATION_FAIL, "SUBSCRIPTION_CROSS_SERVER_ACTIVATION");
                break;
            case 11003:
                id=AppStrings.errorSubscriptionNotEnoughLicense;
                Log.v(ActivationErrors.TAG + ActivationErrors.DOMAIN_VERIFICATION_FAIL, "SUBSCRIPTION_NOT_ENOUGH_LICENSE");
                break;
            case 11004:
                id=AppStrings.errorSubscriptionForbiddenActivation;
                Log.v(ActivationErrors.TAG + ActivationErrors.DOMAIN_VERIFICATION_FAIL, "SUBSCRIPTION_FORBIDDEN_TOGGLE_ACTIVATION");
                break;
            case 11005:
                id=AppStrings.errorSubscriptionLicenseExpired;
                Log.v(ActivationErrors.TAG + ActivationErrors.DOMAIN_VERIFICATION_FAIL, "SUBSCRIPTION_LICENSE_EXPIRED");
                break;
            // 11006 reuses the message of 11002 but logs its own text,
            // SUBSCRIPTION_WRONG_INSTALLER, so the two stay distinguishable in the log.
            case 11006:
                id=AppStrings.errorSubscriptionCrossServer;
                Log.v(ActivationErrors.TAG + ActivationErrors.DOMAIN_VERIFICATION_FAIL, "SUBSCRIPTION_WRONG_INSTALLER");
                break;
            case 11008:
                id=AppStrings.errorSubscriptionForbiddenCarrierActivation;
                Log.v(ActivationErrors.TAG + ActivationErrors.DOMAIN_VERIFICATION_FAIL, "SUBSCRIPTION_FORBIDDEN_EXAMPLECARRIER_ACTIVATION");
                break;
            case 11011:
                id=AppStrings.errorSubscriptionForbiddenDomain;
                Log.v(ActivationErrors.TAG + ActivationErrors.DOMAIN_VERIFICATION_FAIL, "SUBSCRIPTION_FORBIDDEN_DOMAIN");
                break;


            // Any code without a case, such as 6, 16 or 11007, gets the generic unknown message;
            // the raw code is appended to the log text, so 16 logs UNKNOWN_ERROR_CODE 16.
            default:
                id = AppStrings.errorUnknown;
                Log.v(ActivationErrors.TAG + ActivationErrors.DOMAIN_VERIFICATION_FAIL, "UNKNOWN_ERROR_CODE " + exceptionCode);
                break;
        }

        return id;

    }


}
