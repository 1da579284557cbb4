/*
 * A FrameLayout that declares the CircularRevealWidget operations for starting and cancelling a
 * reveal and for getting and setting its overlay drawable, scrim colour and RevealInfo. Drawing
 * and opacity are left to FrameLayout's own behaviour.
 */
package app.reveal;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class RevealFrameLayout extends FrameLayout implements CircularRevealWidget {
    protected RevealFrameLayout() {
        super(null);
    }

    @Override
    public void startReveal() {
        throw null;
    }

    @Override
    public void cancelReveal() {
        throw null;
    }

    /**
     * Drawing goes straight to FrameLayout, so this class adds no clipping or scrim of its own
     * here.
     */
    @Override
    public void draw(@NonNull Canvas canvas) {
        super.draw(canvas);
    }

    @Nullable
    public Drawable getCircularRevealOverlayDrawable() {
        throw null;
    }

    @Override
    public int getCircularRevealScrimColor() {
        throw null;
    }

    @Override
    @Nullable
    public RevealInfo getRevealInfo() {
        throw null;
    }

    /**
     * Opacity is whatever FrameLayout reports.
     */
    @Override
    public boolean isOpaque() {
        return super.isOpaque();
    }

    @Override
    public void setCircularRevealOverlayDrawable(@Nullable Drawable drawable) {
        throw null;
    }

    @Override
    public void setCircularRevealScrimColor(@ColorInt int i) {
        throw null;
    }

    @Override
    public void setRevealInfo(@Nullable RevealInfo revealInfo) {
        throw null;
    }
}
