/*
 * Holds a root view together with its screen bounds and the window layout parameters it was added
 * with. All three references are final and are stored as given. The two type checks compare
 * layoutParams.type against the base application window type and the application window type.
 */
package app.analytics2;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.WindowManager;

public class PopupInfo {
    private final View view;
    private final Rect bounds;
    private final WindowManager.LayoutParams layoutParams;

    public PopupInfo(View view, Rect rect, WindowManager.LayoutParams layoutParams) {
        this.view = view;
        this.bounds = rect;
        this.layoutParams = layoutParams;
    }

    /**
     * Read from the view on each call rather than stored.
     */
    public Context getContext() {
        return view.getContext();
    }

    public WindowManager.LayoutParams getLayoutParams() {
        return layoutParams;
    }

    public View getView() {
        return view;
    }

    public Rect getBounds() {
        return bounds;
    }

    /**
     * TYPE_BASE_APPLICATION is the type of an activity's main window, while TYPE_APPLICATION
     * covers other windows attached to an application token.
     */
    public boolean isBaseApplicationType() {
        return layoutParams.type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION;
    }

    public boolean isApplicationType() {
        return layoutParams.type == WindowManager.LayoutParams.TYPE_APPLICATION;
    }
}
