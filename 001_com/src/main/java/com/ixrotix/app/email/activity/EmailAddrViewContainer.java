package com.ixrotix.app.email.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrotix.app.email.mail.MailAddress;

/**
 * A container that contains a list of addresses, formatted properly
 */
public class EmailAddrViewContainer extends ViewGroup {

	/**
	 * When true, onMeasure reports only the label's height, so any wrapped rows fall outside the
	 * measured area.
	 */
	private boolean collapsed;
	private boolean wrapped; // indicates if the views wrap onto more than one row
	private Context context;
	private int margin;
	private int topOffset;
	private TextView label;
	private MessageSelectionCallback callback;
	private int addressCount;

	/** The number of rows used by the addresses */
	private int rowCount;

	public EmailAddrViewContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		this.context = context;
		init();
	}

	public EmailAddrViewContainer(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
		init();
	}

	private void init() {

		float density = getContext().getResources().getDisplayMetrics().density;

		paddingHorizontal = (int) (6 * density);
		paddingVertical = (int) (3 * density);
		spacing = (int) (3 * density);
		margin = (int) (3 * density);
		topOffset = (int) (2 * density);

		label = new TextView(context);
		label.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		label.setPadding(0, paddingVertical, 0, paddingVertical);
		label.setTextAppearance(context, android.R.style.TextAppearance_Small);
		label.setTypeface(Typeface.DEFAULT_BOLD);
		label.setText("");
		label.setTextColor(Color.BLACK);
	}

	public void setCallback(MessageSelectionCallback callback) {
		this.callback = callback;
	}

	public void setLabelText(String labelText) {
		label.setText(labelText);
	}

	public void setLabelResource(int labelTextResId) {
		setLabelText(context.getResources().getString(labelTextResId));
	}

	/**
	 * Child 0 is always the label and every later child is an EmailAddrTextView; onMeasure and
	 * onLayout depend on that order. A null array leaves just the label and a count of 0.
	 */
	public void setAddresses(MailAddress[] addresses) {

		removeAllViews();
		addressCount = 0;

		addView(label, 0);

		if (addresses != null) {
			// A non-null array, even an empty one, needs the callback first. A null array skips
			// this check.
			if (callback == null) {
				throw new IllegalStateException("callback must be set!");
			}

			for (MailAddress addr : addresses) {
				EmailAddrTextView txt = new EmailAddrTextView(context);
				txt.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				txt.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
				txt.setTextAppearance(context, android.R.style.TextAppearance_Small);
				txt.setAddress(addr);
				txt.setSingleLine(true);
				txt.setTextColor(Color.BLACK);
				txt.setCallback(callback);

				addView(txt);
			}

			addressCount = addresses.length;
		}
	}

	public int getAddressCount() {
		return addressCount;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// The measure mode is ignored: the container always claims the full width it is offered.
		int maxWidth = MeasureSpec.getSize(widthMeasureSpec);

		// get the top
		EmailAddrTextView prev;
		int top = topOffset;

		final int childCount = getChildCount();

		if (childCount == 0) {
			setMeasuredDimension(maxWidth, 0);
			return;
		}

		// measure the label
		getChildAt(0).measure(0, 0);

		int labelWidth = getChildAt(0).getMeasuredWidth();
		int left = labelWidth + spacing;

		wrapped = false; // no wrapping yet.
		rowCount = 1;

		// populate the rest
		int elemsInRow = 0;

		for (int i = 1; i < childCount; ++i) {
			EmailAddrTextView view = (EmailAddrTextView) getChildAt(i);
			int leftOffset = 0;

			// Only the first row shares its line with the label, so only that row loses the label
			// width.
			if (rowCount == 1) {
				leftOffset = labelWidth + spacing;
			}

			view.setMaxWidth(maxWidth - leftOffset);
			view.measure(0, 0);

			int maxViewWidth = view.getMeasuredWidth();
			int viewHeight = view.getMeasuredHeight();

			// A row never wraps with fewer than two addresses in it; the widths are squeezed
			// instead.
			if (left + maxViewWidth > maxWidth) {
				// the view does not fit in the rest of the row:
				// start a new row if this one has at least 2 elements
				if (elemsInRow >= 2) {
					wrapped = true;
					left = 0;
					top += viewHeight;
					elemsInRow = 0;
					++rowCount;
				} else {
					// there are less than 2 elems in the current row, mutate
					// the widths
					if (i > 1) {

						prev = (EmailAddrTextView) getChildAt(i - 1);

						// width of previous view
						int prevMaxWidth = prev.width;
						// width available in the row after the left offset
						int prevMaxWidthAvailable = maxWidth - leftOffset - spacing;

						// if the previous width is less than half of remaining
						// space
						if (prevMaxWidth < prevMaxWidthAvailable / 2) {
							// set max width and re-measure
							view.setMaxWidth(maxWidth - left);
							view.measure(0, 0);

							// update width
							maxViewWidth = view.getMeasuredWidth();
						} else {
							// previous width >= half of remaining space

							// test if the current width still fits in the
							// remaining space
							if (maxViewWidth < prevMaxWidthAvailable / 2) {
								// set the previous view max width, and remeasure
								prev.setMaxWidth(prevMaxWidthAvailable - maxViewWidth);
								prev.measure(0, 0);

								// update the previous width
								prev.width = prev.getMeasuredWidth();
								int prevLeft = prev.left;
								left = prevLeft + prev.width + spacing;
							} else {
								// decrease the width for the specified view so
								// that both fit
								prev.setMaxWidth(prevMaxWidthAvailable / 2);
								prev.measure(0, 0);
								prev.width = prev.getMeasuredWidth();

								view.setMaxWidth(prevMaxWidthAvailable / 2);
								left = leftOffset + prevMaxWidthAvailable / 2 + spacing;

								view.measure(0, 0);

								maxViewWidth = view.getMeasuredWidth();
							}
						}
					}
				}
			}

			// These cached positions are what onLayout uses, so a measure pass must come before
			// layout.
			view.left = left;
			view.top = top;
			view.width = maxViewWidth;
			view.height = viewHeight;

			left += spacing + maxViewWidth;

			// move to the next view
			++elemsInRow;
		}

		// set the dimensions
		setMeasuredDimension(maxWidth, collapsed ? getChildAt(0).getMeasuredHeight() : top + getChildAt(0)
				.getMeasuredHeight());
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		final int childCount = getChildCount();

		if (childCount == 0) {
			return;
		}

		int top = topOffset;

		// layout and position the label
		View labelView = getChildAt(0);
		// The label uses the same topOffset as the first row of addresses.
		labelView.layout(0, 0 + top, labelView.getMeasuredWidth(), labelView.getMeasuredHeight() + top);

		for (int i = 1; i < childCount; ++i) {
			EmailAddrTextView view = (EmailAddrTextView) getChildAt(i);
			view.layout(view.left, view.top, view.left + view.width, view.top + view.height);
		}
	}

	private int paddingHorizontal;
	private int paddingVertical;
	private int spacing;
}
