/*
 * Radio button that can tint its button from the current theme's colors. The constructor runs the
 * view under a themed context with a default Material style, then reads a boolean attribute for
 * whether to use theme colors. On attach, that setting is applied if no tint list is set yet. The
 * tint list for the four enabled/checked combinations is built once and cached.
 */
package widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.widget.CompoundButtonCompat;

import com.google.android.material.internal.ThemeEnforcement;

import com.google.android.material.R;

import com.google.android.material.color.MaterialColors;

public class MaterialRadioButton extends AppCompatRadioButton {

  /**
   * The order of these four rows must match the indexes of the colors array below: enabled
   * checked, enabled unchecked, disabled checked, disabled unchecked.
   */
  private static final int[][] STATE_TINT_STATES =
      new int[][] {
          new int[] {android.R.attr.state_enabled, android.R.attr.state_checked},
          new int[] {android.R.attr.state_enabled, -android.R.attr.state_checked},
          new int[] {-android.R.attr.state_enabled, android.R.attr.state_checked},
          new int[] {-android.R.attr.state_enabled, -android.R.attr.state_checked},
      };

  private static final int DEFAULT_STYLE = R.style.Widget_MaterialComponents_CompoundButton_RadioButton;

  private boolean useMaterialThemeColors;
  /**
   * Built on first use and then reused, so a theme change afterwards does not rebuild it.
   */
  private ColorStateList tintList;

  public MaterialRadioButton(Context context, AttributeSet attributeSet) {
    this(context, attributeSet, R.attr.radioButtonStyle);
  }

  public MaterialRadioButton(Context context, AttributeSet attributeSet, int defStyleAttr) {
    super(ThemeEnforcement.createThemedContext(context, attributeSet, defStyleAttr, DEFAULT_STYLE), attributeSet, defStyleAttr);
    // Switches to the themed context from super so attributes resolve against the enforced theme.
    context = getContext();
    TypedArray attributes =
        ThemeEnforcement.obtainStyledAttributes(
            context,
            attributeSet,
            R.styleable.MaterialRadioButton,
            defStyleAttr,
            DEFAULT_STYLE);
    useMaterialThemeColors =
        attributes.getBoolean(R.styleable.MaterialRadioButton_useMaterialThemeColors, false);
    // Recycled after the only value is read, since a TypedArray must not be used after recycle.
    attributes.recycle();
  }

  private ColorStateList getMaterialThemeColorsTintList() {
    if (tintList == null) {
      int colorControlActivated = MaterialColors.getColor(this, R.attr.colorControlActivated);
      int colorOnSurface = MaterialColors.getColor(this, R.attr.colorOnSurface);
      int colorSurface = MaterialColors.getColor(this, R.attr.colorSurface);
      int[] colors = new int[STATE_TINT_STATES.length];
      // Each color is a theme color layered at the given alpha over the surface color. Checked and
      // enabled uses colorControlActivated at full strength, unchecked and enabled uses
      // colorOnSurface at 0.54, and both disabled states use it at 0.38.
      colors[0] = MaterialColors.layer(colorSurface, colorControlActivated, 1.0f);
      colors[1] = MaterialColors.layer(colorSurface, colorOnSurface, 0.54f);
      colors[2] = MaterialColors.layer(colorSurface, colorOnSurface, 0.38f);
      colors[3] = MaterialColors.layer(colorSurface, colorOnSurface, 0.38f);
      tintList = new ColorStateList(STATE_TINT_STATES, colors);
    }
    return tintList;
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Skipped when getButtonTintList already returns a value for this view, so that value is not replaced.
    if (useMaterialThemeColors && CompoundButtonCompat.getButtonTintList(this) == null) {
      setUseMaterialThemeColors(true);

    }
  }

  /**
   * Passing false hands null to setButtonTintList instead of the cached list.
   */
  public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
    this.useMaterialThemeColors = useMaterialThemeColors;
    CompoundButtonCompat.setButtonTintList(this,
        useMaterialThemeColors ? getMaterialThemeColorsTintList() : null);
  }
}
