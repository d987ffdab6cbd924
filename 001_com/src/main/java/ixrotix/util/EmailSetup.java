/*
 * Turns an account's email address into ready-to-use mail server settings. requestEmailInfo posts
 * the address and installer package as JSON to the domain configuration server, reads domain_type
 * from the reply, and passes the same reply to one of four parsers. Those parsers build POP3,
 * IMAP, Exchange or Traveler settings arrays and copy the account's username and password into
 * every entry. A parser throws IllegalStateException on a missing key, a wrongly typed key or an
 * empty config array, and requestEmailInfo turns that into a logged null result. The converters
 * map HostType to numeric codes and lowercase names.
 */
package ixrotix.util;

import android.content.Context;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.ixrotix.app.core.AppStrings;
import com.ixrotix.service.config.ServerUrls;

public class EmailSetup
{
    /**
     * Builds the host-type spinner choices in the display order Auto, Exchange, Lotus, POP3, IMAP,
     * each paired with the int given here.
     */
    public static SpinnerItem[] getHostTypeOptions(Context context)
    {
        String autoOption= context.getString(AppStrings.hostTypeAuto);
        String exchangeOption= context.getString(AppStrings.hostTypeExchange);
        String lotusOption= context.getString(AppStrings.hostTypeLotus);
        String pop3Option= context.getString(AppStrings.hostTypePop3);
        String imapOption= context.getString(AppStrings.hostTypeImap);

        return new SpinnerItem[]
        {
            new SpinnerItem(0, autoOption), new SpinnerItem(1, exchangeOption), new SpinnerItem(9, lotusOption), new SpinnerItem(2, pop3Option), new SpinnerItem(10, imapOption)
        };
    }

    /**
     * Decodes a numeric host code. Any code not listed, for example 3, yields UNKNOWN rather than
     * an exception, and requestEmailInfo answers UNKNOWN with null.
     */
    public static HostType hostTypeFromInt(int hostTypeInt)
    {
        switch(hostTypeInt)
        {
            case 0:
                return HostType.AUTO;
            case 1:
                return HostType.EXCHANGE;
            case 2:
                return HostType.IMAP;
            case 4:
                return HostType.POP3;
            case 8:
                return HostType.LOTUS_TRAVELER;
            default:
                return HostType.UNKNOWN;
        }
    }

    /**
     * Inverse of hostTypeFromInt for the five known kinds, so hostTypeFromInt(hostTypeToInt(t))
     * returns t. UNKNOWN has no code and throws IllegalStateException.
     */
    public static int hostTypeToInt(HostType hostType)
    {
        switch(hostType)
        {
            case AUTO:
                return 0;
            case EXCHANGE:
                return 1;
            case IMAP:
                return 2;
            case POP3:
                return 4;
            case LOTUS_TRAVELER:
                return 8;
            default:
                throw new IllegalStateException("hostType2Int = ?" + hostType.toString());
        }
    }

    /**
     * Callers must filter out UNKNOWN first, because it has no name and throws
     * IllegalStateException.
     */
    public static String hostTypeToString(HostType hostType)
    {
        switch(hostType)
        {
            case AUTO:
                return "auto";
            case EXCHANGE:
                return "exchange";
            case IMAP:
                return "imap";
            case POP3:
                return "pop3";
            case LOTUS_TRAVELER:
                return "lotus";
            default:
                throw new IllegalStateException("hostType2Exchange = ?" + hostType.toString());
        }
    }

