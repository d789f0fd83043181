/* Stand-in for SmartRefreshLayout 1.1.x (com.scwang.smartrefresh.layout): a footer of three dots in the animating
 * colour, shown by the layout at its bottom while loading more. */
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class BallPulseFooter extends View {
    private static final int HEIGHT = 60;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BallPulseFooter(Context context) {
        super(context);
        paint.setColor(Color.GRAY);
    }

    public BallPulseFooter setAnimatingColor(int color) {
        paint.setColor(color);
        invalidate();
        return this;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), resolveSize(HEIGHT, heightMeasureSpec));
    }

    /**
     * Draws still dots here, while the library's footer animates them pulsing as it loads.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 8f;
        for (int i = -1; i <= 1; i++) {
            canvas.drawCircle(getWidth() / 2f + i * radius * 3, getHeight() / 2f, radius, paint);
        }
    }
}
