/*
 * Detects a two-step turn gesture in three-value sensor readings, then starts LauncherLoader as a
 * home activity. Tracking begins after 200 ms in which each reading differs from the previous one
 * by less than 2 on every axis. From that reference pose, a turn of 50 to 70 moves to phase 1, and
 * a second such turn launches. Phase time limits end tracking, and a launch also resets it.
 */
package com.ixrotix.app.launcher;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

final class FlipGestureListener implements SensorEventListener {
    private final double angleThreshold = 2.0d;
    private final long stillDurationMs = 200;
    private final long tiltWindowMs = 60;
    private final long sampleIntervalMs = 10;
    private final long settleDurationMs = 2000;
    private final long flipWindowMs = 1000;

    /**
     * Microseconds elapsed in the current tracking phase; it is compared in milliseconds after
     * dividing by 1000.
     */
    private long flipStartTime = 0;
    /**
     * Microseconds the readings have stayed still; it goes back to 0 on any larger move.
     */
    private long stillStartTime = 0;
    private double startPitch = 0.0d;
    private double startRoll = 0.0d;
    private double startYaw = 0.0d;
    private boolean tracking = false;
    private int phase = 0;
    private double lastPitch = 0.0d;
    private double lastRoll = 0.0d;
    private double lastYaw = 0.0d;
    private double lastTimestamp = 0.0d;

    public boolean isSmallAngle(double d) {
        return angularDistance(d) < angleThreshold;
    }

    public boolean isWithinFlipWindow(double d) {
        return angularDistance(d) < 2000.0d;
    }

    public boolean isNearSixtyDegrees(double d) {
        double angularDistance = angularDistance(d);
        return angularDistance >= 50.0d && angularDistance <= 70.0d;
    }

    /**
     * Folds a difference onto 0..180 by taking the absolute value and wrapping: 350 gives 10, -190
     * gives 170, and 90 stays 90.
     */
    public double angularDistance(double d) {
        double abs = Math.abs(d);
        if (abs > 180.0d) {
            return 360.0d - abs;
        }
        return abs;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        double d = sensorEvent.values[0];
        double d2 = sensorEvent.values[1];
        double d3 = sensorEvent.values[2];
        if (this.tracking) {
            // Event timestamps are in nanoseconds, so dividing the gap by 1000 adds microseconds.
            this.flipStartTime = (long) (((double) this.flipStartTime) + ((sensorEvent.timestamp - this.lastTimestamp) / 1000.0d));
            if (!isWithinFlipWindow(this.lastRoll - d2)) {
                this.tracking = false;
            } else {
                if (this.phase == 0) {
                    // Phase 0 gives up after 2000 ms without a turn, while phase 1 allows only
                    // 1000 ms.
                    if (this.tracking && (this.flipStartTime / 1000) > 2000) {
                        this.tracking = false;
                    }
                } else if (this.phase == 1 && this.tracking && (this.flipStartTime / 1000) > 1000) {
                    this.tracking = false;
                }

                // The turn is measured from the phase's reference pose by summing the folded
                // changes of values[0] and values[2]; values[1] plays no part in it.
                if (this.tracking && isNearSixtyDegrees(angularDistance(this.startPitch - d) + angularDistance(this.startYaw - d3))) {
                    if (this.phase == 0) {
                        // The pose at the first turn becomes the reference for the second, and the
                        // phase clock restarts at 0.
                        this.startPitch = d;
                        this.startRoll = d2;
                        this.startYaw = d3;
                        this.phase = 1;
                        this.flipStartTime = 0;
                    } else if (this.phase == 1) {
                        Intent intent = new Intent("android.intent.action.MAIN");
                        intent.putExtra("SwitchLauncher", true);
                        intent.addCategory("android.intent.category.HOME");
                        // FLAG_ACTIVITY_NEW_TASK is required because startActivity is called on a
                        // context that is not an activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setClassName(OrientationService.appContext, LauncherLoader.class.getName());
                        OrientationService.appContext.startActivity(intent);

                        this.phase = 0;
                        this.tracking = false;
                    }
                }
            }
        } else {
            if (isSmallAngle(this.lastPitch - d) && isSmallAngle(this.lastRoll - d2) && isSmallAngle(this.lastYaw - d3)) {
                this.stillStartTime = (long) (((double) this.stillStartTime) + ((sensorEvent.timestamp - this.lastTimestamp) / 1000.0d));
            } else {
                this.stillStartTime = 0;
            }

            // 200 ms of stillness, for example twenty events 10 ms apart, arms tracking from the
            // current pose.
            if (this.stillStartTime / 1000 >= 200) {
                this.tracking = true;
                this.startPitch = d;
                this.startRoll = d2;
                this.startYaw = d3;
                this.phase = 0;
                this.flipStartTime = 0;
            }
        }
        // Stored on every event, so the next event's time gap and stillness checks use this
        // reading.
        this.lastTimestamp = sensorEvent.timestamp;
        this.lastPitch = d;
        this.lastRoll = d2;
        this.lastYaw = d3;
    }
}
