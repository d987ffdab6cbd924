/*
 * Binder object handed to clients: each remote call decoded by MDMStub arrives here and is
 * forwarded unchanged to the owning MDMService, while callback registration goes straight to the
 * service's callback list. The argument order of the account methods is fixed by how
 * MDMStub.onTransact reads them from the parcel.
 */
package com.ixrotix.mdm;

class MDMServiceBinder
extends MDMStub {
    /**
     * The service whose methods and callback list every call delegates to.
     */
    final MDMService service;

    MDMServiceBinder(MDMService service) {
        this.service = service;
    }

    @Override
    public void enableActivation() {
        this.service.enableActivation();
    }

    @Override
    public void disableActivation() {
        this.service.disableActivation();
    }

    @Override
    public void deactivate() {
        this.service.deactivate();
    }

    @Override
    public void register() {
        this.service.register();
    }

    @Override
    public void activateGeneric(String email, String password, String domain, String login, int port, String host, boolean isSsl, boolean isTslTls, boolean isGmail) {
        // The nine parameters pass through in the same order; the three booleans arrive already
        // converted from parcel ints.
        this.service.activateGeneric(email, password, domain, login, port, host, isSsl, isTslTls, isGmail);
    }

    @Override
    public void saveExchangeAccount(String email, String password, String domain, String login, int port, String host, boolean isSsl, boolean isTslTls, boolean isGmail) {
        this.service.saveExchangeAccount(email, password, domain, login, port, host, isSsl, isTslTls, isGmail);
    }

    @Override
    public void activateLotusTraveler(String email, String password, String domain, String login, int port, String host, boolean isSsl, boolean isTslTls, boolean isGmail) {
        this.service.activateLotusTraveler(email, password, domain, login, port, host, isSsl, isTslTls, isGmail);
    }

    @Override
    public void saveLotusTravelerAccount(String email, String password, String domain, String login, int port, String host, boolean isSsl, boolean isTslTls, boolean isGmail) {
        this.service.saveLotusTravelerAccount(email, password, domain, login, port, host, isSsl, isTslTls, isGmail);
    }

    @Override
    public boolean isActivated() {
        return this.service.isActivated();
    }

    @Override
    public String getClientInfo() {
        // Return values travel back through MDMStub, which writes them into the reply parcel.
        return this.service.getClientInfo();
    }

    @Override
    public String getServerAddress() {
        return this.service.getServerAddress();
    }

    @Override
    public String getHostType() {
        return this.service.getHostType();
    }

    @Override
    public int getServerPort() {
        return this.service.getServerPort();
    }

    @Override
    public String getUuid() {
        return this.service.getUuid();
    }

    @Override
    public void sendActionJson(String json) {
        this.service.sendActionJson(json);
    }

    @Override
    public boolean registerCallback(MDMCallback callback) {
        // A null callback is rejected with false without touching the list; otherwise the list's
        // own register result is returned.
        if (callback != null) {
            return this.service.callbacks.register(callback);
        }
        return false;
    }

    @Override
    public boolean unregisterCallback(MDMCallback callback) {
        // Same null guard as registerCallback; otherwise the list reports whether the callback was
        // removed.
        if (callback != null) {
            return this.service.callbacks.unregister(callback);
        }
        return false;
    }
}
