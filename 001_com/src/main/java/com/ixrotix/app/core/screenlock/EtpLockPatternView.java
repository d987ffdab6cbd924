package com.ixrotix.app.core.screenlock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The 3x3 dot grid on which a lock pattern is drawn. A drag adds each dot it passes (once) and
 * reports to the PatternListener: start, each added cell, the finished pattern on release, and
 * a clear. The display mode colours the drawn pattern (correct, wrong).
 */
public class EtpLockPatternView extends View {
    private static final int COLOR_DOT = 0xff9e9e9e;
    private static final int COLOR_CORRECT = 0xff1e88e5;
    private static final int COLOR_WRONG = 0xffc62828;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ArrayList<PatternCell> pattern = new ArrayList<PatternCell>(9);
    private final boolean[][] drawn = new boolean[3][3];
    private PatternListener listener;
    private PatternDisplayMode displayMode = PatternDisplayMode.Correct;
    private boolean inputEnabled = true;
    private boolean inProgress;
    private boolean tactileFeedbackEnabled;
    private float lastX = -1, lastY = -1;

    public EtpLockPatternView(Context context) {
        this(context, null);
    }

    public EtpLockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setOnPatternListener(PatternListener listener) {
        this.listener = listener;
    }

    public void setTactileFeedbackEnabled(boolean enabled) {
        tactileFeedbackEnabled = enabled;
    }

    public void setDisplayMode(PatternDisplayMode mode) {
        displayMode = mode;
        invalidate();
    }

    public void clearPattern() {
        pattern.clear();
        for (boolean[] row : drawn) {
            java.util.Arrays.fill(row, false);
        }
        displayMode = PatternDisplayMode.Correct;
        invalidate();
    }

    public void enableInput() {
        inputEnabled = true;
    }

    public void disableInput() {
        inputEnabled = false;
    }

    private float cellSize() {
        return Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
    }

    private float centerX(int column) {
        return getPaddingLeft() + cellSize() * (column + 0.5f);
    }

    private float centerY(int row) {
        return getPaddingTop() + cellSize() * (row + 0.5f);
    }

    /** The cell whose dot area (the inner 70% of its square) holds the point, or null. */
    private PatternCell hitCell(float x, float y) {
        float size = cellSize();
        if (size <= 0) {
            return null;
        }
        int column = (int) ((x - getPaddingLeft()) / size);
        int row = (int) ((y - getPaddingTop()) / size);
        if (row < 0 || row > 2 || column < 0 || column > 2) {
            return null;
        }
        float radius = size * 0.35f;
        if (Math.abs(x - centerX(column)) > radius || Math.abs(y - centerY(row)) > radius) {
            return null;
        }
        return PatternCell.of(row, column);
    }

    private void addCell(PatternCell cell) {
        drawn[cell.getRow()][cell.getColumn()] = true;
        pattern.add(cell);
        if (tactileFeedbackEnabled) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
        if (listener != null) {
            listener.onPatternCellAdded(new ArrayList<PatternCell>(pattern));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!inputEnabled || !isEnabled()) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                clearPattern();
                inProgress = true;
                if (listener != null) {
                    listener.onPatternStart();
                }
                // fall through: the touched dot counts
            case MotionEvent.ACTION_MOVE:
                if (inProgress) {
                    PatternCell cell = hitCell(x, y);
                    if (cell != null && !drawn[cell.getRow()][cell.getColumn()]) {
                        if (!pattern.isEmpty()) {
                            PatternCell last = pattern.get(pattern.size() - 1);
                            int dRow = cell.getRow() - last.getRow();
                            int dColumn = cell.getColumn() - last.getColumn();
                            if (dRow % 2 == 0 && dColumn % 2 == 0) {
                                int midRow = last.getRow() + dRow / 2;
                                int midColumn = last.getColumn() + dColumn / 2;
                                if (!drawn[midRow][midColumn]) {
                                    addCell(PatternCell.of(midRow, midColumn));
                                }
                            }
                        }
                        addCell(cell);
                    }
                    lastX = x;
                    lastY = y;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (inProgress) {
                    inProgress = false;
                    lastX = lastY = -1;
                    if (listener != null) {
                        if (pattern.isEmpty()) {
                            listener.onPatternCleared();
                        } else {
                            listener.onPatternDetected(new ArrayList<PatternCell>(pattern));
                        }
                    }
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                inProgress = false;
                clearPattern();
                if (listener != null) {
                    listener.onPatternCleared();
                }
                return true;
        }
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        int side = Math.min(width, height > 0 ? height : width);
        setMeasuredDimension(width, side);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = cellSize();
        int lineColor = displayMode == PatternDisplayMode.Wrong ? COLOR_WRONG : COLOR_CORRECT;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(size * 0.08f);
        paint.setColor(lineColor);
        for (int i = 1; i < pattern.size(); i++) {
            PatternCell a = pattern.get(i - 1), b = pattern.get(i);
            canvas.drawLine(centerX(a.getColumn()), centerY(a.getRow()), centerX(b.getColumn()), centerY(b.getRow()), paint);
        }
        if (inProgress && !pattern.isEmpty() && lastX >= 0) {
            PatternCell last = pattern.get(pattern.size() - 1);
            canvas.drawLine(centerX(last.getColumn()), centerY(last.getRow()), lastX, lastY, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                paint.setColor(drawn[row][column] ? lineColor : COLOR_DOT);
                canvas.drawCircle(centerX(column), centerY(row), size * (drawn[row][column] ? 0.15f : 0.08f), paint);
            }
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        return new SavedState(super.onSaveInstanceState(), pattern, displayMode.ordinal(), inputEnabled, tactileFeedbackEnabled);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        SavedState saved = (SavedState) state;
        super.onRestoreInstanceState(saved.getSuperState());
        clearPattern();
        for (int i = 0; i < saved.cells.length(); i++) {
            int index = saved.cells.charAt(i) - '1';
            PatternCell cell = PatternCell.of(index / 3, index % 3);
            drawn[cell.getRow()][cell.getColumn()] = true;
            pattern.add(cell);
        }
        displayMode = PatternDisplayMode.values()[saved.displayMode];
        inputEnabled = saved.inputEnabled;
        tactileFeedbackEnabled = saved.tactileFeedbackEnabled;
    }

    /** The drawn cells (as the digits 1 to 9), display mode and flags across re-creation. */
    public static class SavedState extends BaseSavedState {
        public static final Parcelable.Creator CREATOR = new PatternSavedStateCreator();
        final String cells;
        final int displayMode;
        final boolean inputEnabled;
        final boolean tactileFeedbackEnabled;

        SavedState(Parcelable superState, List<PatternCell> pattern, int displayMode, boolean inputEnabled, boolean tactileFeedbackEnabled) {
            super(superState);
            StringBuilder sb = new StringBuilder();
            for (PatternCell cell : pattern) {
                sb.append((char) ('1' + cell.getRow() * 3 + cell.getColumn()));
            }
            this.cells = sb.toString();
            this.displayMode = displayMode;
            this.inputEnabled = inputEnabled;
            this.tactileFeedbackEnabled = tactileFeedbackEnabled;
        }

        SavedState(Parcel in) {
            super(in);
            cells = in.readString();
            displayMode = in.readInt();
            inputEnabled = in.readInt() != 0;
            tactileFeedbackEnabled = in.readInt() != 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(cells);
            dest.writeInt(displayMode);
            dest.writeInt(inputEnabled ? 1 : 0);
            dest.writeInt(tactileFeedbackEnabled ? 1 : 0);
        }
    }
}
