/*
 * Watches three-axis sensor readings for two sharp changes in their sum 0.1 to 1 second apart,
 * then starts LauncherLoader as a home activity, at most once every 3 seconds.
 */
package com.ixrotix.app.launcher;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

final class ShakeGestureListener implements SensorEventListener {
    private long lastTimestamp = 0;
    private long lastGestureTime = 0;
    private long lastLaunchTime = 0;

    private double accX = 0.0d;
    private double accY = 0.0d;
    private double accZ = 0.0d;

    private double prevX = 0.0d;
    private double prevY = 0.0d;
    private double prevZ = 0.0d;

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        this.accX = (double) sensorEvent.values[0];
        this.accY = (double) sensorEvent.values[1];
        this.accZ = (double) sensorEvent.values[2];
        long j = sensorEvent.timestamp;
        long j2 = j - this.lastTimestamp;
        // Events with no positive time gap skip detection but still update the previous values.
        if (j2 > 0) {
            double d = (this.accX + this.accY) + this.accZ;
            // This is the rate of change of the axis sum per millisecond, because the nanosecond
            // gap is divided by a million: a change of 10 over 20 ms gives 0.5, which is not above
            // the threshold.
            double abs = Math.abs(((d - this.prevX) - this.prevY) - this.prevZ) / (((double) j2) * 1.0d / 1000.0d / 1000.0d);
            if (abs > 0.5d) {
                // The previous spike must lie 100,000,000 to 1,000,000,000 ns earlier, which is
                // 0.1 to 1 s.
                if (j - this.lastGestureTime >= 100000000 && j - this.lastGestureTime <= 1000000000) {
                    if (Math.abs(this.lastLaunchTime - j) / 1000 / 1000 >= 3000) {
                        Intent intent = new Intent("android.intent.action.MAIN");
                        intent.putExtra("SwitchLauncher", true);
                        intent.addCategory("android.intent.category.HOME");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setClassName(AccelerationService.appContext, LauncherLoader.class.getName());
                        AccelerationService.appContext.startActivity(intent);

                        this.lastLaunchTime = j;
                    }
                }
                // Every spike is recorded, whether it launched or not, so a third spike can pair
                // with the second.
                this.lastGestureTime = j;
            }
        }
        this.prevX = this.accX;
        this.prevY = this.accY;
        this.prevZ = this.accZ;
        this.lastTimestamp = j;
    }
}
