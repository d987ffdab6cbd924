package com.ixrotix.phone;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The dial pad grid: twelve keys in four rows of three, bottom-aligned. */
@RunWith(RobolectricTestRunner.class)
public class DialPadTest {

    @Test
    public void keysAreLaidOutInRowsOfThree() {
        Application app = RuntimeEnvironment.getApplication();
        ButtonGridLayout grid = new ButtonGridLayout(app, null);
        for (int i = 0; i < 12; i++) {
            Button key = new Button(app);
            key.setText(String.valueOf(i));
            grid.addView(key);
        }
        grid.onFinishInflate();
        grid.layout(0, 0, 1000, 2000);

        View first = grid.getChildAt(0), fifth = grid.getChildAt(4), last = grid.getChildAt(11);
        int w = first.getWidth(), h = first.getHeight();
        assertEquals(w, fifth.getLeft());
        assertEquals(first.getTop() + h, fifth.getTop());
        assertEquals(2 * w, last.getLeft());
        assertEquals(2000, last.getBottom());
    }
}
