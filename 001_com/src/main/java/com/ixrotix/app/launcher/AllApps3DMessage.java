/*
 * Handles RenderScript messages that carry fixed-point progress and scroll offsets, and posts a
 * state runnable to the view whenever the animating state flips.
 */
package com.ixrotix.app.launcher;

import android.renderscript.RenderScript;

class AllApps3DMessage extends RenderScript.RSMessageHandler {
    final AllApps3D allApps;

    AllApps3DMessage(AllApps3D allApps2) {
        super();
        allApps = allApps2;
    }

    @Override public void run() {
        // Values are 16.16 fixed point, so 32768 becomes 0.5.
        AllApps3D.instance.progress = mData[0] / 65536f;
        allApps.offsetY = mData[1] / 65536f;
        final boolean wasSolid = allApps.isAnimating();
        allApps.offsetX = mData[2] / 65536f;
        final boolean nowSolid = allApps.isAnimating();
        if (nowSolid != wasSolid) {
            allApps.post(new AllApps3DStateRunnable(this, nowSolid));
        }
        AllApps3D.messagePending = false;
    }
}
