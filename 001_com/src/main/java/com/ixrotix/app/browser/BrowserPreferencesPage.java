/*
 * Builds the browser settings screen from a preference XML resource and keeps its widgets in step
 * with the browser keys held in SettingsStore. On each resume, restoreSettings2 copies stored
 * values into the widgets, and asynchronous origin queries start for web storage and geolocation.
 * When Back is pressed, saveSettings2 writes the widgets' SharedPreferences values back to
 * SettingsStore, and BrowserManager is then asked to sync them. Between those two points,
 * onPreferenceChange keeps summaries readable, normalizes homepage URLs, passes proxy edits to
 * BrowserActivity and reports a confirmed history clear to the caller. A non-empty homepage policy
 * disables the homepage setting and stops it from being saved.
 */
package com.ixrotix.app.browser;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebStorage;

import java.util.Map;
import java.util.Set;

import ixrotix.app.PreferenceActivity;
import ixrotix.data.PolicyStore;
import ixrotix.data.SettingsScope;
import ixrotix.data.SettingsStore;
import ixrotix.util.EtpLog;

/** Browser settings screen; values are mirrored to and from the
 *  com.ixrotix.app.etpsettings.browser.* keys of SettingsStore.
 *  */  
public class BrowserPreferencesPage
  extends PreferenceActivity
  implements Preference.OnPreferenceChangeListener
{
  /**
   * Tag passed to every EtpLog.info call in the restore and save methods.
   */
  private String logTag = "BrowserPreferencesPage";

  /**
   * Bound in onCreate by key from the preference resource; each cast must match the widget type
   * declared there, and a key that findPreference cannot find leaves the field null, so the setter
   * calls that follow would throw.
   */
  private ListPreference textSizePreference;
  private ListPreference defaultZoomPreference;
  private CheckBoxPreference loadPagePreference;
  private ListPreference defaultTextEncodingPreference;
  private CheckBoxPreference blockPopupWindowsPreference;
  private CheckBoxPreference loadImagesPreference;
  private CheckBoxPreference autofitPagesPreference;
  private CheckBoxPreference landscapeOnlyPreference;
  private CheckBoxPreference enableJavascriptPreference;
  private ListPreference pluginStatePreference;
  private CheckBoxPreference openInBackgroundPreference;
  private BrowserHomepagePreference homepagePreference;
  private BrowserYesNoPreference resetDefaultPreferences;
  private BrowserYesNoPreference clearCachePreference;
  private BrowserYesNoPreference clearHistoryPreference;
  private CheckBoxPreference acceptCookiesPreference;
  private BrowserYesNoPreference clearCookiesPreference;
  private CheckBoxPreference saveFormDataPreference;
  private BrowserYesNoPreference clearFormDataPreference;
  private CheckBoxPreference enableGeolocationPreference;
  private BrowserYesNoPreference clearGeolocationPreference;
  private CheckBoxPreference rememberPasswordsPreference;
  private BrowserYesNoPreference clearPasswordsPreference;
  private CheckBoxPreference showSecurityWarningsPreference;
  /**
   * Opening it launches WebsiteSettingsActivity through the intent set in onCreate; it is disabled
   * again on every resume before the origin queries start.
   */
  PreferenceScreen websiteSettingsScreen;

  /**
   * True only when the launching intent carries from_etp_settings as true; it then disables the
   * clear-history action.
   */
  private boolean fromEtpSettings = false;

  protected void onCreate(Bundle savedInstanceState)

  { 
    super.onCreate(savedInstanceState);

    fromEtpSettings = getIntent().getBooleanExtra("from_etp_settings", false);

    // The resource must be loaded before the findPreference calls below, since they look up keys
    // it defines.
    addPreferencesFromResource(PreferenceXmlResources.browserPreferences);

    textSizePreference = (ListPreference)findPreference("text_size");
    defaultZoomPreference = (ListPreference)findPreference("default_zoom");
    loadPagePreference = (CheckBoxPreference)findPreference("load_page");
    defaultTextEncodingPreference = (ListPreference)findPreference("default_text_encoding");
    blockPopupWindowsPreference = (CheckBoxPreference)findPreference("block_popup_windows");
    loadImagesPreference = (CheckBoxPreference)findPreference("load_images");
    autofitPagesPreference = (CheckBoxPreference)findPreference("autofit_pages");
    landscapeOnlyPreference = (CheckBoxPreference)findPreference("landscape_only");
    enableJavascriptPreference = (CheckBoxPreference)findPreference("enable_javascript");
    pluginStatePreference = (ListPreference)findPreference("plugin_state");
    openInBackgroundPreference = (CheckBoxPreference)findPreference("open_in_background");
    homepagePreference = (BrowserHomepagePreference)findPreference("homepage");
    clearCachePreference = (BrowserYesNoPreference)findPreference("privacy_clear_cache");
    clearHistoryPreference = (BrowserYesNoPreference)findPreference("privacy_clear_history");
    acceptCookiesPreference = (CheckBoxPreference)findPreference("accept_cookies");
    clearCookiesPreference = (BrowserYesNoPreference)findPreference("privacy_clear_cookies");
    saveFormDataPreference = (CheckBoxPreference)findPreference("save_formdata");
    clearFormDataPreference = (BrowserYesNoPreference)findPreference("privacy_clear_form_data");
    enableGeolocationPreference = (CheckBoxPreference)findPreference("enable_geolocation");
    clearGeolocationPreference = (BrowserYesNoPreference)findPreference("privacy_clear_geolocation_access");
    rememberPasswordsPreference = (CheckBoxPreference)findPreference("remember_passwords");
    clearPasswordsPreference = (BrowserYesNoPreference)findPreference("privacy_clear_passwords");
    showSecurityWarningsPreference = (CheckBoxPreference)findPreference("show_security_warnings");
    websiteSettingsScreen = (PreferenceScreen)findPreference("website_settings");
    resetDefaultPreferences = (BrowserYesNoPreference)findPreference("reset_default_preferences");

    homepagePreference.setOnPreferenceChangeListener(this);
    // The summary comes from the screen's own SharedPreferences rather than SettingsStore;
    // restoreSettings2 overwrites it on resume with BrowserManager's homepage.
    String s = getPreferenceScreen().getSharedPreferences().getString("homepage", null); 
    homepagePreference.setSummary(s);
    // The currentPage extra is passed through unchanged and is null when the intent lacks it.
    homepagePreference.setCurrentPage(getIntent().getStringExtra("currentPage"));
    // a homepage set by policy locks the homepage setting
    String homepagePob = PolicyStore.getPolicyWithDefault(this,
    		"com.ixrotix.app.browser.policy.homepage", "");
    // An empty policy value means no policy, so the homepage stays editable; any other value locks
    // it, and saveSettings2 then skips the homepage key.
    if (homepagePob.equals("")) {
    	homepagePreference.setEnabled(true);
    } else {
    	homepagePreference.setEnabled(false);
    }
    resetDefaultPreferences.setOnPreferenceChangeListener(this);
    textSizePreference.setOnPreferenceChangeListener(this);
    // getTextSizeLabel yields an empty label when no text size is stored yet, because a null value
    // matches no choice.
    textSizePreference.setSummary(getTextSizeLabel(
    		getPreferenceScreen().getSharedPreferences().getString("text_size", null)));
    defaultZoomPreference.setOnPreferenceChangeListener(this);
    defaultZoomPreference.setSummary(getDefaultZoomLabel(
    		getPreferenceScreen().getSharedPreferences().getString("default_zoom", null)));
    defaultTextEncodingPreference.setOnPreferenceChangeListener(this);
    pluginStatePreference.setOnPreferenceChangeListener(this);
    // A confirmed clear-history choice reaches onPreferenceChange, which records it as this
    // activity's result.
    clearHistoryPreference.setOnPreferenceChangeListener(this);

    if (fromEtpSettings) {
    	clearHistoryPreference.setEnabled(false);
    }

    // The extra preferences are appended after the base screen, so they appear below it.
    if (BrowserManager.getInstance().hasExtraPreferences()){
      addPreferencesFromResource(PreferenceXmlResources.extraPreferences);
    }

    Intent i = new Intent(this, WebsiteSettingsActivity.class);
    websiteSettingsScreen.setIntent(i);
  }


  /**
   * Runs on every return to the screen; restoreSettings2 comes last so SettingsStore values
   * overwrite whatever the widgets held, including edits that were never saved with Back.
   */
  protected void onResume()
  {
    super.onResume();
    
    websiteSettingsScreen.setEnabled(false);
    WebStorage webstorage = WebStorage.getInstance();
    ValueCallback<Map<String, WebStorage.Origin>> callback =
        new WebStorageOriginsCallback(this);
    // getOrigins expects a raw Map callback, so the typed callback is cast to the raw type;
    // results arrive later through the callback, which holds this activity.
    webstorage.getOrigins((ValueCallback) callback);

    GeolocationPermissions geolocationpermissions =
        GeolocationPermissions.getInstance();
    ValueCallback<Set<String>> callback1 = new GeolocationOriginsCallback(this);
    geolocationpermissions.getOrigins(callback1);

    restoreSettings2();
  }


  /**
   * Only the Back key saves, and the save happens before super runs, so Back still closes the
   * screen. Leaving any other way, including finish after a confirmed reset, does not write the
   * settings.
   */
  public boolean onKeyDown(int keycode, KeyEvent keyevent)
  {
    if (keycode == KeyEvent.KEYCODE_BACK)
    {
      saveSettings2();
      // Syncing runs after saveSettings2 so that BrowserManager sees the SettingsStore values just
      // written.
      BrowserManager.getInstance().syncPreferences(this, getPreferenceScreen().getSharedPreferences());
    }
    return super.onKeyDown(keycode, keyevent);
  }


  /**
   * Returning true lets the framework store the new value; returning false discards it, which is
   * used where the code stores an adjusted value itself. Keys are matched in order, and any key
   * not listed falls through to the final false.
   */
  public boolean onPreferenceChange(Preference preference, Object obj)
  {
    if (preference.getKey().equals("reset_default_preferences"))
    {
      // A confirmed reset closes the screen; the method then returns false, so the yes/no value
      // itself is not stored.
      if (((Boolean)obj).booleanValue())
        finish();
    } else
    if (preference.getKey().equals("homepage"))
    {
      String url = (String)obj;
      boolean fix = false;

      int i = url.indexOf(' ');
      if (i != -1)
      {
        url = url.trim();
        url = url.replace(" ", "%20");
        fix = true;
      }
      // if scheme missing, prefix with "http://"
      if (url.length() != 0 && Uri.parse(url).getScheme() == null)
      {
        url = "http://" + url;
        fix = true;
      }
      preference.setSummary(url);
      // The adjusted URL is stored through setText, and false is returned so the framework does
      // not then overwrite it with the raw input.
      if (fix)
      {
        ((EditTextPreference)preference).setText(url);
        return false;
      }
      return true;
    } else
    if (preference.getKey().equals("text_size"))
    {
      preference.setSummary(getTextSizeLabel((String)obj));
      return true;
    } else
    if (preference.getKey().equals("default_zoom"))
    {
      preference.setSummary(getDefaultZoomLabel((String)obj));
      return true;
    } else
    if (preference.getKey().equals("default_text_encoding"))
    {
      // findIndexOfValue turns the chosen value into its position, and the entry at that same
      // index gives the readable summary; plugin_state below works the same way.
      int j = ((ListPreference)preference).findIndexOfValue((String)obj);
      preference.setSummary(((ListPreference)preference).
        getEntries()[j]);
      return true;
    } else
    if (preference.getKey().equals("plugin_state"))
    {
      int k = ((ListPreference)preference).findIndexOfValue((String)obj);
      preference.setSummary(((ListPreference)preference).
        getEntries()[k]);
      return true;
    } else
    if (preference.getKey().equals("privacy_clear_history") && ((Boolean)obj).booleanValue())
    {
      // The result waits until the activity finishes and reaches the caller only if it was started
      // for a result.
      Intent intent = new Intent();
      intent.putExtra("android.intent.extra.TEXT", preference.getKey());
      // The extra carries the preference key so the caller can tell which clear action was
      // confirmed.
      setResult(Activity.RESULT_OK, intent);
      return true;
    } else
    if (preference.getKey().equals("proxyserver")) {
    // The proxy is trimmed, stored through setText and applied at once; false stops the framework
    // from storing the untrimmed text.
    String proxy = ((String)obj).trim();
    ((EditTextPreference)preference).setText(proxy);
    BrowserActivity.setProxyServer(proxy);
    return false;
    }
    return false;
  }


  /**
   * Label and value arrays run in parallel, so the label at the index of the matching value is
   * returned. Mismatched lengths, a null value or an unknown value all give an empty string.
   */
  private CharSequence getTextSizeLabel(String s)
  {
    CharSequence acharsequence[] = getResources().getTextArray(ChoiceArrayResources.textSizeEntries);
    CharSequence acharsequence1[] = getResources().getTextArray(ChoiceArrayResources.textSizeValues);
    if (acharsequence.length == acharsequence1.length)
    {
      for (int i = 0; i < acharsequence1.length; i++)
        if (acharsequence1[i].equals(s))
          return acharsequence[i];

    }
    return "";
  }


  /**
   * Same parallel-array lookup as getTextSizeLabel, over the zoom choices.
   */
  private CharSequence getDefaultZoomLabel(String s)
  {
    CharSequence acharsequence[] = getResources().getTextArray(ChoiceArrayResources.defaultZoomEntries);
    CharSequence acharsequence1[] = getResources().getTextArray(ChoiceArrayResources.defaultZoomValues);
    if (acharsequence.length == acharsequence1.length)
    {
      for (int i = 0; i < acharsequence1.length; i++)
        if (acharsequence1[i].equals(s))
          return acharsequence[i];

    }
    return "";
  }


  /**
   * Each widget is loaded from its SettingsStore key, with a default used when the key is missing.
   * Checkbox states are stored as strings, and only an exact, case-sensitive "true" checks the
   * box. The defaults here match the fallbacks used in saveSettings2.
   */
  private void restoreSettings2()
  {
    EtpLog.info( logTag, "restoreSettings()");
    
    String textSize = SettingsStore.getString(this, "com.ixrotix.app.etpsettings.browser.text_size", "NORMAL");
    EtpLog.info( logTag, "textSize = " + textSize);
    textSizePreference.setValue(textSize);
    // getEntry gives the readable label for the stored value; a value that is not among the
    // choices leaves the summary with nothing to show.
    textSizePreference.setSummary(textSizePreference.getEntry());

    String defaultZoom = SettingsStore.getString(this, "com.ixrotix.app.etpsettings.browser.default_zoom", "MEDIUM");
    EtpLog.info( logTag, "defaultZoom = " + defaultZoom);
    defaultZoomPreference.setValue(defaultZoom);
    defaultZoomPreference.setSummary(defaultZoomPreference.getEntry());

    loadPagePreference.setChecked(SettingsStore.getString(this, "com.ixrotix.app.etpsettings.browser.load_page", "true").equals("true"));

    // The default encoding comes from a string resource rather than a literal, the same one
    // saveSettings2 uses as its fallback.
    defaultTextEncodingPreference.setValue(SettingsStore.getString(this, "com.ixrotix.app.etpsettings.browser.default_text_encoding", getString(StringResources.defaultTextEncoding)));
    defaultTextEncodingPreference.setSummary(defaultTextEncodingPreference.getEntry());

    blockPopupWindowsPreference.setChecked(SettingsStore.getString(this, "com.ixrotix.app.etpsettings.browser.block_popup_windows", "true").equals("true"));

    loadImagesPreference.setChecked(SettingsStore.getString(this, "com.ixrotix.app.etpsettings.browser.load_images", "true").equals("true"));

    autofitPagesPreference.setChecked(SettingsStore.getString(this, "com.ixrotix.app.etpsettings.browser.autofit_pages", "true").equals("true"));

    landscapeOnlyPreference.setChecked(SettingsStore.getString(this, "com.ixrotix.app.etpsettings.browser.landscape_only", "false").equals("true"));

    enableJavascriptPreference.setChecked(SettingsStore.getString(this, "com.ixrotix.app.etpsettings.browser.enable_javascript", "true").equals("true"));

    pluginStatePreference.setValue(SettingsStore.getString(this, "com.ixrotix.app.etpsettings.browser.plugin_state", "ON"));
    pluginStatePreference.setSummary(pluginStatePreference.getEntry());

    openInBackgroundPreference.setChecked(SettingsStore.getString(this, "com.ixrotix.app.etpsettings.browser.open_in_background", "false").equals("true"));

    // The homepage comes from BrowserManager instead of SettingsStore and fills both the text and
    // the summary.
    String homePage = BrowserManager.getInstance().getHomePage(this);
    homepagePreference.setText(homePage);
    homepagePreference.setSummary(homePage);

    acceptCookiesPreference.setChecked(SettingsStore.getString(this, "com.ixrotix.app.etpsettings.browser.accept_cookies", "true").equals("true"));

    saveFormDataPreference.setChecked(SettingsStore.getString(this, "com.ixrotix.app.etpsettings.browser.save_formdata", "true").equals("true"));

    enableGeolocationPreference.setChecked(SettingsStore.getString(this, "com.ixrotix.app.etpsettings.browser.enable_geolocation", "true").equals("true"));

    rememberPasswordsPreference.setChecked(SettingsStore.getString(this, "com.ixrotix.app.etpsettings.browser.remember_passwords", "false").equals("true"));

    showSecurityWarningsPreference.setChecked(SettingsStore.getString(this, "com.ixrotix.app.etpsettings.browser.show_security_warnings", "true").equals("true"));

    // The proxy is not shown in any widget here; it is trimmed and applied straight to
    // BrowserActivity, and is empty when unset.
    String proxyServer = SettingsStore.getString(this, "com.ixrotix.app.etpsettings.browser.proxy_server", "").trim();
    BrowserActivity.setProxyServer(proxyServer);
  }

  /**
   * Each value is read from the SharedPreferences behind its widget, with the same defaults
   * restoreSettings2 uses, and written under the BROWSER scope. Checkbox values are passed as
   * booleans, while list and text values are passed as strings.
   */
  private void saveSettings2()
  {
    EtpLog.info( logTag, "saveSettings()");
    
    SharedPreferences sp = textSizePreference.getPreferenceManager().getSharedPreferences();
    SettingsStore.put(this, SettingsScope.BROWSER, "com.ixrotix.app.etpsettings.browser.text_size", 
      sp.getString("text_size", "NORMAL"));

    sp = defaultZoomPreference.getPreferenceManager().getSharedPreferences();
    SettingsStore.put(this, SettingsScope.BROWSER, "com.ixrotix.app.etpsettings.browser.default_zoom", 
      sp.getString("default_zoom", "MEDIUM"));

    sp = loadPagePreference.getPreferenceManager().getSharedPreferences();
    SettingsStore.put(this, SettingsScope.BROWSER, "com.ixrotix.app.etpsettings.browser.load_page", 
      sp.getBoolean("load_page", true));

    sp = defaultTextEncodingPreference.getPreferenceManager().getSharedPreferences();
    SettingsStore.put(this, SettingsScope.BROWSER, "com.ixrotix.app.etpsettings.browser.default_text_encoding", 
      sp.getString("default_text_encoding", getString(StringResources.defaultTextEncoding)));

    sp = blockPopupWindowsPreference.getPreferenceManager().getSharedPreferences();
    SettingsStore.put(this, SettingsScope.BROWSER, "com.ixrotix.app.etpsettings.browser.block_popup_windows", 
      sp.getBoolean("block_popup_windows", true));

    sp = loadImagesPreference.getPreferenceManager().getSharedPreferences();
    SettingsStore.put(this, SettingsScope.BROWSER, "com.ixrotix.app.etpsettings.browser.load_images", 
      sp.getBoolean("load_images", true));

    sp = autofitPagesPreference.getPreferenceManager().getSharedPreferences();
    SettingsStore.put(this, SettingsScope.BROWSER, "com.ixrotix.app.etpsettings.browser.autofit_pages", 
      sp.getBoolean("autofit_pages", true));

    sp = landscapeOnlyPreference.getPreferenceManager().getSharedPreferences();
    SettingsStore.put(this, SettingsScope.BROWSER, "com.ixrotix.app.etpsettings.browser.landscape_only", 
      sp.getBoolean("landscape_only", false));

    sp = enableJavascriptPreference.getPreferenceManager().getSharedPreferences();
    SettingsStore.put(this, SettingsScope.BROWSER, "com.ixrotix.app.etpsettings.browser.enable_javascript", 
      sp.getBoolean("enable_javascript", true));

    sp = pluginStatePreference.getPreferenceManager().getSharedPreferences();
    SettingsStore.put(this, SettingsScope.BROWSER, "com.ixrotix.app.etpsettings.browser.plugin_state", 
      sp.getString("plugin_state", "ON"));

    sp = openInBackgroundPreference.getPreferenceManager().getSharedPreferences();
    SettingsStore.put(this, SettingsScope.BROWSER, "com.ixrotix.app.etpsettings.browser.open_in_background", 
      sp.getBoolean("open_in_background", false));

    // When a policy has disabled the homepage, the stored homepage key is left untouched.
    // Otherwise the saved value is null if no homepage was ever entered.
    if (homepagePreference.isEnabled())
    {
      sp = homepagePreference.getPreferenceManager().getSharedPreferences();
      SettingsStore.put(this, SettingsScope.BROWSER, "com.ixrotix.app.etpsettings.browser.homepage", 
        sp.getString("homepage", null));
    }

    sp = acceptCookiesPreference.getPreferenceManager().getSharedPreferences();
    SettingsStore.put(this, SettingsScope.BROWSER, "com.ixrotix.app.etpsettings.browser.accept_cookies", 
      sp.getBoolean("accept_cookies", true));

    sp = saveFormDataPreference.getPreferenceManager().getSharedPreferences();
    SettingsStore.put(this, SettingsScope.BROWSER, "com.ixrotix.app.etpsettings.browser.save_formdata", 
      sp.getBoolean("save_formdata", true));

    sp = enableGeolocationPreference.getPreferenceManager().getSharedPreferences();
    SettingsStore.put(this, SettingsScope.BROWSER, "com.ixrotix.app.etpsettings.browser.enable_geolocation", 
      sp.getBoolean("enable_geolocation", true));

    sp = rememberPasswordsPreference.getPreferenceManager().getSharedPreferences();
    SettingsStore.put(this, SettingsScope.BROWSER, "com.ixrotix.app.etpsettings.browser.remember_passwords", 
      sp.getBoolean("remember_passwords", false));

    sp = showSecurityWarningsPreference.getPreferenceManager().getSharedPreferences();
    SettingsStore.put(this, SettingsScope.BROWSER, "com.ixrotix.app.etpsettings.browser.show_security_warnings", 
      sp.getBoolean("show_security_warnings", true));

    // The proxy is read through the last SharedPreferences obtained, the one behind the
    // security-warnings widget, and falls back to an empty string.
    SettingsStore.put(this, SettingsScope.BROWSER, "com.ixrotix.app.etpsettings.browser.proxy_server", 
      sp.getString("proxyserver", ""));
  }
}
