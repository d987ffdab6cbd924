/*
 * Debug activity that lists the stored policies, server-pushed first and local second, and lets
 * the user edit one after an unlock. onCreate builds three parallel lists: keyList holds each
 * row's policy key (empty for the two header rows), while itemList and subItemValues hold the
 * shown label and value. Typing the unlock key sequence shows a warning whose confirm button sets
 * unlocked. After that, a long click on a row that has a key opens an edit dialog, and its save
 * button writes through savePolicy to the policy content provider.
 */
package com.ixrotix.app.debug;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.ixrotix.app.launcher.LayoutIds;
import com.ixrotix.app.launcher.StringIds;
import com.ixrotix.app.launcher.ViewIds;

import ixrotix.alert.PolicyLabels;
import ixrotix.data.PolicyStore;
import ixrotix.util.EtpLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PolicyInformation extends ListActivity implements
    AdapterView.OnItemLongClickListener {

  /**
   * Content provider address used by savePolicies for inserts and updates; rows have name and
   * value columns.
   */
  public static final Uri POLICY_URI = Uri
      .parse("content://ixrotix.provider.policy");
  private static int[] keySequence = new int[] { KeyEvent.KEYCODE_D,
      KeyEvent.KEYCODE_E, KeyEvent.KEYCODE_B, KeyEvent.KEYCODE_U,
      KeyEvent.KEYCODE_G };
  private ListView listView;
  /**
   * Index of the next expected key in keySequence; it returns to zero on a wrong key or after a
   * full match.
   */
  private int keyIndex = 0;
  /**
   * Package-private so PolicyWarningClickListener can set it; it starts false, so every new
   * instance of the activity begins locked.
   */
  boolean unlocked = false;
  /**
   * Maps a row position to its policy key and stays index-aligned with the adapter rows; header
   * rows hold an empty string so long clicks on them are ignored.
   */
  private ArrayList keyList = new ArrayList();


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(LayoutIds.policyInformation);
    listView = getListView();

    List itemList = new ArrayList();
    List subItemValues = new ArrayList();

    JSONObject policies = PolicyStore.exportPolicies(this);
    try {
      JSONObject localpolicies = new JSONObject();
      JSONObject server_policies = new JSONObject();

      Iterator keys = policies.keys();
      while (keys.hasNext()) {
        // loop to get key
        String entryId = (String) keys.next();
        // Keys with .policy. but without .local. are server pushed; all other keys are local.
        if (!entryId.contains(".local.") && entryId.contains(".policy.")) {
          server_policies.put(entryId, policies.get(entryId));
        } else {
          localpolicies.put(entryId, policies.get(entryId));
        }
      }
      
        // A header row with an empty key, so a long click on it opens nothing.
        keyList.add("");
        itemList.add(">> Server pushed policy <<");
        subItemValues.add("====================");

      Iterator<String> policyKeys = server_policies.keys();
      while (policyKeys.hasNext()) {

        String key = "";
        try {
          key = policyKeys.next();
          keyList.add(key);
          // Without a label, the text after the last .policy. match plus (unattended) is shown,
          // e.g. com.ixrotix.app.policy.wifi_config gives wifi_config(unattended); split treats
          // the pattern as a regular expression.
          String value = (String) PolicyLabels.policyLabels.get(key);
          if (value == null) {
            String[] substring = key.split(".policy.");
            value = substring[substring.length - 1] + "(unattended)";
          }
          itemList.add(value);

          //replace passwords with stars
          if (key.equals("com.ixrotix.app.policy.wifi_config")) {
            subItemValues.add(starWifiKeys(server_policies.getString(key)));
          } else {
            subItemValues.add(server_policies.getString(key));
          }
        } catch (JSONException e) {
          e.printStackTrace();
          // If getString fails after the key and label were added, an empty value keeps
          // subItemValues the same length as itemList.
          if (subItemValues.size() < itemList.size()) {
            subItemValues.add("");
          }
        }
      }

        keyList.add("");
        itemList.add(">> Local policy <<");
        subItemValues.add("====================");
      // local
      Iterator<String> localKeys = localpolicies.keys();
      while (localKeys.hasNext()) {
        // loop to get key
        String key = "";
        try {
          key = localKeys.next();
          keyList.add(key);
          String value = (String) PolicyLabels.policyLabels.get(key);
          if (value == null) {
            String[] substring = key.split(".local.");
            value = substring[substring.length - 1] + "(unattended)";
          }
          itemList.add(value);
          subItemValues.add(localpolicies.getString(key));
        } catch (JSONException e) {
          e.printStackTrace();
        }

      }
    } catch (JSONException e) {
      e.printStackTrace();
    }

    PolicyAdapter adapter = new PolicyAdapter(this, this, LayoutIds.twoLineListItem,
        android.R.id.text1, android.R.id.text2, itemList, subItemValues);

    setListAdapter(adapter);

    listView.setOnItemLongClickListener(this);

  }

  /**
   * Opens a dialog to edit the long-clicked policy once editing is unlocked.
   */
  @Override
  public boolean onItemLongClick(AdapterView parent, View view, int position,
      long id) {
    if (!unlocked) {
      return false;
    }
    EtpLog.info("PolicyInformation", "onItemLongClick:" + id);
    // The position indexes keyList directly because keyList holds one entry per adapter row,
    // headers included.
    String policyName = (String) keyList.get(position);
    if (policyName.length() > 0) {

      final Dialog setting_dialog = new Dialog(PolicyInformation.this);
      setting_dialog.setContentView(LayoutIds.policyEditDialog);
      setting_dialog.setTitle((CharSequence) PolicyLabels.policyLabels.get(policyName));

      Button save = (Button) setting_dialog.findViewById(ViewIds.saveButton);
      Button cancel = (Button) setting_dialog.findViewById(ViewIds.cancelButton);
      EditText et = (EditText) setting_dialog.findViewById(ViewIds.valueInput);

      // Both listeners keep the dialog so they can close it; save also gets the EditText to read
      // the typed value when clicked.
      save.setOnClickListener(new PolicySaveClickListener(this, policyName, et, setting_dialog));
      cancel.setOnClickListener(new DialogCancelClickListener(this, setting_dialog));

      setting_dialog.show();
      return true;
    }
    return false;
  }

  /**
   * Unlocks policy editing after the key sequence D, E, B, U, G has been typed.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    int pressedKey = event.getKeyCode();
    KeyEvent keyevent = event;
    // The event's key code must match the next expected key, and any other key resets progress, so
    // the five keys must be typed consecutively; e.g. D E D E B U G fails, because the second D
    // resets the index to zero without counting itself.
    if (pressedKey == keySequence[keyIndex]) {
      keyIndex++;

      if (keyIndex == keySequence.length) {
        // The index is reset before the warning is shown, so the sequence can be typed again
        // later.
        keyIndex = 0;
        // warning dialog
        AlertDialog.Builder warningDialog = new AlertDialog.Builder(
            PolicyInformation.this);
        warningDialog.setTitle(getString(StringIds.warningTitle)).setIcon(
            android.R.drawable.ic_dialog_alert).setMessage(
            getString(StringIds.warningMessage)).setPositiveButton(StringIds.confirm,
            new PolicyWarningClickListener(this));

        AlertDialog alert_warning = warningDialog.create();
        alert_warning.show();
      }

    } else {

      keyIndex = 0;
    }
    // Every key is still passed to the default handling, so back and other keys keep working.
    return super.onKeyDown(keyCode, keyevent);
  }

  /**
   * Writes each key and value of the object as one provider row: it inserts when PolicyStore has
   * no policy by that name and otherwise updates the row whose name matches. Values are read with
   * getString, so non-string values are stored as their string form.
   */
  private static void savePolicies(Context context, JSONObject policies) throws JSONException{
    final ContentResolver resolver = context.getContentResolver();   

    Iterator<String> iterator = policies.keys();
    String name = null;
    String value = null;
    while(iterator.hasNext()) {
      name = iterator.next();
      value = policies.getString(name);

      ContentValues values = new ContentValues();
      values.put("name", name);
      values.put("value", value);

      if(PolicyStore.getPolicy(context, name) == null) {
        EtpLog.infoIfEnabled("PolicyInformation", "saving policy {" + name + "}");

        resolver.insert(POLICY_URI, values);
      }
      else {
        EtpLog.infoIfEnabled("PolicyInformation", "updating policy {" + name + "}");

        String[] selectionArgs = { name };

        resolver.update(POLICY_URI, values, "name = ?", selectionArgs);
      }

    }
  }

  /**
   * Wraps one name and value in a JSON object to reuse savePolicies; a JSONException is only
   * printed and never reaches the caller.
   */
  static void savePolicy(Context context, String name, String value){
    try {
      JSONObject obj = new JSONObject();
      obj.put(name, value);
      savePolicies(context, obj);
    } catch (JSONException e) {
      e.printStackTrace();
    }

  }

  /** The wifi policy's configs with their preSharedKey and wepKeys replaced by stars. */
  static String starWifiKeys(String wifiConfig) throws JSONException {
    // The wifi policy value must be a JSON array of objects; a non-array throws JSONException and
    // a non-object element throws ClassCastException.
    JSONArray array =
      new JSONArray(wifiConfig);
    for (int i = 0; i < array.length(); i++) {
      JSONObject config =
        (JSONObject) array.get(i);
      // Only keys already present are replaced, so a config without a key stays unchanged.
      if (config.has("preSharedKey")) {
        config.put("preSharedKey", "******");
      }
      if (config.has("wepKeys")) {
        config.put("wepKeys", "******");
      }
    }
    return array.toString();
  }
}
