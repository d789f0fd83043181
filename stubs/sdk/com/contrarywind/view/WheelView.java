/* Stand-in for WheelView (com.contrarywind): a small picker. It draws the current item in the middle row with its
 * neighbours above and below; a vertical drag moves the current item by one per row height dragged (down = earlier
 * items), wrapping round when cyclic, and when the drag ends on another item the listener is told its index. */
package com.contrarywind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;

public class WheelView extends View {
    private static final int VISIBLE_ROWS = 5;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private WheelAdapter<?> adapter;
    private OnItemSelectedListener onItemSelectedListener;
    private boolean cyclic = true;
    private int currentItem;
    private int dragStartItem;
    private float lastY;
    private float dragOffset;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float textSize = 16 * getResources().getDisplayMetrics().scaledDensity;
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.GRAY);
        centerPaint.setTextSize(textSize);
        centerPaint.setTextAlign(Paint.Align.CENTER);
        centerPaint.setColor(Color.BLACK);
    }

    public void setAdapter(WheelAdapter<?> adapter) {
        this.adapter = adapter;
        currentItem = 0;
        invalidate();
    }

    public void setCurrentItem(int currentItem) {
        this.currentItem = currentItem;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    private int count() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private float rowHeight() {
        return textPaint.getTextSize() * 2.5f;
    }

    /** The item index {@code steps} rows from the current one, or -1 past either end of a non-cyclic wheel. */
    private int itemAt(int steps) {
        int count = count();
        int index = currentItem + steps;
        if (cyclic) {
            return count == 0 ? -1 : ((index % count) + count) % count;
        }
        return index >= 0 && index < count ? index : -1;
    }

    private void move(int steps) {
        int index = itemAt(steps);
        if (index < 0) {
            index = steps < 0 ? 0 : Math.max(0, count() - 1);
        }
        currentItem = index;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (rowHeight() * VISIBLE_ROWS), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float row = rowHeight();
        float centerY = getHeight() / 2f;
        float baseline = (textPaint.descent() + textPaint.ascent()) / 2f;
        for (int steps = -VISIBLE_ROWS / 2 - 1; steps <= VISIBLE_ROWS / 2 + 1; steps++) {
            int index = itemAt(steps);
            if (index < 0) {
                continue;
            }
            Object item = adapter.getItem(index);
            float y = centerY + steps * row + dragOffset - baseline;
            canvas.drawText(String.valueOf(item), getWidth() / 2f, y, steps == 0 ? centerPaint : textPaint);
        }
        canvas.drawLine(0, centerY - row / 2, getWidth(), centerY - row / 2, textPaint);
        canvas.drawLine(0, centerY + row / 2, getWidth(), centerY + row / 2, textPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float row = rowHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                dragOffset = 0;
                dragStartItem = currentItem;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                dragOffset += event.getY() - lastY;
                lastY = event.getY();
                while (dragOffset > row / 2) {
                    move(-1);
                    dragOffset -= row;
                }
                while (dragOffset < -row / 2) {
                    move(1);
                    dragOffset += row;
                }
                // The pick is reported at once on release, with no fling or settling.
                // Contrarywind's WheelView scrolls on with inertia and reports only once the wheel
                // comes to rest.
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    dragOffset = 0;
                    if (currentItem != dragStartItem && onItemSelectedListener != null) {
                        onItemSelectedListener.onItemSelected(currentItem);
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragOffset = 0;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
