/*
 * Keeps a FlipGestureListener registered on the first orientation sensor while the service runs.
 * The listener and the registered flag are static, so repeated starts register only once, and
 * onDestroy unregisters the listener. onCreate stores the application context in the static
 * appContext.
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

public class OrientationService extends Service {
	static Context appContext = null;

	private static boolean sensorRegistered = false;
	private static SensorEventListener orientationListener = new FlipGestureListener();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = this.getApplicationContext();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterSensor();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		registerSensor();
	}

	private void registerSensor() {
		if (sensorRegistered == false) {
			SensorManager sensorMgr = (SensorManager) getSystemService(SENSOR_SERVICE);
			List sensors = sensorMgr.getSensorList(Sensor.TYPE_ORIENTATION);
			if (sensors.size() > 0) {
				Sensor sensor = (Sensor) sensors.get(0);
				// The flag takes registerListener's result, so a failed registration is tried
				// again on the next start. A device with no orientation sensor registers nothing.
				sensorRegistered = sensorMgr.registerListener(orientationListener, sensor, SensorManager.SENSOR_DELAY_GAME);
			}
		}
	}

	private void unregisterSensor() {
		if (sensorRegistered == true) {
			sensorRegistered = false;
			SensorManager sensorMgr = (SensorManager) getSystemService(SENSOR_SERVICE);
			sensorMgr.unregisterListener(orientationListener);
		}
	}
}
