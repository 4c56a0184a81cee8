/*
 * Stand-in for io.github.obriza.colorpickerview.ColorPickerView (the colour picker library, which
 * no registry serves). It draws the picker's in-tree palette, app.colorpicker.HueRingDrawable (hue
 * round the ring, white at the centre), with a selector ring; touching the palette picks the colour
 * under the finger, and getColor() returns it. The selector starts at the centre (white).
 */
package io.github.obriza.colorpickerview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.colorpicker.HueRingDrawable;

public class ColorPickerView extends View {
    private final HueRingDrawable palette;
    private final Paint selectorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float selectorX;
    private float selectorY;
    private int color = Color.WHITE;

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        palette = new HueRingDrawable(getResources(), Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        selectorPaint.setStyle(Paint.Style.STROKE);
        selectorPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        selectorPaint.setColor(Color.BLACK);
    }

    public int getColor() {
        return color;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        palette.setBounds(0, 0, w, h);
        selectorX = w / 2f;
        selectorY = h / 2f;
        color = Color.WHITE;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        palette.draw(canvas);
        canvas.drawCircle(selectorX, selectorY, 8 * getResources().getDisplayMetrics().density, selectorPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            select(event.getX(), event.getY());
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Moves the selector to the point (kept inside the ring) and takes the palette's colour there:
     * the angle gives the hue, the distance from the centre the saturation.
     */
    private void select(float x, float y) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        float dx = x - cx;
        float dy = y - cy;
        float distance = (float) Math.hypot(dx, dy);
        if (distance > radius) {
            dx = dx * radius / distance;
            dy = dy * radius / distance;
            distance = radius;
        }
        selectorX = cx + dx;
        selectorY = cy + dy;
        // The ring's colours run red, magenta, blue, cyan, green, yellow clockwise from the right,
        // that is against the HSV hue order.
        float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
        float hue = (360f - angle) % 360f;
        float saturation = radius > 0 ? distance / radius : 0f;
        color = Color.HSVToColor(new float[]{hue, saturation, 1f});
        invalidate();
    }
}