    /**
     * Returns null on every failure: no response, a status other than 200, no body, unparsable
     * JSON, a parser exception, or a domain_type of AUTO or UNKNOWN. Otherwise the result has
     * hostType set and exactly one of its config arrays filled.
     */
    public static DomainInfo requestEmailInfo(Context context, EmailAccount emailAccount, String installerPackage)
    {
        JSONObject jsonObject= new JSONObject();

        try
        {
            jsonObject.put("email", emailAccount.username);
            jsonObject.put("installer_pkg_name", installerPackage);
        }
        catch(JSONException e)
        {
            // A failed put is only printed; the request is still sent with whichever fields were
            // added.
            e.printStackTrace();
        }
        // The two 60000 arguments are the timeouts handed to HttpUtil. A null response is handled
        // the same way as a non-200 status.
        HttpResponse postJsonWithTimeouts= HttpUtil.postJsonWithTimeouts(ServerUrls.domainConfigUrl, jsonObject, 60000, 60000);
        if(postJsonWithTimeouts== null || postJsonWithTimeouts.getStatusLine().getStatusCode() != 200)
        {
            EtpLog.info("EmailUtils", "requestEmailInfo failed: Server fail.");
        }
        else
        {
            HttpEntity entity= postJsonWithTimeouts.getEntity();
            if(entity!= null)
            {
                try
                {
                    // Reading the body consumes the entity, so it is read once and the full reply
                    // text is logged before parsing.
                    String entityUtils= EntityUtils.toString(entity);
                    EtpLog.info("EmailUtils", entityUtils);
                    JSONObject jsonObject2= new JSONObject(entityUtils);
                    // A reply without domain_type, or with a value optInt cannot read as a number,
                    // falls back to 1 and is treated as Exchange.
                    HostType convertHostType= hostTypeFromInt(jsonObject2.optInt("domain_type", 1));
                    DomainInfo domainInfo= new DomainInfo();
                    // Every case returns, so the trailing log below is reached from this branch
                    // only through the catch blocks.
                    switch(convertHostType)
                    {
                        case AUTO:
                            EtpLog.info("EmailUtils", "requestEmailInfo == AUTO");
                            return null;
                        case EXCHANGE:
                            domainInfo.exchangeConfigs= parseExchangeConfigs(context, emailAccount, jsonObject2);
                            domainInfo.hostType= HostType.EXCHANGE;
                            return domainInfo;
                        case IMAP:
                            domainInfo.imapConfigs= parseImapConfigs(emailAccount, jsonObject2);
                            domainInfo.hostType= HostType.IMAP;
                            return domainInfo;
                        case POP3:
                            domainInfo.pop3Configs= parsePop3Configs(emailAccount, jsonObject2);
                            domainInfo.hostType= HostType.POP3;
                            return domainInfo;
                        case LOTUS_TRAVELER:
                            // Traveler servers reuse ExchangeConfig; parseTravelerConfigs folds
                            // host, port and path into exchangeHost.
                            domainInfo.exchangeConfigs= parseTravelerConfigs(context, emailAccount, jsonObject2);
                            domainInfo.hostType= HostType.LOTUS_TRAVELER;
                            return domainInfo;
                        case UNKNOWN:
                            EtpLog.info("EmailUtils", "unknown mail host");
                            return null;
                    }
                }
                catch(ParseException e2)
                {
                    e2.printStackTrace();
                }
                catch(IOException e3)
                {
                    e3.printStackTrace();
                }
                catch(JSONException e4)
                {
                    e4.printStackTrace();
                }
                catch(IllegalStateException e5)
                {
                    // Catching IllegalStateException turns the parsers' missing-key and
                    // empty-array failures into a null result instead of an escaping exception.
                    e5.printStackTrace();
                }
            }
            // Reached when the body is missing or when one of the catches above ran.
            EtpLog.info("EmailUtils", "requestEmailInfo failed: serverEmailHostInfo is not filled.");
        }
        return null;
    }

