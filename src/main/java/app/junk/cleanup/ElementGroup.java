/*
 * Base of a cleanable group: it holds the group's file list, a running byte total and the listener
 * that redraws its row. Subclasses fill the list in scan and empty it in clean; each size change
 * is posted through the fragment's runOnUi, so the total and the progress callback are updated on
 * the UI thread. startBusy and stopBusy bracket a clean and report to the shared state listener.
 */
package app.junk.cleanup;

import com.beltarix.pro.fragmentWrapper.CleaningFragment;
import com.beltarix.pro.optimizableElements.OptimizableElement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

abstract class ElementGroup {
    private final AtomicLong totalSize=new AtomicLong(0L);
    private final CleaningFragment fragment;
    private final GroupStateListener stateListener;
    /**
     * Guarded by synchronizing on itself in add, clear and detach; getElements hands out this same
     * list.
     */
    private final ArrayList<OptimizableElement> elements=new ArrayList<>();
    private final String title;
    private final int iconRes;
    private ProgressListener progressListener=null;
    private boolean running=false;

    ElementGroup(CleaningFragment fragment,int iconRes,String title,GroupStateListener listener){
        this.fragment=fragment;
        this.iconRes=iconRes;
        this.title=title;
        this.stateListener=listener;
    }

    /**
     * Reports the old and new totals: with 10 bytes held, adding a 5-byte file sets 15 and calls
     * onProgress(10, 15).
     */
    private void addSize(OptimizableElement element){
        long sizeBefore=totalSize.get();
        totalSize.set(element.totalBytes+sizeBefore);
        if(progressListener!=null){
            progressListener.onProgress(sizeBefore,totalSize.get());
        }
    }

    private void removeSize(OptimizableElement element){
        long sizeBefore=totalSize.get();
        totalSize.set(sizeBefore-element.totalBytes);
        if(progressListener!=null){
            progressListener.onProgress(sizeBefore,totalSize.get());
        }
    }

    void addElement(OptimizableElement element){
        synchronized(elements){
            if(!elements.add(element)){
                return;
            }
            // The total is not raised here but posted to the UI thread, so getTotalSize can
            // briefly trail the list.
            postAddSize(element);
        }
    }

    void addElements(List<OptimizableElement> elements){
        for(OptimizableElement element:elements){
            addElement(element);
        }
    }

    void clearElements(){
        synchronized(elements){
            this.elements.clear();
            ProgressListener listener=progressListener;
            // Scans clear from their background task: the total is reset and the row is told on the
            // UI thread, as for adds.
            fragment.runOnUi(()->{
                totalSize.set(0L);
                if(listener!=null){
                    listener.onProgress(0L,0L);
                }
            });
        }
    }

    void detach(){
        synchronized(elements){
            // With the listener gone, size changes that are still posted update only the total and
            // redraw no row.
            progressListener=null;
            elements.clear();
        }
    }

    ArrayList<OptimizableElement> getElements(){
        return this.elements;
    }

    int getElementCount(){
        return elements.size();
    }

    int getIconRes(){
        return iconRes;
    }

    CleaningFragment getFragment(){
        return fragment;
    }

    long getTotalSize(){
        return totalSize.get();
    }

    String getTitle(){
        return title;
    }
    /**
     * Sends onContent only after startBusy; when the group is not busy it does nothing.
     */
    void stopBusy(){
        if(running){
            stateListener.onContent();
            running=false;
        }
    }
    
    void startBusy(){
        running=true;
        stateListener.onEmpty();
    }
    
    void postAddSize(OptimizableElement element){
        fragment.runOnUi(()->ElementGroup.this.addSize(element));
    }

    void postRemoveSize(OptimizableElement element){
        fragment.runOnUi(()->ElementGroup.this.removeSize(element));
    }

    void setProgressListener(ProgressListener listener){
        progressListener=listener;
    }
    public abstract void clean();
    public abstract void openDetails();
    public abstract void scan();
}
