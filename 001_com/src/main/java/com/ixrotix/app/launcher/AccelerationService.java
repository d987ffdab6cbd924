/*
 * Started service that keeps one shake listener registered on the device's first accelerometer
 * while it runs and removes it when the service is destroyed. The listener and the registered flag
 * are static, so repeated starts share one registration.
 */
package com.ixrotix.app.launcher;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;

import java.util.List;

public class AccelerationService extends Service {
    private static boolean registered = false;
    private static SensorEventListener listener = new ShakeGestureListener();
    /**
     * Application context stored when the service is created, and readable by other classes in the
     * package.
     */
    static Context appContext;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    public void onDestroy() {
        super.onDestroy();
        unregisterSensor();
    }

    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        registerSensor();
    }

    private void registerSensor() {
        // onStart runs on every start request, so this guard prevents a second registration.
        if (!registered) {
            SensorManager sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            // 1 = accelerometer
            List<Sensor> sensorList = sm.getSensorList(1);
            // With no accelerometer, nothing is registered and registered stays false.
            if (sensorList.size() > 0) {
                Sensor accelerometerSensor = (Sensor) sensorList.get(0);
                // Rate 1 is SensorManager.SENSOR_DELAY_GAME. If registration fails, the flag stays
                // false and the next start tries again.
                registered = sm.registerListener(listener, accelerometerSensor, 1);
            }
        }
    }

    private void unregisterSensor() {
        if (registered) {
            registered = false;
            ((SensorManager) getSystemService(Context.SENSOR_SERVICE)).unregisterListener(listener);
        }
    }
}