    /**
     * Builds one Pop3Config per element of pop3_configs, in array order. Each element must hold
     * the POP3 server, port, security type and delete flag, plus the SMTP server, port, security
     * type and smtp_require_signin, which is stored in smtpSettings.useSsl. The SMTP address and
     * password come from the account, just as the POP3 login does.
     */
    public static Pop3Config[] parsePop3Configs(EmailAccount emailAccount, JSONObject jsonObject)
    {
        try
        {
            JSONArray jSONArray= jsonObject.getJSONArray("pop3_configs");
            // The values of these account-wide keys are discarded, but getBoolean, getString and
            // getInt throw JSONException when a key is absent or has the wrong type. Each key must
            // therefore be present for parsing to succeed.
            jsonObject.getBoolean("sync_tasks");
            jsonObject.getString("public_key");
            jsonObject.getBoolean("sync_calendar");
            jsonObject.getInt("check_frequency");
            jsonObject.getBoolean("sync_contacts");
            jsonObject.getBoolean("notification_enabled");
            jsonObject.getInt("sync_window");
            jsonObject.getBoolean("default_account");
            int length= jSONArray.length();
            if(length> 0)
            {
                Pop3Config[] pop3ConfigArr= new Pop3Config[length];
                for(int i= 0; i<length; i++ )
                {
                    pop3ConfigArr[i]= new Pop3Config();
                    JSONObject jSONObject= jSONArray.getJSONObject(i);
                    pop3ConfigArr[i].server= jSONObject.getString("pop3_server");
                    pop3ConfigArr[i].port= jSONObject.getInt("pop3_port");
                    pop3ConfigArr[i].securityType= jSONObject.getInt("pop3_security_type");
                    pop3ConfigArr[i].username= emailAccount.username;
                    pop3ConfigArr[i].password= emailAccount.password;
                    pop3ConfigArr[i].deleteFromServer= jSONObject.getBoolean("pop3_delete_email");
                    // smtpSettings is dereferenced without a null check; a null would surface as
                    // the wrapping IllegalStateException.
                    pop3ConfigArr[i].smtpSettings.serverHost= jSONObject.getString("smtp_server");
                    pop3ConfigArr[i].smtpSettings.port= jSONObject.getInt("smtp_port");
                    pop3ConfigArr[i].smtpSettings.securityType= jSONObject.getInt("smtp_security_type");
                    pop3ConfigArr[i].smtpSettings.useSsl= jSONObject.getBoolean("smtp_require_signin");
                    pop3ConfigArr[i].smtpSettings.emailAddress= emailAccount.username;
                    pop3ConfigArr[i].smtpSettings.password= emailAccount.password;
                }
                return pop3ConfigArr;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            // Every failure inside the try, including JSON errors, is rethrown wrapped, so callers
            // only ever see IllegalStateException.
            throw new IllegalStateException("parsePop3Configs failed", e);
        }
        // Reached only when the array is empty, because a non-empty array returns inside the try.
        // This exception carries no cause.
        throw new IllegalStateException("getExchangeInfo, arrayLength == 0");
    }

    /**
     * Follows the same pattern as parsePop3Configs for imap_configs, and adds imap_path_prefix,
     * which must be present in every element.
     */
    public static ImapSettings[] parseImapConfigs(EmailAccount emailAccount, JSONObject jsonObject)
    {
        try
        {
            JSONArray jSONArray= jsonObject.getJSONArray("imap_configs");
            // Required-key check as in parsePop3Configs; these values are unused here.
            jsonObject.getBoolean("sync_tasks");
            jsonObject.getString("public_key");
            jsonObject.getBoolean("sync_calendar");
            jsonObject.getInt("check_frequency");
            jsonObject.getBoolean("sync_contacts");
            jsonObject.getBoolean("notification_enabled");
            jsonObject.getInt("sync_window");
            jsonObject.getBoolean("default_account");
            int length= jSONArray.length();
            if(length> 0)
            {
                ImapSettings[] imapSettingsArr= new ImapSettings[length];
                for(int i= 0; i<length; i++)
                {
                    imapSettingsArr[i]= new ImapSettings();
                    JSONObject jSONObject= jSONArray.getJSONObject(i);
                    imapSettingsArr[i].server= jSONObject.getString("imap_server");
                    imapSettingsArr[i].port= jSONObject.getInt("imap_port");
                    imapSettingsArr[i].pathPrefix= jSONObject.getString("imap_path_prefix");
                    imapSettingsArr[i].securityType= jSONObject.getInt("imap_security_type");
                    imapSettingsArr[i].username= emailAccount.username;
                    imapSettingsArr[i].password= emailAccount.password;
                    imapSettingsArr[i].smtpSettings.serverHost= jSONObject.getString("smtp_server");
                    imapSettingsArr[i].smtpSettings.port= jSONObject.getInt("smtp_port");
                    imapSettingsArr[i].smtpSettings.securityType= jSONObject.getInt("smtp_security_type");
                    imapSettingsArr[i].smtpSettings.useSsl= jSONObject.getBoolean("smtp_require_signin");
                    imapSettingsArr[i].smtpSettings.emailAddress= emailAccount.username;
                    imapSettingsArr[i].smtpSettings.password= emailAccount.password;
                }
                return imapSettingsArr;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            throw new IllegalStateException("parseImapConfigs failed", e);
        }
        // An empty imap_configs array ends here, outside the try, so this exception is not
        // wrapped.
        throw new IllegalStateException("getExchangeInfo, arrayLength == 0");
    }

    /**
     * Unlike the POP3 and IMAP parsers, this one keeps the account-wide settings and copies the
     * same check frequency, sync window, default-account, notification and sync flags into every
     * ExchangeConfig. Only SSL, certificate acceptance, host, guardian and the optional domains
     * vary per element. public_key must exist, yet every config's publicKey is set to an empty
     * string.
     */
    public static ExchangeConfig[] parseExchangeConfigs(Context context, EmailAccount emailAccount, JSONObject jsonObject)
    {
        try
        {
            JSONArray jsonArray= jsonObject.getJSONArray("exchange_configs");
            boolean syncTasks= jsonObject.getBoolean("sync_tasks");
            jsonObject.getString("public_key");
            boolean syncCalendar= jsonObject.getBoolean("sync_calendar");
            int checkFrequency= jsonObject.getInt("check_frequency");
            boolean syncContacts= jsonObject.getBoolean("sync_contacts");
            boolean notificationEnabled= jsonObject.getBoolean("notification_enabled");
            int syncWindow= jsonObject.getInt("sync_window");
            boolean defaultAccount= jsonObject.getBoolean("default_account");
            int length= jsonArray.length();
            if(length> 0)
            {
                ExchangeConfig[] exchangeConfigArr= new ExchangeConfig[length];
                for(int i= 0; i<length; i++)
                {
                    JSONObject jsonObject2= jsonArray.getJSONObject(i);
                    ExchangeConfig exchangeConfig= new ExchangeConfig(context);
                    exchangeConfig.publicKey= "";
                    exchangeConfig.rawUsername= emailAccount.username;
                    exchangeConfig.appTag= emailAccount.appTag;
                    exchangeConfig.exchangePassword= emailAccount.password;
                    exchangeConfig.useSsl= jsonObject2.getBoolean("exchange_ssl_required");
                    exchangeConfig.acceptAllSslCerts= jsonObject2.getBoolean("exchange_accept_all_ssl_certs");
                    // exchange_domains is optional; without it the field keeps whatever the
                    // ExchangeConfig constructor set.
                    if(jsonObject2.has("exchange_domains"))
                    {
                        exchangeConfig.exchangeDomains= jsonObject2.getJSONArray("exchange_domains");
                    }
                    exchangeConfig.exchangeHost= jsonObject2.getString("exchange_host");
                    exchangeConfig.exchangeGuardian= jsonObject2.getBoolean("exchange_guardian");
                    exchangeConfig.checkFrequency= checkFrequency;
                    exchangeConfig.syncWindow= syncWindow;
                    exchangeConfig.defaultAccount= defaultAccount;
                    exchangeConfig.notificationEnabled= notificationEnabled;
                    exchangeConfig.syncContacts= syncContacts;
                    exchangeConfig.syncCalendar= syncCalendar;
                    exchangeConfig.syncTasks= syncTasks;
                    exchangeConfigArr[i]= exchangeConfig;
                }
                return exchangeConfigArr;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            throw new IllegalStateException("parseExchangeConfigs failed", e);
        }
        // Reached only for an empty exchange_configs array.
        throw new IllegalStateException("getExchangeInfo, arrayLength == 0");
    }

    /**
     * Reads traveler_configs into ExchangeConfig entries like parseExchangeConfigs does, but also
     * requires exchange_port and exchange_path and reads no exchange_guardian key.
     */
    public static ExchangeConfig[] parseTravelerConfigs(Context context, EmailAccount emailAccount, JSONObject jsonObject)
    {
        try
        {
            JSONArray jSONArray= jsonObject.getJSONArray("traveler_configs");
            boolean syncTasks= jsonObject.getBoolean("sync_tasks");
            jsonObject.getString("public_key");
            boolean syncCalendar= jsonObject.getBoolean("sync_calendar");
            int checkFrequency= jsonObject.getInt("check_frequency");
            boolean syncContacts= jsonObject.getBoolean("sync_contacts");
            boolean notificationEnabled= jsonObject.getBoolean("notification_enabled");
            int syncWindow= jsonObject.getInt("sync_window");
            boolean defaultAccount= jsonObject.getBoolean("default_account");
            int length= jSONArray.length();
            if(length> 0)
            {
                ExchangeConfig[] exchangeConfigArr= new ExchangeConfig[length];
                for(int i= 0;
                i<length; i++)
                {
                    JSONObject jSONObject= jSONArray.getJSONObject(i);
                    ExchangeConfig exchangeConfig= new ExchangeConfig(context);
                    exchangeConfig.publicKey= "";
                    exchangeConfig.rawUsername= emailAccount.username;
                    exchangeConfig.appTag= emailAccount.appTag;
                    exchangeConfig.exchangePassword= emailAccount.password;
                    exchangeConfig.useSsl= jSONObject.getBoolean("exchange_ssl_required");
                    exchangeConfig.acceptAllSslCerts= jSONObject.getBoolean("exchange_accept_all_ssl_certs");
                    if(jSONObject.has("exchange_domains"))
                    {
                        exchangeConfig.exchangeDomains= jSONObject.getJSONArray("exchange_domains");
                    }
                    String host= jSONObject.getString("exchange_host");
                    int port= jSONObject.getInt("exchange_port");
                    String path= jSONObject.getString("exchange_path");
                    exchangeConfig.exchangeHost= host;
                    // exchangeHost is built in steps: the host, then ":port" only when the port is
                    // positive, then the path. For host srv, port 443 and path sync the result is
                    // srv:443/sync; with port 0 it is srv/sync.
                    if(port> 0)
                    {
                        exchangeConfig.exchangeHost+= ":" + port;
                    }
                    // A missing leading slash is added, so an empty path becomes "/" and
                    // exchangeHost always ends in a path.
                    if(!path.startsWith("/"))
                    {
                        path= "/" + path;
                    }
                    exchangeConfig.exchangeHost+= path;
                    exchangeConfig.checkFrequency= checkFrequency;
                    exchangeConfig.syncWindow= syncWindow;
                    exchangeConfig.defaultAccount= defaultAccount;
                    exchangeConfig.notificationEnabled= notificationEnabled;
                    exchangeConfig.syncContacts= syncContacts;
                    exchangeConfig.syncCalendar= syncCalendar;
                    exchangeConfig.syncTasks= syncTasks;
                    exchangeConfigArr[i]= exchangeConfig;
                }
                return exchangeConfigArr;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            throw new IllegalStateException("parseTravelerConfigs failed", e);
        }
        throw new IllegalStateException("getExchangeInfo, arrayLength == 0");
    }
}
