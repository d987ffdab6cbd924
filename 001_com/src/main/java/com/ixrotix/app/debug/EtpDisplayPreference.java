/*
 * Builds a read-only debug screen of title and value pairs. It lists every entry of the
 * ota_settings preferences read through SecureSharedPreferences, then the versions of three
 * packages, the stored uuid, account type and phone number, and how long the XMPP connection has
 * been down. It ends with the policy database split into local and server-pushed parts. Titles and
 * values go into two lists kept in step index by index and are handed to EtpDisplayAdapter.
 */
package com.ixrotix.app.debug;

import android.app.ListActivity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.ixrotix.app.launcher.LayoutIds;
import com.ixrotix.app.launcher.StringIds;

import ixrotix.ServiceNames;
import ixrotix.app.SecureSharedPreferences;
import ixrotix.data.PolicyStore;
import ixrotix.data.SettingsStore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class EtpDisplayPreference extends ListActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(LayoutIds.etpDisplayPreference);

    // get ota settings
    SecureSharedPreferences prefs = new SecureSharedPreferences(getApplicationContext(), "ota_settings", Context.MODE_PRIVATE);
    Set<?> otaSettings = prefs.getAll()
        .entrySet();

    // convert data
    Iterator<?> ii = otaSettings.iterator();
    List<String> itemList = new ArrayList<String>();
    List<String> subItemValues = new ArrayList<String>();

    while (ii.hasNext()) {
      Entry<?, ?> item = (Entry<?, ?>) ii.next();
      String subItem = (String) item.getKey();
      // Each stored key becomes a title and its value's toString becomes the subtitle, so both
      // lists grow together.
      String subItemValue = item.getValue().toString();
      itemList.add(subItem);
      subItemValues.add(subItemValue);
    }

    // The Version title is added before the lookups so that whichever branch runs adds exactly one
    // matching value, keeping the lists aligned.
    itemList.add("Version");

    //version
    try {
      // All three packages must be found; if any lookup fails, no version is shown and the
      // formatted fallback is used instead.
      PackageInfo pInfo = getPackageManager().getPackageInfo(
          ServiceNames.primaryName, 0);
      
      PackageInfo pInfo1 = getPackageManager().getPackageInfo(
          ServiceNames.secondaryName, 0);
      PackageInfo pInfo2 = getPackageManager().getPackageInfo(
          ServiceNames.tertiaryName, 0);
      String versionName = "Core: " + pInfo.versionName + "\nLauncher: " + pInfo1.versionName + "\nApps: " + pInfo2.versionName;
      subItemValues
        .add(versionName);
    } catch (PackageManager.NameNotFoundException e) {
      subItemValues
          .add(getString(StringIds.versionFormat, "???"));
    }

    // uuid setting
    itemList.add("uuid");
    // An empty string is shown when the setting has never been stored.
    subItemValues.add(SettingsStore
        .getString(this, "com.ixrotix.app.launcher.etp_uuid", ""));

    // activate type
    itemList.add("activate_type");
    subItemValues.add(SettingsStore
        .getString(this, "com.ixrotix.app.launcher.account_type", ""));

    // phone number string
    itemList.add("phone");
    subItemValues.add(SettingsStore
        .getString(this, "com.ixrotix.app.launcher.etp_account_phone", ""));

    try {

      //show elasped disconnect time of XMPP
      itemList.add("elapsed XMPP disconnection time");
      // The default -1 means no disconnection is recorded, shown as Online now; otherwise the
      // stored millisecond stamp becomes whole minutes, e.g. a stamp 150000 ms old gives 150000 /
      // 1000 / 60 = 2 mins.
      long time = Long.parseLong(SettingsStore.getString(this,
          "com.ixrotix.app.launcher.etp_xmpp_last_disconnected_time", String
              .valueOf(-1L)));
      if (time == -1) {
        subItemValues.add("Online now");
      } else {
        subItemValues.add(String.valueOf((System.currentTimeMillis() - time) / 1000 / 60)
            + " mins");
      }
      //show two db of Policy;
      JSONObject policies = PolicyStore.exportPolicies(this);
      JSONObject localpolicies = new JSONObject();
      JSONObject server_policies = new JSONObject();

      Iterator keys = policies.keys();
      while (keys.hasNext()) {
        // loop to get key
        String entryId = (String) keys.next();
        // Keys containing .policy. but not .local. count as server pushed; every other key,
        // including one with neither marker, goes to the local group.
        if (!entryId.contains(".local.") && entryId.contains(".policy.")){
          server_policies.put(entryId, policies.get(entryId));
        }else{
          localpolicies.put(entryId, policies.get(entryId));
        }
      }
      //replace wifi passwords with stars, as PolicyInformation does
      if (server_policies.has("com.ixrotix.app.policy.wifi_config")) {
        // starWifiKeys parses the value as a JSON array, so a value that is not an array throws
        // JSONException and leaves the block before either policy row is added.
        server_policies.put("com.ixrotix.app.policy.wifi_config",
            PolicyInformation.starWifiKeys(server_policies.getString("com.ixrotix.app.policy.wifi_config")));
      }
      
      itemList.add("Local policy database");
      // toString(4) indents with four spaces so the JSON reads line by line in the subtitle.
      subItemValues.add(localpolicies.toString(4));
      
      itemList.add("Server pushed policy database");
      subItemValues.add(server_policies.toString(4));
    } catch (JSONException e) {
      e.printStackTrace();
    }


    // text1 and text2 are the title and subtitle views in the two-line row layout.
    EtpDisplayAdapter adapter = new EtpDisplayAdapter(this, this, LayoutIds.twoLineListItem,
        android.R.id.text1, android.R.id.text2, itemList, subItemValues);

    setListAdapter(adapter);
  }

}
