/*
 * Verifies an email account during activation on a worker thread and reports the outcome as an
 * integer code to an InfoCollectionListener, where -1 means success. It fetches domain info,
 * stores it as device info and checks the license. It then takes the host type from the account
 * when the account has its own (enabled) configuration, and from the domain info otherwise.
 * Exchange-style, IMAP or POP3 validation then tries the candidate configurations in order, and
 * validation failures are shifted into the 10–19 range. Results are dropped once the thread has
 * been interrupted.
 */
package com.ixrotix.app.core.activation;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.RemoteException;

import java.security.SecureRandom;
import java.util.Random;

import org.json.JSONException;

import com.ixrotix.app.email.service.IAccountCheckingService;

import ixrotix.app.SecureSharedPreferences;
import ixrotix.util.ActivationUtil;
import ixrotix.util.Analytics;
import ixrotix.util.AnalyticsTracker;
import ixrotix.util.DomainInfo;
import ixrotix.util.EmailAccount;
import ixrotix.util.EmailSetup;
import ixrotix.util.ErrorCodeException;
import ixrotix.util.EtpLog;
import ixrotix.util.ExchangeConfig;
import ixrotix.util.ExchangeUtil;
import ixrotix.util.HostType;
import ixrotix.util.MailSettingsSync;
import ixrotix.util.Pop3Config;
import ixrotix.util.ServerApi;
import ixrotix.util.ThemeResources;

public class EmailVerificationThread implements Runnable {
	
	private Context context;
	private EmailAccount account;
	private InfoCollectionListener callback;
	/**
	 * Domain info from run. The verify methods read its candidate lists only for an account
	 * without its own configuration, and on that path run has already returned if it is null.
	 */
	private DomainInfo result;

    static private final char[] letters =
            "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
    static private final char[] alphanumerics =
            "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".toCharArray();

    /**
     * Used by validateAccountSettings; while it is null, that method makes no remote call and
     * returns {-1, -1}.
     */
    private IAccountCheckingService emailService;

	public EmailVerificationThread(Context context, EmailAccount account, InfoCollectionListener callback) {
		this.context = context;
		this.account = account;
		this.callback = callback;
	}

    /**
     * Each character is drawn uniformly from symbols with a SecureRandom. A length of 0 gives an
     * empty string, and an empty symbols array makes nextInt throw for any positive length.
     */
    private String randomString(int length, char[] symbols) {
        int charsCount = symbols.length;
        String result = "";
        Random rand = new SecureRandom();
        for (int i = 0; i < length; i++) {
            result += symbols[rand.nextInt(charsCount)];
        }
        return result;
    }

    private String randomLetters(int length) {
        return randomString(length, letters);
    }

    private String randomAlphanumeric(int length) {
        return randomString(length, alphanumerics);
    }

    /**
     * Builds a throwaway Exchange config with a random user ("user" plus 4 letters), an
     * 8-character password and a random device id. The host is everything after the last '@' in
     * the account username; with no '@', lastIndexOf gives -1 and the whole username becomes the
     * host.
     */
    private ExchangeConfig createAccountConfig(String email) {
        ExchangeConfig c = new ExchangeConfig(context);
        c.exchangeUser = "user" + randomLetters(4);
        c.exchangePassword = randomAlphanumeric(8);
        c.exchangeHost = account.username.substring(account.username.lastIndexOf("@") + 1);
        c.deviceId = "etp" + randomAlphanumeric(10);
        return c;
    }

    /**
     * Tests a connection with the random config and stores the boolean outcome as the activation
     * state for the username.
     */
    private void checkAndSaveEmail() {
        ExchangeConfig config = createAccountConfig(account.username);
        boolean result = new ExchangeUtil().testConnection(config);
        ActivationUtil.setActivationState(account.username, result);
    }

	private void saveEmailStatus() {
        checkAndSaveEmail();
	}
	
