package com.ixrotix.app.contacts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One row of the contacts list: the name, highlighted while the list's highlight runs, and a
 * second line (the e-mail address of directory rows).
 */
class ContactListItemView extends LinearLayout {

    private final NameView nameView;
    private final TextView detailView;

    ContactListItemView(Context context, TextHighlightingAnimation highlight) {
        super(context);
        setOrientation(VERTICAL);
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        nameView = new NameView(context, highlight);
        nameView.setTextSize(18);
        detailView = new TextView(context);
        addView(nameView);
        addView(detailView);
    }

    TextView getNameView() {
        return nameView;
    }

    TextView getDetailView() {
        return detailView;
    }

    private static final class NameView extends TextView {

        private final TextHighlightingAnimation highlight;

        NameView(Context context, TextHighlightingAnimation highlight) {
            super(context);
            this.highlight = highlight;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float intensity = highlight.getIntensity();
            if (intensity > 0f) {
                canvas.drawColor(Color.argb((int) (0x80 * intensity), 0xFF, 0xEB, 0x3B));
            }
            super.onDraw(canvas);
        }
    }
}
