/*
 * Lazily creates four shared Paint objects, building each on first request and returning that same
 * instance on every later call. The fields are static, so every caller shares one mutable Paint
 * per getter, and changing a returned Paint's settings changes it for all other users.
 */
package app.analytics2;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

public class PaintCache {
    private static Paint whiteTextPaint;
    private static Paint blackFillPaint;
    private static Paint blackPaint;
    private static Paint clearPaint;

    public static Paint getBlackPaint() {
        if (blackPaint == null) {
            blackPaint = new Paint();
            blackPaint.setStyle(Paint.Style.FILL);
            blackPaint.setColor(Color.BLACK);
        }
        return blackPaint;
    }

    /**
     * Configured the same as getBlackPaint but kept as a separate instance, so changes to one do
     * not affect the other.
     */
    public static Paint getBlackFillPaint() {
        if (blackFillPaint == null) {
            blackFillPaint = new Paint();
            blackFillPaint.setStyle(Paint.Style.FILL);
            blackFillPaint.setColor(Color.BLACK);
        }
        return blackFillPaint;
    }

    public static Paint getWhiteTextPaint() {
        if (whiteTextPaint == null) {
            whiteTextPaint = new Paint();
            whiteTextPaint.setStyle(Paint.Style.FILL);
            whiteTextPaint.setColor(Color.WHITE);
            // Paint text size is in pixels and is not scaled for screen density here.
            whiteTextPaint.setTextSize(50f);
        }
        return whiteTextPaint;
    }

    /**
     * PorterDuff CLEAR mode makes drawing with this paint erase the covered pixels to transparent
     * instead of painting a color.
     */
    public static Paint getClearPaint() {
        if (clearPaint == null) {
            clearPaint = new Paint();
            clearPaint.setStyle(Paint.Style.FILL);
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }
        return clearPaint;
    }
}
