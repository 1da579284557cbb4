/*
 * Passes a results item and a list of elements to the UI through single-event LiveData, exposed
 * read-only so only this class can set them.
 */
package app.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import app.model.ItemModel;

import com.beltarix.pro.optimizableElements.OptimizableElement;

import java.util.List;

public class OptimizableElementsViewModel extends ViewModel {

    private final SingleEventLiveData<ItemModel> results = new SingleEventLiveData<>();
    private final SingleEventLiveData<List<OptimizableElement>> elements
            = new SingleEventLiveData<>();

    public LiveData<ItemModel> getResults() {
        return results;
    }

    public LiveData<List<OptimizableElement>> getElements() {
        return elements;
    }

    public void setResults(ItemModel results) {
        // setValue must run on the main thread, so callers on worker threads must switch first.
        this.results.setValue(results);
    }

    public void setElements(List<OptimizableElement> elements) {
        this.elements.setValue(elements);
    }
}
