/*
 * A MaterialCardView that also implements d_2. draw and isOpaque hand straight to
 * MaterialCardView, and the only constructor is protected and takes no arguments.
 */
package reveal;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import com.google.android.material.card.MaterialCardView;

import app.reveal.d_2;

public class CircularRevealCardView extends MaterialCardView implements d_2 {
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }

    /**
     * Opacity is whatever MaterialCardView reports.
     */
    @Override
    public boolean isOpaque() {
        return super.isOpaque();
    }

    @Override
    public void a() {
        throw null;
    }

    @Override
    public void b() {
        throw null;
    }

    @Override
    public int getCircularRevealScrimColor() {
        throw null;
    }

    @Override
    @Nullable
    public d_2.e_2 getRevealInfo() {
        throw null;
    }

    @Nullable
    public Drawable getCircularRevealOverlayDrawable() {
        throw null;
    }

    @Override
    public void setCircularRevealScrimColor(@ColorInt int color) {
        throw null;
    }

    @Override
    public void setCircularRevealOverlayDrawable(@Nullable Drawable drawable) {
        throw null;
    }

    @Override
    public void setRevealInfo(@Nullable d_2.e_2 revealInfo) {
        throw null;
    }

    /**
     * Passes null for both the context and the attribute set to MaterialCardView.
     */
    protected CircularRevealCardView() {
        super(null, null);
    }
}
