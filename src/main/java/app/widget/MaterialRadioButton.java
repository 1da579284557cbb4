/*
 * Radio button that, when a boolean attribute read at construction is set, tints its button with a
 * state list built from three theme colors. The constructor wraps the context with the theme
 * overlay, applies a button tint when the attributes supply one, and stores the boolean.
 * onAttachedToWindow applies the theme colors only when that boolean is true and no tint list
 * exists yet. The theme tint list is built once, on first use, and then reused.
 */
package app.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.widget.CompoundButtonCompat;

import com.google.android.material.R;
import com.google.android.material.internal.ThemeEnforcement;

import color.MaterialColors;
import overlay.MaterialThemeOverlay;
import resources.MaterialResources;

/**
 * Radio button that can tint its button with colors derived from the material theme.
 *
 * @see #setUseMaterialThemeColors(boolean)
 */
public class MaterialRadioButton extends AppCompatRadioButton {

  private static final int DEF_STYLE_RES = R.style.u;

  /**
   * Rows pair with the colors array by index. ColorStateList picks the first row that matches, and
   * a negative attribute means that state must be absent.
   */
  private static final int[][] STATE_COLOR_STATES = {
    new int[] {android.R.attr.state_enabled, android.R.attr.state_checked},
    new int[] {android.R.attr.state_enabled, -android.R.attr.state_checked},
    new int[] {-android.R.attr.state_enabled, android.R.attr.state_checked},
    new int[] {-android.R.attr.state_enabled, -android.R.attr.state_checked}
  };

  /**
   * Built lazily by getMaterialThemeColorsTintList and reused on every later call.
   */
  @Nullable private ColorStateList materialTintList;
  private boolean useMaterialThemeColors;

  public MaterialRadioButton(@NonNull Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, R.attr.I);
  }

  public MaterialRadioButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    // The overlay must wrap the context before super runs, which is why context is read again from
    // getContext() below.
    super(MaterialThemeOverlay.wrap(context, attrs, defStyleAttr, DEF_STYLE_RES), attrs, defStyleAttr);

    context = getContext();
    TypedArray attributes =
        ThemeEnforcement.i(
            context,
            attrs,
            R.styleable.f4,
            defStyleAttr,
            DEF_STYLE_RES);

    if (attributes.hasValue(R.styleable.g4)) {
      CompoundButtonCompat.setButtonTintList(
          this,
          MaterialResources.a(
              context,
              attributes,
              R.styleable.g4));
    }
    useMaterialThemeColors =
        attributes.getBoolean(
            R.styleable.h4, false);
    // Recycled after the last read; the TypedArray must not be used after this.
    attributes.recycle();
  }

  private ColorStateList getMaterialThemeColorsTintList() {
    if (materialTintList == null) {
      int colorControlActivated =
          MaterialColors.getColor(
              this, R.attr.h);
      int colorSurface =
          MaterialColors.getColor(this, R.attr.k);
      int colorOnSurface =
          MaterialColors.getColor(this, R.attr.n);

      int[] colors = new int[STATE_COLOR_STATES.length];
      // Enabled and checked uses colorControlActivated at 1f. Enabled and unchecked uses
      // colorOnSurface at 0.54f over colorSurface, and both disabled rows share 0.38f.
      colors[0] = MaterialColors.layer(colorOnSurface, colorControlActivated, 1f);
      colors[1] = MaterialColors.layer(colorSurface, colorOnSurface, 0.54f);
      // The disabled rows use the same blend, so a disabled button looks the same whether it is
      // checked or not.
      colors[2] = MaterialColors.layer(colorSurface, colorOnSurface, 0.38f);
      colors[3] = MaterialColors.layer(colorSurface, colorOnSurface, 0.38f);

      materialTintList = new ColorStateList(STATE_COLOR_STATES, colors);
    }

    return materialTintList;
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();

    // Runs on every attach. Once a tint list is set, later attaches skip this step.
    if (useMaterialThemeColors && CompoundButtonCompat.getButtonTintList(this) == null) {
      // If there isn't an already defined button tint list, use the default material local
      // theme colors.
      setUseMaterialThemeColors(true);
    }
  }

  /**
   * Utility method that will apply the default material theme colors from this local theme.
   */
  public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
    // Passing false sets the button tint to null, which also removes any tint applied from
    // attributes in the constructor.
    this.useMaterialThemeColors = useMaterialThemeColors;
    if (this.useMaterialThemeColors) {
      CompoundButtonCompat.setButtonTintList(this, getMaterialThemeColorsTintList());
    } else {
      CompoundButtonCompat.setButtonTintList(this, null);
    }
  }
}
