package com.ixrotix.app.launcher;

import android.content.Context;
import android.renderscript.RenderScript;
import android.view.View;

/**
 * The all-apps view drawn by RenderScript. The script reports its animation state through
 * AllApps3DMessage; without a RenderScript host the view stays empty.
 */
public class AllApps3D extends View {
    static AllApps3D instance;
    static boolean messagePending;

    float progress;
    float offsetX;
    float offsetY;
    RenderScript renderScript;

    public AllApps3D(Context context) {
        super(context);
        if (instance != null && instance.renderScript != null) {
            instance.renderScript.destroy();
            instance.renderScript = null;
        }
        instance = this;
        try {
            renderScript = RenderScript.create(context);
            renderScript.setMessageHandler(new AllApps3DMessage(this));
        } catch (Throwable e) {
            renderScript = null;
        }
    }

    /** True while the list is between closed and fully open. */
    boolean isAnimating() {
        return progress > 0f && progress < 1f;
    }
}
