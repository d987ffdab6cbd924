/*
 * Builds a JSON manifest of the installed packages that are user-installed or updated system apps
 * and hashes the manifest with SHA-1. It uploads through StatusUploader only when that hash
 * differs from lastHash. Returning the hash lets a caller pass it back as lastHash next time, so
 * an unchanged package set causes no upload. The hash covers only the manifest array, so a change
 * in uuid or email alone does not trigger an upload.
 */
package com.ixrotix.service.status;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.ixrotix.service.config.ServerUrls;

import ixrotix.util.EtpLog;
import ixrotix.util.Sha1Util;
import ixrotix.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PackageUploader {

    public static String uploadPackageList(Context ct, String uuid, String email, String lastHash, byte[] publicKey) {
        PackageManager pm = ct.getPackageManager();
        String hashString = "";
        
        JSONObject mainJson = new JSONObject();
        JSONArray jsonsPackageManifest = new JSONArray();

        try {

            int flag = PackageManager.GET_PERMISSIONS;

            List<PackageInfo> packs = new ArrayList<PackageInfo>();
            // If the lookup throws, packs stays the empty list, and the check below returns an
            // empty hash without uploading.
            try {
                packs = pm.getInstalledPackages(flag);
            } catch (Exception e) {
    			e.printStackTrace();
    			EtpLog.info("AppLog", "why crash?");
    		}
            EtpLog.info("AppLog", "Number of total installed packages: " + packs.size());
            
            if (packs.size() == 0) {
            	return hashString;
            }
            
            // keep updated system apps and non-system apps
            List<PackageInfo> packsUser = new ArrayList<PackageInfo>();
            for (PackageInfo p : packs) {
                boolean draweable = true;
                // A package with null applicationInfo falls to the last branch and is dropped. An
                // updated system app is kept whatever its other flags, and a plain system app is
                // dropped.
                if ((p.applicationInfo != null)
                        && ((p.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0)) {
                    draweable = true;
                } else if ((p.applicationInfo != null)
                        && ((p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0)) {
                	draweable = true;
                } else {
                	draweable = false;
                }

                if (draweable) {
                	packsUser.add(p);
                }
            }
            
            EtpLog.info("AppLog", "Number of user installed packages: " + packsUser.size());

            String appWhitelistSetting = Utils.getAppWhitelistSetting(ct);

            for (PackageInfo p : packsUser) {
                JSONObject json = new JSONObject();
                json.put("package_name", p.packageName);
                json.put("version_number", p.versionCode);
                json.put("version_name", p.versionName);
                if (p.applicationInfo != null) {
                json.put("application_name", pm.getApplicationLabel(p.applicationInfo));
                }
                JSONArray permissionJson = new JSONArray();
                if (p.requestedPermissions != null) {
                    for (String permission : p.requestedPermissions) {
                        permissionJson.put(permission);
                    }
                    // The permissions go in as one string holding the JSON array text, not as a
                    // nested array, and the key is absent when none are requested.
                    json.put("permission", permissionJson.toString());
                }
                
                // The prefix test wins over the whitelist. String.matches needs the whole name to
                // match, so with a setting of com\.foo\..* the package com.foo.app gets 3 and
                // com.foobar gets 1.
                if (p.packageName.startsWith("com.ixrotix")) {
                	json.put("mode_flag", 2);
                } else if (p.packageName.matches(appWhitelistSetting)) {
                	json.put("mode_flag", 3);
                } else {
                	json.put("mode_flag", 1);
                }

                EtpLog.info("AppLog", "mode_flag: " + json.getInt( "mode_flag"));
                
                jsonsPackageManifest.put(json);
            }
            mainJson.put("uuid", uuid);
            mainJson.put("email", email);
            mainJson.put("package_manifest", jsonsPackageManifest);
            hashString = Sha1Util.sha1(jsonsPackageManifest.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            // The hash becomes empty here, so the upload below still runs with whatever mainJson
            // holds unless lastHash is also empty.
            hashString = "";
        }

        // upload only when the manifest differs from the last uploaded one
        if (!hashString.equals(lastHash)) {
        	EtpLog.info("AppLog", "attempting to upload " + jsonsPackageManifest.length() + " package records");
            StatusUploader.upload(ServerUrls.uploadAppLogUrl, mainJson, publicKey, uuid);
        }else{
        	EtpLog.info("AppLog", "package hash equal, upload cancelled, no change!");
        }
        return hashString;
    }
}
