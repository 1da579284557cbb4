package app.cache;

import android.os.Bundle;
import android.view.View;
import android.view.ViewParent;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.expandable.ExpandableWidget;

/**
 * Keeps the expanded state of a view and the ID of its expanded component,
 * and saves and restores both in a {@link Bundle}.
 */
public final class ExpandableWidgetHelper {
  /** The view that uses this helper. */
  @NonNull
  private final View view;

  /** The ID of the component that is expanded. */
  @IdRes
  private int expandedComponentId = 0;

  /** True if the component is expanded at this moment. */
  private boolean expanded = false;

  /** Initializes this helper for the current component. */
  public ExpandableWidgetHelper(ExpandableWidget appState) {
    // The given state object must itself be a View; the cast throws ClassCastException for any
    // other type.
    view = (View) appState;
  }

  /**
   * Notifies the nearest coordinator layout that this expandable element's
   * expanded state has changed.
   */
  private void notifyParentOfChange() {
    // Only a direct CoordinatorLayout parent is told of the change. A detached view or any other
    // parent is skipped without notice.
    ViewParent parent = view.getParent();
    if (parent instanceof CoordinatorLayout) {
      CoordinatorLayout parentCoordinatorLayout = (CoordinatorLayout) parent;
      parentCoordinatorLayout.dispatchDependentViewsChanged(view);
    }
  }

  @IdRes
  public int getExpandedComponentId() {
    return expandedComponentId;
  }

  /** Returns whether the component is expanded. */
  public boolean isExpanded() {
    return expanded;
  }

  /**
   * Reads the keys written by onSaveState. When a key is missing, the state falls back to
   * collapsed with component ID 0.
   */
  public void onRestoreState(@NonNull Bundle savedBundle) {
    expanded = savedBundle.getBoolean("expanded", false);
    expandedComponentId = savedBundle.getInt("expandedComponentIdHint", 0);

    // Let dependent views react to the restored expanded state.
    if (expanded) {
      notifyParentOfChange();
    }
  }

  @NonNull
  public Bundle onSaveState() {
    // The key names must stay in step with onSaveState and onRestoreState.
    Bundle stateBundle = new Bundle();
    stateBundle.putBoolean("expanded", expanded);
    stateBundle.putInt("expandedComponentIdHint", expandedComponentId);
    return stateBundle;
  }

  /** Stores the ID of the component that is expanded within the control. */
  public void setExpandedComponentId(@IdRes int expandedComponentId) {
    this.expandedComponentId = expandedComponentId;
  }

}