	@Override
	public void run() {
		EtpLog.info("EmailVerificationThread", "run");

		// onEmailVerificationStart is signalled before any network work; the outcome arrives later through onResult.
		callback.onEmailVerificationStart();
	
		// Captured here, and set again from the requestService polled below before IMAP or POP3
		// validation.
		emailService = callback.getRequestService();
		
		// A null result is handled as an unknown domain in both branches below.
		result = EmailSetup.requestEmailInfo(context, account, ThemeResources.getThemePackageName(context));
        // Stored even when null, and before any license or host check.
        ActivationManager.getInstance(context).setDeviceInfo(result);
		
		// An enabled account supplies its own settings and host type; otherwise the host type
		// comes from the domain info.
		boolean isCustomConfig = account.enabled;
		HostType hostType = account.hostType;
		IAccountCheckingService requestService = callback.getRequestService();
		
		if (isCustomConfig) {
			EtpLog.verbose("EmailVerificationThread", "isCustomConfig");
			if (result != null) {
				// Code 2 reports that the user-chosen host type differs from the one in the domain
				// info.
				if (result.hostType != account.hostType) {
					reportResult(2);
					return;
				}
				
			} else {
				// Only for one specific theme package does a null lookup end the custom path with
				// 11004; other themes go on to the license check.
				if(ThemeResources.getThemePackageName(context)!=null && ThemeResources.getThemePackageName(context).equals("com.att.atttoggleinstaller")){
					EtpLog.info("EmailVerificationThread", "No such domain. tell user Domain is not activated, please contact your Corporate IT Manager.");
                    reportResult(11004);
                    return;
				}
			}

            // -1 from checkLicense lets the run continue; any other value is reported as it is and
            // ends the run.
            int errorCode = ServerApi.checkLicense(context,account.username);
			if (errorCode != -1) {
                reportResult(errorCode);
                return;
            }

		} else {
            // check the license
            int errorCode = ServerApi.checkLicense(context,account.username);
            // Here the license is checked before the null lookup is examined, so a license error
            // takes priority over the unknown-domain handling.
            if (errorCode != -1) {
                reportResult(errorCode);
                return;
            }

            // try to verify the host type
			if (result == null) {
				// Themes for which isToggleInstallerTheme is true end with 11004.
				if(ThemeResources.getThemePackageName(context)!=null && ThemeResources.isToggleInstallerTheme(context)){
					EtpLog.info("EmailVerificationThread", "No such domain. tell user Domain is not activated, please contact your Corporate IT Manager.");
                    reportResult(11004);
                    return;
				}
				else if (ThemeResources.getThemePackageName(context)!=null && ThemeResources.getThemePackageName(context).equals("com.turkcell.divide")){
					EtpLog.info("EmailVerificationThread", "No such domain. check model");
					int inner_errorCode = ServerApi.checkLicense(context,account.username);
					if (inner_errorCode == 11008) {
						EtpLog.info("EmailVerificationThread", "Tell user model not match, please contact your Support");
						reportResult(inner_errorCode);
						return;
					}
				}
				// An unknown domain is probed with a random test account, the outcome is saved as
				// the activation state, and code 1 is reported before the analytics event.
				saveEmailStatus();
				reportResult(1);
				AnalyticsTracker.trackActivation(context, EmailVerificationThread.class, Analytics.UNREGISTERED_DOMAIN);
				return;
			} else {
                // On the default path the verify step uses the host type from the domain info.
                hostType = result.hostType;
            }
		}

		// The host type is committed to DEBUG_INFO after verification, or just before the AUTO
		// throw. An interrupted IMAP or POP3 wait returns before the commit.
		SecureSharedPreferences header = new SecureSharedPreferences(context, "DEBUG_INFO", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = header.edit();
		switch (hostType) {
		case EXCHANGE:
			// Setting account.hostType first matters, because verifyExchangeEmail uses it to
			// choose the Exchange or LOTUS_TRAVELER settings update on success.
			account.hostType = HostType.EXCHANGE;
			editor.putString("HOST_TYPE", "EXCHANGE");
			verifyExchangeEmail();
			break;
		case IMAP:
			// Polls every 300 ms until the service is available. An interrupt is logged, the
			// thread's interrupt flag is restored and the thread ends without a result.
			while (requestService == null) {
                try {
                    EtpLog.info("EmailVerificationThread", "sleep");
                    Thread.sleep(300);
                    requestService = callback.getRequestService();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                    return;
                }
            }
			if(requestService==null){
				throw new IllegalStateException("Cannot connect to service");
			}
			emailService = requestService;
			account.hostType = HostType.IMAP;
			editor.putString("HOST_TYPE", "IMAP");
			verifyImapEmail(true);
			break;	
		case POP3:
			// Same 300 ms wait for the service as in the IMAP case, with the same interrupt
			// handling.
			while (requestService == null) {
                try {
                    EtpLog.info("EmailVerificationThread", "sleep");
                    Thread.sleep(300);
                    requestService = callback.getRequestService();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                    return;
                }
            }
			if(requestService==null){
				throw new IllegalStateException("Cannot connect to service");
			}
			emailService = requestService;
			account.hostType = HostType.POP3;
			editor.putString("HOST_TYPE", "POP3");
			verifyPop3Email(true);
			break;
		// AUTO is not resolved here; the type is committed and an IllegalStateException then ends
		// the thread.
		case AUTO:
			editor.putString("HOST_TYPE", "AUTO");
			editor.commit();
			throw new IllegalStateException("hostType == auto");
		case LOTUS_TRAVELER:
			// LOTUS_TRAVELER goes through the same Exchange verification, and this host type makes
			// it call the Lotus update on success.
			account.hostType = HostType.LOTUS_TRAVELER;
			editor.putString("HOST_TYPE", "LOTUS TRAVELER");
			verifyExchangeEmail();
			break;
		}
		
		editor.commit();
	}
	
	/**
	 * Thread.interrupted() both tests and clears the flag, so a pending interrupt suppresses this
	 * one report and later checks see no interrupt.
	 */
	private void reportResult(int resultCode) {
		if (!Thread.interrupted()) {
			callback.onResult(resultCode);
		}
	}
	
	/**
	 * Without its own configuration, the account tries each fetched Exchange config in order and
	 * keeps the first that passes; with one, only the account's config is tried. An empty
	 * candidate list leaves errorCode at -1, so success is reported. On failure the last tried
	 * config's code is mapped, and an account without its own configuration is left holding the
	 * first candidate.
	 */
	private void verifyExchangeEmail() {
		EtpLog.verbose("EmailVerificationThread", "verifyExchangeEmail");
		int errorCode = -1;
		if (!account.enabled) {
			int size = result.exchangeConfigs.length;
			EtpLog.info("EmailVerificationThread", "verifyEmail size: " + size);
			for (int i = 0; i < size; i++) {
				errorCode = verifyExchangeAccount(result.exchangeConfigs[i]);
				if (errorCode == -1) {
					// if succeed
					account.exchangeConfig = result.exchangeConfigs[i];
					break;
				}
			}
		} else {
			errorCode = verifyExchangeAccount(account.exchangeConfig);
		}
		if (errorCode == -1) {
			// Success is reported directly, with the same interrupt check that reportResult
			// applies.
			if (!Thread.interrupted()) {
				if (account.enabled) {
					if (account.hostType == HostType.EXCHANGE) {
						// Only an account with its own configuration is written back; for a
						// default config the chosen candidate is just stored on the account.
						ExchangeUtil.updateExchangeInfo(account.exchangeConfig);
					}
					if (account.hostType == HostType.LOTUS_TRAVELER) {
						ExchangeUtil.updateLotusInfo(account.exchangeConfig);
					}
				}
				callback.onResult(-1);
			}
		} else {
			int val = mapResultCode(errorCode);
			if (!account.enabled && result.exchangeConfigs.length > 0) {
				account.exchangeConfig = result.exchangeConfigs[0];
			}
			reportResult(val);
		}
	}
	
	/**
	 * Returns -1 on success, otherwise an error code. Each domain is tried with the user name
	 * built with true; on an ErrorCodeException it is retried with false, except for one specific
	 * host. The first passing attempt ends the loop.
	 */
	private int verifyExchangeAccount(ExchangeConfig config) {
		boolean fail = true;
        int error_code = 0;

		ExchangeUtil exc = new ExchangeUtil();
		config.exchangeGuardian = false;
		if (!config.exchangeGuardian) {
			EtpLog.info("EmailVerificationThread", "exchange_guardian: false");

            int size = 0;

            if (config.exchangeDomains != null) {
                size = config.exchangeDomains.length();
            }

			try {
                if (!account.enabled) {
                    boolean isFirst = true;
                    for (int i = 0; i < size; i++) {
                        if (i > 0) {
                            isFirst = false;
                        }
                        try {
                            // Any failure on the first domain sets error_code; on later domains a
                            // new code replaces it only while it is non-zero. For example, codes 3
                            // then 5 give 5, but 0 then 5 gives 0.
                            EtpLog.info("EmailVerificationThread", "trying domain "+i+":"+config.exchangeDomains.getString(i));
                            config.exchangeUser = config.buildUserName(config.exchangeDomains.getString(i), true);
                            config.exchangeDomain = config.exchangeDomains.getString(i);
                            EtpLog.info("EmailVerificationThread", "trying user name:" + config.exchangeUser);
                            exc.validateAccount(config, ThemeResources.getThemePackageName(context));
                            // if succeed
                            fail = false;
                            break;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (ErrorCodeException ece) {
                            // When the retry is skipped, error_code is not updated. With no
                            // domains, or with only skipped retries, 0 is returned, which
                            // mapResultCode turns into 10.
                            if (!config.exchangeHost.equals("m.google.com")) {
                                try {
                                    EtpLog.info("EmailVerificationThread", "trying domain "+i+":"+config.exchangeDomains.getString(i));
                                    config.exchangeUser = config.buildUserName(config.exchangeDomains.getString(i), false);
                                    config.exchangeDomain = config.exchangeDomains.getString(i);
                                    EtpLog.info("EmailVerificationThread", "trying user name:" + config.exchangeUser);
                                    exc.validateAccount(config, ThemeResources.getThemePackageName(context));
                                    // if succeed
                                    fail = false;
                                    break;
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } catch(ErrorCodeException ece2) {
                                    ece2.printStackTrace();
                                    if (isFirst || error_code != 0) {
                                        error_code = ece2.getErrorCode();
                                    }
                                }

                            } else {
                                ece.printStackTrace();
                            }
                        }
                    }
                } else {
                    // custom config: validate with its own domain
                    config.exchangeUser = config.buildUserName(config.exchangeDomain, true);
                    exc.validateAccount(config, ThemeResources.getThemePackageName(context));
                    // if succeed
                    fail = false;
                }
			} catch (ErrorCodeException ece) {
				ece.printStackTrace();
				error_code = ece.getErrorCode();
			}

			if (fail) {
				return error_code;
			}
		}
		return -1;
	}
	
	/**
	 * run always passes true; false would report code 0. Validation yields an {incoming, outgoing}
	 * pair in which -1 means passed. A failure reports the incoming code if that failed, otherwise
	 * the outgoing one, mapped: {3, -1} gives 13, and {-1, 2} gives 12.
	 */
	private void verifyPop3Email(boolean result) {
		if (result) {
			EtpLog.verbose("EmailVerificationThread", "verifyPop3Email result=ok");
			int errorCode[] = new int[] { -1, -1 };
			if (!account.enabled) {
				// this.result is the domain info field, since the boolean parameter shadows it.
				int size = this.result.pop3Configs.length;
				EtpLog.info("EmailVerificationThread", "verifyEmail size: " + size);
				for (int i = 0; i < size; i++) {
					errorCode = validateAccountSettings(this.result.pop3Configs[i]);
					if (errorCode[0] == -1 && errorCode[1] == -1) {
						//if succeed
						account.pop3Config = this.result.pop3Configs[i];
						break;
					}
				}
			} else {
				errorCode = validateAccountSettings(account.pop3Config);
			}
			if (errorCode[0] == -1 && errorCode[1] == -1) {
				if (!Thread.interrupted()) {
					if (account.enabled) {
						MailSettingsSync.updatePop3Info(account);
					}
					callback.onResult(-1);
				}
			} else {
				int eCode;
				if (errorCode[0] != -1) {
					eCode = errorCode[0];
				} else {
					eCode = errorCode[1];
				}
				int val = mapResultCode(eCode);
				// As in the Exchange path, an account without its own configuration keeps the
				// first candidate after a failure.
				if (!account.enabled && this.result.pop3Configs.length > 0) {
					account.pop3Config = this.result.pop3Configs[0];
				}
				reportResult(val);
			}
		} else {
			reportResult(0);
		}
	}

    /**
     * Mirrors verifyPop3Email over the IMAP candidate list, and calls the IMAP settings update on
     * success when the account has its own configuration.
     */
    private void verifyImapEmail(boolean result) {
		if (result) {
			EtpLog.verbose("EmailVerificationThread", "verifyImapEmail result=ok");
			int errorCode[] = new int[] { -1, -1 };
			if (!account.enabled) {
				int size = this.result.imapConfigs.length;
				EtpLog.info("EmailVerificationThread", "verifyEmail size: " + size);
				for (int i = 0; i < size; i++) {
					errorCode = validateAccountSettings(this.result.imapConfigs[i]);
					if (errorCode[0] == -1 && errorCode[1] == -1) {
						//if succeed
						account.imapConfig = this.result.imapConfigs[i];
						break;
					}
				}
			} else {
				errorCode = validateAccountSettings(account.imapConfig);
			}
			if (errorCode[0] == -1 && errorCode[1] == -1) {
				if (!Thread.interrupted()) {
					if (account.enabled) {
						MailSettingsSync.updateImapInfo(account);
					}
					callback.onResult(-1);
				}
			} else {
				int eCode;
				if (errorCode[0] != -1) {
					eCode = errorCode[0];
				} else {
					eCode = errorCode[1];
				}
				int val = mapResultCode(eCode);
				if (!account.enabled && this.result.imapConfigs.length > 0) {
					account.imapConfig = this.result.imapConfigs[0];
				}
				reportResult(val);
			}
		} else {
			reportResult(0);
		}
	}
	
	/**
	 * Returns the {incoming, outgoing} codes, -1 meaning passed. A missing store or SMTP URI gives
	 * {1, 1} without a remote call. A null bundle or a RemoteException leaves {-1, -1}.
	 */
	private int[] validateAccountSettings(Pop3Config config) {
		int[] errorCode = new int[] { -1, -1 }; 
		if (emailService != null) {
			try {
                if (config.getStoreUri() == null || config.smtpSettings.getSmtpUri() == null) {
                    errorCode[0] = 1;
                    errorCode[1] = 1;
                } else {
                    EtpLog.info("EmailVerificationThread", config.describe());
                    EtpLog.info("EmailVerificationThread", config.smtpSettings.describe());
                    Bundle bundle =
                            emailService.validateSettings(
                                    config.getStoreUri(),
                                    config.smtpSettings.getSmtpUri());
                    if (bundle != null) {
                        // Bundle.getInt returns 0 for a missing key, so an absent code reads as 0
                        // and later maps to 10.
                        errorCode[0] = bundle.getInt("validate_result_code_incoming");
                        errorCode[1] = bundle.getInt("validate_result_code_outgoing");
                        EtpLog.info("EmailVerificationThread", "result code:"+bundle.getInt("validate_result_code_incoming"));
                        EtpLog.info("EmailVerificationThread", "result code:"+bundle.getInt("validate_result_code_outgoing"));
                    }else{
                        EtpLog.info("EmailVerificationThread", "bundle is null!!");
                    }
                }
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return errorCode;
	}
	
	// maps validation error codes 0..9 to result codes 10..19
	private int mapResultCode(int errorCode) {
		switch (errorCode) {
		case 0:
            errorCode = 10;
			break;
		case 1:
            errorCode = 11;
			break;
		case 2:
            errorCode = 12;
			break;
		case 3:
            errorCode = 13;
			break;
		case 4:
            errorCode = 14;
			break;
		case 5:
            errorCode = 15;
            // Code 5 also sends an invalid-Exchange-setting analytics event, whichever protocol
            // produced it.
            AnalyticsTracker.trackActivation(context, EmailVerificationThread.class, Analytics.INVALID_SETTING_EXCHANGE);
			break;
		case 6:
            errorCode = 16;
			break;
		case 7:
            errorCode = 17;
			break;
		case 8:
            errorCode = 18;
			break;
		case 9:
            errorCode = 19;
			break;
		}
		// Any value outside 0..9 is returned unchanged.
		return errorCode;
	}
}
