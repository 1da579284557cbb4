// Stand-in for the pattern-lock view library (com.itsxtt.patternlock, served only by JitPack): a
// 3x3 grid of dots. A touch that moves across the dots reports their indexes (0 to 8, row by row)
// in the order they were crossed; lifting the finger completes the pattern.
package com.itsxtt.patternlock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class PatternLockView extends View {

    public interface OnPatternListener {
        default void onStarted() {
        }

        default void onProgress(ArrayList<Integer> ids) {
        }

        boolean onComplete(ArrayList<Integer> ids);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ArrayList<Integer> selected = new ArrayList<>();
    private OnPatternListener listener;

    public PatternLockView(Context context) {
        super(context);
    }

    public PatternLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    private int cellAt(float x, float y) {
        if (getWidth() == 0 || getHeight() == 0 || x < 0 || y < 0 || x >= getWidth() || y >= getHeight()) {
            return -1;
        }
        int column = (int) (x * 3 / getWidth());
        int row = (int) (y * 3 / getHeight());
        return row * 3 + column;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int cell = cellAt(event.getX(), event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                selected.clear();
                if (listener != null) listener.onStarted();
                // falls through: the first dot counts like any other
            case MotionEvent.ACTION_MOVE:
                if (cell >= 0 && !selected.contains(cell)) {
                    selected.add(cell);
                    if (listener != null) listener.onProgress(new ArrayList<>(selected));
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (listener != null) listener.onComplete(new ArrayList<>(selected));
                selected.clear();
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellWidth = getWidth() / 3f;
        float cellHeight = getHeight() / 3f;
        float radius = Math.min(cellWidth, cellHeight) / 8f;
        for (int i = 0; i < 9; i++) {
            paint.setColor(selected.contains(i) ? Color.rgb(46, 170, 90) : Color.GRAY);
            canvas.drawCircle(cellWidth * (i % 3 + 0.5f), cellHeight * (i / 3 + 0.5f), radius, paint);
        }
    }
}
