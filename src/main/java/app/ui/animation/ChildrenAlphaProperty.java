/*
 * Stores the animated alpha in a view tag, so get returns the last value set, or 1 if none was
 * set. set records the value and then pushes it to the children present at that moment.
 */
package app.ui.animation;

import android.util.Property;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.google.android.material.R;

/**
 * Animatable {@link Property} to fade a view group by updating the alpha of all of its direct children.
 */
public class ChildrenAlphaProperty extends Property<ViewGroup, Float> {

    public static final Property<ViewGroup, Float> CHILDREN_ALPHA = new ChildrenAlphaProperty("childrenAlpha");

    private ChildrenAlphaProperty(String name) {
        super(Float.class, name);
    }

    @NonNull
    @Override
    public Float get(@NonNull ViewGroup viewGroup) {
        // Reads back the stored tag rather than any child's alpha, so changes made directly on a
        // child are not reflected.
        Float alphaValue = (Float) viewGroup.getTag(R.id.E);
        return alphaValue != null ? alphaValue : 1f;
    }

    @Override
    public void set(@NonNull ViewGroup viewGroup, @NonNull Float alpha) {
        float value = alpha;
        // The tag is stored before the loop so get matches immediately. Grandchildren, and
        // children added later, keep their own alpha.
        viewGroup.setTag(R.id.E, value);
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            viewGroup.getChildAt(i).setAlpha(value);
        }
    }
}
