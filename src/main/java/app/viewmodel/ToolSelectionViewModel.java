/*
 * Tracks which cleaning tools are enabled and publishes each change as a ToolState naming one tool
 * and its flag. State starts as NO_TOOLS and disabled; enableAll pushes one enabled state per tool
 * in sequence, and setToolEnabled pushes the chosen tool's state and records its flag by position.
 */
package app.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.tools2.ToolType;

import java.util.ArrayList;
import java.util.Arrays;

public class ToolSelectionViewModel extends ViewModel {

    /**
     * One flag per tool, indexed 0 to 4 in the order APP_MANAGER, LARGE_FILES, WATSAPP_CLEANER,
     * TELEGRAM, SCREENSHOT_CLEANER, all starting enabled.
     */
    private ArrayList<Boolean> enabledFlags = new ArrayList<>(
            Arrays.asList(true, true, true, true, true)
    );

    /**
     * Immutable snapshot of one tool's enabled flag, the unit pushed through state.
     */
    public static class ToolState {
        private final ToolType tool;
        private final boolean enabled;

        public ToolState() {
            this(ToolType.NO_TOOLS, false);
        }

        public ToolType getTool() {
            return tool;
        }

        public boolean getEnabled() {
            return enabled;
        }

        public ToolState(ToolType tool, boolean enabled) {
            this.tool = tool;
            this.enabled = enabled;
        }
    }

    private final MutableLiveData<ToolState> state = new MutableLiveData<>(new ToolState());

    public void enableAll() {
        // Since setValue dispatches synchronously, an active observer receives all five states in
        // turn; an inactive one later sees only the last, SCREENSHOT_CLEANER.
        state.setValue(new ToolState(ToolType.APP_MANAGER, true));
        state.setValue(new ToolState(ToolType.LARGE_FILES, true));
        state.setValue(new ToolState(ToolType.WATSAPP_CLEANER, true));
        state.setValue(new ToolState(ToolType.TELEGRAM, true));
        state.setValue(new ToolState(ToolType.SCREENSHOT_CLEANER, true));
    }

    public LiveData<ToolState> getState() {
        return state;
    }

    public void setToolEnabled(ToolType tool, boolean enabled) {
        switch (tool) {
            case APP_MANAGER:
                ToolState appManager = new ToolState(ToolType.APP_MANAGER, enabled);
                state.setValue(appManager);
                enabledFlags.set(0, enabled);
                break;
            case LARGE_FILES:
                ToolState largeFiles = new ToolState(ToolType.LARGE_FILES, enabled);
                state.setValue(largeFiles);
                enabledFlags.set(1, enabled);
                break;
            case WATSAPP_CLEANER:
                ToolState watsapp = new ToolState(ToolType.WATSAPP_CLEANER, enabled);
                state.setValue(watsapp);
                enabledFlags.set(2, enabled);
                break;
            case TELEGRAM:
                ToolState telegram = new ToolState(ToolType.TELEGRAM, enabled);
                state.setValue(telegram);
                enabledFlags.set(3, enabled);
                break;
            case SCREENSHOT_CLEANER:
                ToolState screenshotCleaner = new ToolState(ToolType.SCREENSHOT_CLEANER, enabled);
                state.setValue(screenshotCleaner);
                enabledFlags.set(4, enabled);
                break;
            // Any other tool type, such as NO_TOOLS, changes neither state nor flags.
            default:
                break;
        }
    }
}
