/*
 * Tracks which tool was last switched on or off, as a LiveData of an immutable (tool, state) pair,
 * and mirrors each tool's state in a five-slot boolean list. setToolUsed maps each of the five
 * tools to a fixed slot, posts the pair and updates that slot; ids with no case, such as NO_TOOLS,
 * change nothing. Every update uses setValue, so callers must be on the main thread.
 */
package com.beltarix.pro.ViewModels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.beltarix.pro.allToolsList.AllToolsID;

import java.util.ArrayList;
import java.util.Arrays;

public class AllToolsViewModel extends ViewModel {
    public static class ToolUsedState {
        private final AllToolsID toolsID;
        private final boolean state;

        /**
         * The NO_TOOLS/false pair is the initial LiveData value, so observers get a non-null state
         * before any tool is set.
         */
        public ToolUsedState() {
            this(AllToolsID.NO_TOOLS, false);
        }

        public ToolUsedState(AllToolsID toolsID, boolean state) {
            this.toolsID = toolsID;
            this.state = state;
        }

        public AllToolsID getToolsID() {
            return toolsID;
        }

        public boolean isState() {
            return state;
        }
    }

    private final MutableLiveData<ToolUsedState> _toolUsedID;
    /**
     * Slot order must match the switch in setToolUsed: APP_MANAGER 0, LARGE_FILES 1,
     * WATSAPP_CLEANER 2, TELEGRAM 3, SCREENSHOT_CLEANER 4.
     */
    private ArrayList<Boolean> toolUsed = new ArrayList<>(Arrays.asList(true, true,
            true, true, true));

    public AllToolsViewModel() {
        _toolUsedID = new MutableLiveData<>(new ToolUsedState());
    }


    /**
     * Five synchronous setValue calls: active observers see each pair in turn, but an observer
     * that becomes active later sees only the SCREENSHOT_CLEANER one; the boolean list is left
     * untouched.
     */
    public void fetchAllToolUsed() {
        _toolUsedID.setValue(new ToolUsedState(AllToolsID.APP_MANAGER, true));
        _toolUsedID.setValue(new ToolUsedState(AllToolsID.LARGE_FILES, true));
        _toolUsedID.setValue(new ToolUsedState(AllToolsID.WATSAPP_CLEANER, true));
        _toolUsedID.setValue(new ToolUsedState(AllToolsID.TELEGRAM, true));
        _toolUsedID.setValue(new ToolUsedState(AllToolsID.SCREENSHOT_CLEANER, true));
    }


    public LiveData<ToolUsedState> getToolUsed() {
        return _toolUsedID;
    }

    public void setToolUsed(AllToolsID toolsID, boolean state) {
        // A null id throws NullPointerException here, as switching on a null enum does.
        switch (toolsID) {
            case APP_MANAGER:
                _toolUsedID.setValue(new ToolUsedState(AllToolsID.APP_MANAGER, state));
                toolUsed.set(0, state);
                break;

            case LARGE_FILES:
                _toolUsedID.setValue(new ToolUsedState(AllToolsID.LARGE_FILES, state));
                toolUsed.set(1, state);
                break;

            case WATSAPP_CLEANER:
                _toolUsedID.setValue(new ToolUsedState(AllToolsID.WATSAPP_CLEANER, state));
                toolUsed.set(2, state);
                break;

            case TELEGRAM:
                _toolUsedID.setValue(new ToolUsedState(AllToolsID.TELEGRAM, state));
                toolUsed.set(3, state);
                break;

            case SCREENSHOT_CLEANER:
                _toolUsedID.setValue(new ToolUsedState(AllToolsID.SCREENSHOT_CLEANER, state));
                toolUsed.set(4, state);
                break;
        }
    }
}
