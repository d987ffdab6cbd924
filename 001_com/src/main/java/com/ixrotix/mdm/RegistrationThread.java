/*
 * Runs the blocking whitelist check off the calling thread, then reports through the service
 * handler: on success it stores package name plus signature and sends 2, otherwise it sends -103.
 */
package com.ixrotix.mdm;

import android.util.Log;

class RegistrationThread
extends Thread {
    final String packageName;
    final String signature;
    final MDMService service;

    final MDMRegistration registration;


    RegistrationThread(MDMService service, MDMRegistration registration, String packageName, String signature) {
        this.service = service;
        this.registration = registration;
        this.packageName = packageName;
        this.signature = signature;
    }

    @Override
    public void run() {
        if (this.registration.isWhitelisted(packageName, signature)) {
            // The stored value is a plain concatenation, so "com.x" and "AB12" give "com.xAB12".
            this.registration.setSignature(this.service.context, packageName + signature);
            this.service.handler.sendEmptyMessage(2);
        } else {
            Log.i("MDM - MDMService", "Sorry, you are not an authorized MDM client");
            this.service.handler.sendEmptyMessage(-103);
        }
    }
}
