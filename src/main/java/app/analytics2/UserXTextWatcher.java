/*
 * Reports text edits as taps on a fixed "Keyboard" target while ScreenshotUtils reports the
 * keyboard visible. ScreenshotUtils attaches one instance to EditTexts, and every report queues
 * the same stroke object.
 */
package app.analytics2;

import android.text.Editable;
import android.text.TextWatcher;

import pro.userx.Bounds;

public class UserXTextWatcher implements TextWatcher {
    private static final NativeViewInfo keyboardTarget = new NativeViewInfo("", "Keyboard", "", false, false, new Bounds(0, 0, 0, 0), 0);
    private static final Stroke inputEventData = new Stroke(0, new TimedPoint(0, 0, 0L));

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    public static void sendInputEvent() {
        try {
            // Only the tick of the single stored point changes per call, so every queued event
            // references this one Stroke instance.
            Stroke stroke = inputEventData;
            ((TimedPoint) stroke.getPoints().get(0)).setTick(Clock.currentTick());
            ((UserXSdk) UserXSdk.getApi()).queueTouchEvent(stroke, keyboardTarget, GestureType.TAP);
        } catch (Exception e) {
            Logger2.errorWithCause("UserXTextWatcher", "Error in sendInputKeyEvent!", e);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
        try {
            // Edits made while no keyboard is measured as visible are not reported.
            if (ScreenshotUtils.isKeyboardVisible()) {
                Logger2.debugInfo("UserXTextWatcher", "looks like keyboard clicked, send CLICK event");
                sendInputEvent();
            }
        } catch (Exception e) {
            Logger2.errorWithCause("UserXTextWatcher", "Error in UserXTextWatcher!", e);
        }
    }
}
