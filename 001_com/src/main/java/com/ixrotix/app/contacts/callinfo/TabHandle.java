package com.ixrotix.app.contacts.callinfo;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One handle of SlidingTab: the handle itself (view), the bar with its hint text beside it
 * (secondaryView) and a target mark shown once the handle was dragged far enough.
 * Alignments of layout: 0 left, 1 right, 2 top, 3 bottom.
 */
final class TabHandle {

    final ImageView view;
    final TextView secondaryView;
    private final ImageView target;

    private int iconRes, backgroundRes, barRes, targetRes;
    private int viewLeft, viewTop, barLeft, barTop;

    TabHandle(SlidingTab parent, int handleRes, int trackRes, int gapRes) {
        Context context = parent.getContext();
        int gap = context.getResources().getDimensionPixelSize(gapRes);
        view = new ImageView(context);
        view.setBackgroundResource(handleRes);
        view.setScaleType(ImageView.ScaleType.CENTER);
        view.setPadding(gap, gap, gap, gap);
        secondaryView = new TextView(context);
        secondaryView.setBackgroundResource(trackRes);
        secondaryView.setGravity(Gravity.CENTER);
        secondaryView.setTextColor(Color.WHITE);
        secondaryView.setPadding(gap, gap, gap, gap);
        target = new ImageView(context);
        target.setVisibility(View.INVISIBLE);
        parent.addView(target);
        parent.addView(secondaryView);
        parent.addView(view);
    }

    /** The icon of the handle. */
    void setLeft(int iconRes) {
        this.iconRes = iconRes;
    }

    /** The background of the handle. */
    void setTop(int backgroundRes) {
        this.backgroundRes = backgroundRes;
    }

    /** The background of the bar. */
    void setRight(int barRes) {
        this.barRes = barRes;
    }

    /** The target mark. */
    void setBottom(int targetRes) {
        this.targetRes = targetRes;
    }

    void applyLayout() {
        view.setImageResource(iconRes);
        view.setBackgroundResource(backgroundRes);
        secondaryView.setBackgroundResource(barRes);
        target.setImageResource(targetRes);
    }

    /** The hint text on the bar. */
    void moveLeft(int textRes) {
        secondaryView.setText(textRes);
    }

    void measure() {
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        secondaryView.measure(spec, spec);
        target.measure(spec, spec);
    }

    int measuredWidth() {
        return view.getMeasuredWidth() + secondaryView.getMeasuredWidth();
    }

    int measuredHeight() {
        return Math.max(view.getMeasuredHeight(), secondaryView.getMeasuredHeight());
    }

    /** Lays the handle, bar and target out in the parent's box l,t,r,b at the given edge. */
    void layout(int l, int t, int r, int b, int alignment) {
        int width = r - l, height = b - t;
        int hw = view.getMeasuredWidth(), hh = view.getMeasuredHeight();
        int bw = secondaryView.getMeasuredWidth(), bh = secondaryView.getMeasuredHeight();
        int tw = target.getMeasuredWidth(), th = target.getMeasuredHeight();
        switch (alignment) {
            case 0:
                viewLeft = 0; viewTop = 0; barLeft = hw; barTop = 0;
                place(target, width * 2 / 3 - tw / 2, (hh - th) / 2);
                break;
            case 1:
                viewLeft = width - hw; viewTop = 0; barLeft = width - hw - bw; barTop = 0;
                place(target, width / 3 - tw / 2, (hh - th) / 2);
                break;
            case 2:
                viewLeft = (width - hw) / 2; viewTop = 0; barLeft = (width - bw) / 2; barTop = hh;
                place(target, (width - tw) / 2, height * 2 / 3 - th / 2);
                break;
            default:
                viewLeft = (width - hw) / 2; viewTop = height - hh; barLeft = (width - bw) / 2; barTop = height - hh - bh;
                place(target, (width - tw) / 2, height / 3 - th / 2);
                break;
        }
        resetPosition();
    }

    private static void place(View v, int x, int y) {
        v.layout(x, y, x + v.getMeasuredWidth(), y + v.getMeasuredHeight());
    }

    private void resetPosition() {
        place(view, viewLeft, viewTop);
        place(secondaryView, barLeft, barTop);
    }

    /** 0 idle, 1 pressed, 2 dropped on the target. */
    void setState(int state) {
        view.setPressed(state == 1);
        secondaryView.setPressed(state == 1);
        target.setVisibility(state == 2 ? View.VISIBLE : View.INVISIBLE);
    }

    void show() {
        setVisible(true);
    }

    /** Back to the laid-out place, idle and shown. */
    void reset() {
        clearAnimation();
        setState(0);
        resetPosition();
        setVisible(true);
    }

    void hide(boolean animate) {
        if (animate) {
            Animation fade = new AlphaAnimation(1.0f, 0.0f);
            fade.setDuration(250);
            fade.setFillAfter(true);
            startAnimations(fade, fade);
        } else {
            setVisible(false);
        }
    }

    void setVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.INVISIBLE;
        view.setVisibility(visibility);
        secondaryView.setVisibility(visibility);
    }

    void clearAnimation() {
        view.clearAnimation();
        secondaryView.clearAnimation();
    }

    void startAnimations(Animation handleAnimation, Animation barAnimation) {
        view.startAnimation(handleAnimation);
        secondaryView.startAnimation(barAnimation);
    }
}
