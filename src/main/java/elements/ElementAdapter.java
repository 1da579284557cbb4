package elements;

import com.beltarix.pro.optimizableElements.OptimizableCollectionElementAdapter;

/**
 * The checkable grid of apps (icon, title, checkbox) that the battery saver shows.
 */
public class ElementAdapter extends OptimizableCollectionElementAdapter {

    public ElementAdapter(ElementListener listener) {
        super(listener);
    }
}
