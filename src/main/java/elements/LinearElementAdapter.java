package elements;

import com.beltarix.pro.optimizableElements.OptimizableElement;
import com.beltarix.pro.optimizableElements.OptimizableLinearElementsAdapter;

import java.util.List;

/**
 * The checkable list of files, apps or notifications that the tool screens show, under the names
 * the screens use. The flag is one of OptimizableLinearElementsAdapter's FLAG_ values.
 */
public class LinearElementAdapter extends OptimizableLinearElementsAdapter {

    public LinearElementAdapter(ElementListener listener) {
        super(listener);
    }

    public LinearElementAdapter(ElementListener listener, int flag) {
        super(listener, flag);
    }

    public void addElement(OptimizableElement element) {
        addItem(element);
    }

    public void removeElement(OptimizableElement element) {
        removeItem(element);
    }

    /**
     * Replaces the list with the given elements.
     */
    public void setElements(List<OptimizableElement> elements) {
        clear();
        addAll(elements);
    }

    public int getSelectedCount() {
        return getCheckedItemsCount();
    }

    /**
     * Drops the elements when the screen's view goes.
     */
    public void release() {
        clear();
    }
}
