/*
 * Paints a color wheel sized to its current bounds instead of drawing the bitmap it was built
 * with. A hue sweep circle is drawn, then covered by a white radial fade, so the centre is white
 * and the rim shows full hue.
 */
package app.colorpicker;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.drawable.BitmapDrawable;

public final class HueRingDrawable extends BitmapDrawable {
    public final Paint huePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint glowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public HueRingDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    @Override
    public void draw(Canvas canvas) {
        int width = getBounds().width();
        int height = getBounds().height();
        float cx = width * 0.5f;
        float cy = height * 0.5f;
        // The wheel fits the shorter side: bounds of 200 by 100 give centre (100, 50) and radius
        // 50. The shaders are rebuilt on every draw, so they follow bound changes.
        float radius = Math.min(width, height) * 0.5f;

        // The stops fall at sixths of a turn, and red at both ends closes the wheel without a
        // seam.
        SweepGradient sweepGradient = new SweepGradient(cx, cy, new int[]{
                Color.RED,
                Color.MAGENTA,
                Color.BLUE,
                Color.CYAN,
                Color.GREEN,
                Color.YELLOW,
                Color.RED}, new float[]{0, 0.166f, 0.333f, 0.499f, 0.666f, 0.833f, 0.999f});
        huePaint.setShader(sweepGradient);

        // The fade goes from opaque white at the centre to white with zero alpha at the radius.
        // CLAMP keeps it transparent beyond the radius.
        RadialGradient radialGradient = new RadialGradient(cx, cy, radius,
                Color.WHITE,
                Color.WHITE & 0x00FFFFFF,
                Shader.TileMode.CLAMP);
        glowPaint.setShader(radialGradient);

        canvas.drawCircle(cx, cy, radius, huePaint);
        canvas.drawCircle(cx, cy, radius, glowPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        // Only the hue paint takes alpha and the color filter. The glow paint is not touched by
        // setAlpha or setColorFilter.
        huePaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        huePaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // The glow and circle edges are see-through.
        return PixelFormat.TRANSLUCENT;
    }
}
