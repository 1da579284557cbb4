package elements;

import com.beltarix.pro.optimizableElements.IOptimizableElement;
import com.beltarix.pro.optimizableElements.OptimizableElement;

/**
 * The host of an element list. The screens name the same callbacks in different ways; the
 * adapters report through the IOptimizableElement methods, and these defaults hand each event on
 * to every other name, so a host overrides whichever names it uses.
 */
public interface ElementListener extends IOptimizableElement {

    @Override
    default void onElementAdded(OptimizableElement element) {
        onItemAdded(element);
    }

    default void onItemAdded(OptimizableElement element) {
    }

    @Override
    default void onElementRemoved(OptimizableElement element) {
        onItemRemoved(element);
    }

    default void onItemRemoved(OptimizableElement element) {
    }

    /**
     * A click on a row opens the element.
     */
    @Override
    default void onElementClicked(OptimizableElement element) {
        openFile(element);
        openElement(element);
        openElementFile(element);
    }

    default void openFile(OptimizableElement element) {
    }

    default void openElement(OptimizableElement element) {
    }

    default void openElementFile(OptimizableElement element) {
    }

    @Override
    default void onElementCheckedStateChanged(OptimizableElement element, boolean checked) {
        onElementChecked(element, checked);
        onItemCheckedChanged(element, checked);
        onElementSelectionChanged(element, checked);
        onSelectionChanged(element, checked);
        onItemSelected(element, checked);
        onElementToggled(element, checked);
        if (checked) {
            onElementSelected(element);
        } else {
            onElementDeselected(element);
        }
    }

    default void onElementChecked(OptimizableElement element, boolean checked) {
    }

    default void onItemCheckedChanged(OptimizableElement element, boolean checked) {
    }

    default void onElementSelectionChanged(OptimizableElement element, boolean selected) {
    }

    default void onSelectionChanged(OptimizableElement element, boolean selected) {
    }

    default void onItemSelected(OptimizableElement element, boolean selected) {
    }

    default void onElementToggled(OptimizableElement element, boolean selected) {
    }

    default void onElementSelected(OptimizableElement element) {
    }

    default void onElementDeselected(OptimizableElement element) {
    }

    /**
     * No adapter reports updates; hosts declare it empty.
     */
    default void onElementUpdated(OptimizableElement element) {
    }
}
