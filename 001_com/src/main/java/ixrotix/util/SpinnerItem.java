/*
 * Pairs a value with the label a Spinner shows through toString, and selects the first spinner
 * entry whose value equals a given one.
 */
package ixrotix.util;

import android.widget.Spinner;

public class SpinnerItem {
	public final String label;
    public final Object value;

	/**
	 * Every adapter item must be a SpinnerItem with a non-null value; if nothing matches, the
	 * selection stays as it was.
	 */
	public static void selectItem(Spinner spinner, Object value) {
		int count = spinner.getCount();
		for (int i=0; i<count; i++) {
			SpinnerItem item = (SpinnerItem)spinner.getItemAtPosition(i);
			if (item.value.equals(value)) {
				spinner.setSelection(i, true);
				break;
			}
		}
	}
	
    public SpinnerItem(Object value, String label) {
    	this.value = value;
    	this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
