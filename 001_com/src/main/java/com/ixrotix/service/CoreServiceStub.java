/*
 * Binder implementation for the core service that forwards each remote call straight to a static
 * method of EtpCoreService, passing the owning service where that method takes it. It keeps no
 * state of its own beyond that reference, so the database key, the mode flag, the default-app
 * strings and the reset are all handled in EtpCoreService.
 */
package com.ixrotix.service;

class CoreServiceStub extends EtpCoreServiceStub {

    final EtpCoreService service;

    CoreServiceStub(EtpCoreService etpcoreservice) {
        service = etpcoreservice;
    }

    @Override
    public String getKey() {
        return EtpCoreService.getDatabaseKey(service);
    }

    @Override
    public void setKey(String key) {
        EtpCoreService.setDatabaseKey(key);
    }

    @Override
    public boolean isEtpMode() {
        return EtpCoreService.isScreenUnlocked();
    }

    @Override
    public void setEtpMode(boolean etpMode) {
        EtpCoreService.setScreenUnlocked(service, etpMode);
    }

    @Override
    public String getDefaultLauncher() {
        return EtpCoreService.getDefaultCalllog(service);
    }

    @Override
    public void setDefaultLauncher(String defaultLauncher) {
        EtpCoreService.setDefaultCalllog(service, defaultLauncher);
    }

    @Override
    public String getDefaultCalllog() {
        return EtpCoreService.getDefaultLauncher(service);
    }

    @Override
    public void setDefaultCalllog(String defaultCalllog) {
        EtpCoreService.setDefaultLauncher(service, defaultCalllog);
    }

    @Override
    public void resetAll() {
        EtpCoreService.clearCachedState();
    }
}
