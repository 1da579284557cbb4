/*
 * Hit-tests window view trees to describe the view under a screen coordinate. findViewInfo
 * searches a given view, or else gets the root windows through getRootViews, which reads window
 * state from ActivityService. getRootViews builds screen bounds for each shown window, shifts them
 * so the smallest left and top become zero, and moves base application windows forward. Roots are
 * tried from last to first, and findViewAt descends to the deepest shown view containing the
 * point. buildViewInfo then walks up the parents to build the path, clickability, list membership
 * and a title. Other helpers search trees by class and hash window roots or text.
 */
package app.analytics2;

import android.app.Activity;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import pro.userx.Bounds;

public class ViewUtils {
    /**
     * Matched by exact fully qualified name. Any AdapterView subclass also marks a parent as a
     * dynamic list.
     */
    private static final List<String> scrollableClassNames = new ArrayList<String>() {{
        add("androidx.recyclerview.widget.RecyclerView");
        add("android.widget.AdapterView");
        add("androidx.recyclerview.widget.RecyclerView");
    }};

    /**
     * Fingerprints the set of root windows by joining each root object's hashCode in list order
     * and hashing the string; returns 0 without an activity or window manager. Adding, removing or
     * reordering windows usually changes the value, though collisions can occur.
     */
    @SuppressWarnings("unchecked")
    public static long getWindowHash(Activity activity) {
        if (activity == null || activity.getWindowManager() == null) {
            return 0L;
        }
        Object mRoots = ReflectionUtils.getFieldValue("mRoots", ReflectionUtils.getFieldValue("mGlobal", activity.getWindowManager()));
        StringBuilder sb = new StringBuilder();
        for (Object view : ((List<?>) mRoots).toArray()) {
            sb.append(view.hashCode());
        }
        return sb.toString().hashCode();
    }

    /**
     * Depth-first search for the deepest shown view whose global visible rect contains (x, y). A
     * ViewGroup descends into its first matching shown child and returns that child if nothing
     * below matches. A ViewGroup with no matching child returns null, not itself.
     */
    private static View findViewAt(View view, int x, int y) {
        if (view.isShown()) {
            if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;

                int startChildIndex = 0;
                // For a DrawerLayout while the drawer is shown, only the last child is searched
                // and earlier children are skipped.
                if (view.getClass().getName().equals("androidx.drawerlayout.widget.DrawerLayout") &&
                        ScreenTracker.isDrawerLayoutShown()) {
                    startChildIndex = viewGroup.getChildCount() - 1;
                }

                // RelativeLayout children are scanned last to first, so the later child wins where
                // they overlap; other groups scan first to last.
                if(view instanceof RelativeLayout) {
                    for (int childIndex = viewGroup.getChildCount() - 1; childIndex >= 0; --childIndex) {
                        View child = viewGroup.getChildAt(childIndex);

                        if (child.isShown()) {
                            Rect rect = new Rect();
                            child.getGlobalVisibleRect(rect);
                            if (rect.contains(x, y)) {
                                View foundView = findViewAt(child, x, y);
                                // The recursion yields null when the child is a group with no
                                // matching descendant; the child itself is then the answer.
                                if (foundView != null && foundView.isShown()) {
                                    return foundView;
                                } else {
                                    return child;
                                }
                            }
                        }
                    }
                } else {
                    for (int childIndex = startChildIndex; childIndex < viewGroup.getChildCount(); ++childIndex) {
                        View child = viewGroup.getChildAt(childIndex);

                        if (child.isShown()) {
                            Rect rect = new Rect();
                            child.getGlobalVisibleRect(rect);
                            if (rect.contains(x, y)) {
                                View foundView = findViewAt(child, x, y);
                                if (foundView != null && foundView.isShown()) {
                                    return foundView;
                                } else {
                                    return child;
                                }
                            }
                        }
                    }
                }
            } else {
                Rect rect = new Rect();
                view.getGlobalVisibleRect(rect);
                if (rect.contains(x, y)) {
                    return view;
                }
            }
        }
        return null;
    }


    /**
     * Pre-order depth-first search for the first view that is an instance of searchClass, parent
     * included; null when none matches.
     */
    public static View findViewByClass(View parent, Class<? extends View> searchClass) {
        if (searchClass.isInstance(parent)) {
            return parent;
        }
        if (!(parent instanceof ViewGroup)) {
            return null;
        }
        ViewGroup parentGroup = (ViewGroup) parent ;
        int n = parentGroup.getChildCount();
        for (int i = 0; i < n; ++i) {
            View child = parentGroup.getChildAt(i);
            View result = findViewByClass(child, searchClass);
            if (result != null) {
                return result;
            }
        }
        return null;
    }

    /**
     * Returns the resource entry name of an id, or an empty string for View.NO_ID (-1) or when the
     * lookup throws, such as for a null activity or an unknown id.
     */
    private static String getResourceName(Activity activity, int id) {
        if (id == -1) {
            return "";
        }
        try {
            return activity.getResources().getResourceEntryName(id);
        } catch (Throwable e) {
            return "";
        }
    }

    // Reads the root views of the global window manager and computes each window's screen bounds
    @SuppressWarnings("unchecked")
    private static List<PopupInfo> collectRootViews() {
        List<PopupInfo> list = new ArrayList<>();
        WindowManagerState state = ActivityService.getWindowState();
        if (state == null) {
            return Collections.emptyList();
        }
        Object mRoots = state.getRoots();
        Object mParams = state.getParams();
        // Roots and params are paired by index: paramsArray[i] goes with views[i].
        Object[] views = ((List<?>) mRoots).toArray();
        List<WindowManager.LayoutParams> params = (List<WindowManager.LayoutParams>) mParams;
        WindowManager.LayoutParams[] paramsArray = params.toArray(new WindowManager.LayoutParams[0]);

        for (int i = 0; i < views.length; i++) {
            Object view = views[i];
            // mView is the top view of that window; hidden windows are left out below.
            View mView = (View) ReflectionUtils.getFieldValue("mView", view);
            if (mView == null) {
                Logger.errorIfDebug("ViewsUtils", "null View stored as root in Global window manager, skipping");
                continue;
            }
            if (mView.isShown()) {
                Object mAttachInfo = ReflectionUtils.getFieldValue("mAttachInfo", view);
                // The window offset comes from mAttachInfo's mWindowTop and mWindowLeft when
                // readable, else from the view's own top and left. The size comes from mWinFrame
                // when readable, else from the view.
                Object top = ReflectionUtils.getFieldValue("mWindowTop", mAttachInfo);
                int topDelta = top == null ? mView.getTop() : (int) top;
                Object left = ReflectionUtils.getFieldValue("mWindowLeft", mAttachInfo);
                int leftDelta = left == null ? mView.getLeft() : (int) left;

                Rect winFrame = (Rect) ReflectionUtils.getFieldValue("mWinFrame", view);
                int width = winFrame == null ? mView.getWidth() : winFrame.width();
                int height = winFrame == null ? mView.getHeight() : winFrame.height();
                Rect bounds = new Rect(leftDelta, topDelta, width + leftDelta, height + topDelta);

                // Without a readable mWindowTop the bounds become the view's on-screen location
                // and size. For example, a view at (0, 63) sized 1080x1794 gives Rect(0, 63, 1080,
                // 1857).
                if (top == null) {
                    int[] location = new int[2];
                    mView.getLocationOnScreen(location);
                    int x = location[0];
                    int y = location[1];
                    int w = mView.getWidth();
                    int h = mView.getHeight();
                    bounds = new Rect(x, y, x + w, y + h);
                }

                list.add(new PopupInfo(mView, bounds, paramsArray[i]));
            }
        }
        return list;
    }

    /**
     * With a target view, its tree is searched with a zero offset, so x and y are used as given.
     * Otherwise roots are tried from the end of the list backwards, with the point shifted into
     * each window by that window's normalized left and top; the first hit is described. Returns
     * NativeViewInfo.empty() on no hit or on an exception.
     */
    public static NativeViewInfo findViewInfo(View targetView, int x, int y, boolean isFlutter) {
        try {
            if (targetView != null) {
                Rect rect = new Rect(0, 0, 0, 0);
                View foundView = findViewAt(targetView, x - rect.left, y - rect.top);
                return buildViewInfo(foundView, rect, isFlutter);
            }
            List<PopupInfo> rootViews = getRootViews(ActivityService.getCurrentActivity());
            for (int i = rootViews.size() - 1; i >= 0; --i) {
                PopupInfo popupInfo = rootViews.get(i);
                Rect bounds = popupInfo.getBounds();
                View foundView = findViewAt(popupInfo.getView(), x - bounds.left, y - bounds.top);
                if (foundView != null) {
                    return buildViewInfo(foundView, bounds, isFlutter);
                }
            }
            return NativeViewInfo.empty();
        } catch (Exception e) {
            Logger.exception("ViewsUtils", e);
        }
        return NativeViewInfo.empty();
    }

    /**
     * Walks origView's parent chain to the top. viewTreePath gets every ancestor's simple name;
     * viewCleanPath gets names only from the first clickable view upward. For example, a
     * non-clickable TextView in a clickable LinearLayout in a FrameLayout at the root gives the
     * path FrameLayout.LinearLayout, responsive, with the LinearLayout's index in the FrameLayout.
     * With nothing clickable, the result is unresponsive and uses the full path and origView's own
     * index. Bounds are origView's global visible rect offset by the window rect.
     */
    private static NativeViewInfo buildViewInfo(View origView, Rect rect, boolean isFlutter) {
        try {
            View view = origView;
            if (view == null) {
                return NativeViewInfo.empty();
            }
            boolean isCleared = false;
            int viewIndex = -1;
            int clickableIndex = -1;
            StringBuilder viewTreePath = new StringBuilder();
            StringBuilder viewCleanPath = new StringBuilder();
            String name = "";
            String className = origView.getClass().getSimpleName();
            boolean notClickable = !view.isClickable();
            if (!notClickable) {
                viewCleanPath.append(className);
            }
            Rect rect2 = new Rect();
            origView.getGlobalVisibleRect(rect2);
            Bounds bounds = new Bounds(rect.left + rect2.left, rect.top + rect2.top, rect.left + rect2.right, rect.top + rect2.bottom);
            boolean foundClickableAtChild = !notClickable;
            boolean inDynamicList = false;
            View clickableView = null;
            boolean firstParent = false;
            boolean hasPopupControl = false;
            // The loop ends once a parent is not a ViewGroup, which is at the window root.
            while (true) {
                if (isCleared) {
                    break;
                }
                ViewParent parent = view.getParent();
                if (!(parent instanceof ViewGroup)) {
                    isCleared = true;
                    continue;
                }
                ViewGroup parentGroup = (ViewGroup) parent;
                view = parentGroup;
                // A tracked ancestor suppresses title extraction below.
                if (isRegisteredView(view)) {
                    hasPopupControl = true;
                }
                String parentClassName = parent.getClass().getName();
                String parentSimpleName = parent.getClass().getSimpleName();

                viewTreePath.insert(0, parent.getClass().getSimpleName() + (viewTreePath.length() == 0 ? "" : "."));
                // An exact class-name match against the list, or any AdapterView subclass, marks
                // the view as inside a dynamic list.
                if (isScrollableClassName(parentClassName) || parent instanceof AdapterView) {
                    inDynamicList = true;
                }
                // Only the direct parent supplies origView's index.
                if (!firstParent) {
                    viewIndex = parentGroup.indexOfChild(origView);
                    if (!notClickable) {
                        clickableIndex = viewIndex;
                    }
                }
                boolean isClickable = view.isClickable();
                if(isClickable) {
                    // Each clickable ancestor overwrites clickableView, so it ends as the
                    // outermost clickable ancestor.
                    clickableView = view;
                    foundClickableAtChild = true;
                    notClickable = false;
                }
                if (foundClickableAtChild) {
                    viewCleanPath.insert(0, parentSimpleName + (viewCleanPath.length() == 0 ? "" : "."));
                    // The index of the first clickable ancestor is taken from its own parent, and
                    // later ancestors leave it unchanged. It stays -1 when that parent is not a
                    // ViewGroup.
                    if (clickableIndex == -1) {
                        ViewParent clickableParent = view.getParent();
                        if (clickableParent instanceof ViewGroup) {
                            clickableIndex = ((ViewGroup)clickableParent).indexOfChild(view);
                        }
                    }
                }
                firstParent = true;
            }
            // A title is read only when no tracked view is involved and isFlutter is false. A
            // TextView gives its text and an EditText gives none; when the name is still empty,
            // the resource entry name of origView's id is used, falling back to the clickable
            // view's id.
            if (!hasPopupControl && !isRegisteredView(origView) && !isRegisteredView(clickableView) && !isFlutter) {
                if (origView instanceof EditText) {
                    int inputType = ((EditText)origView).getInputType();
                }  else if (origView instanceof TextView) {
                    CharSequence textSequence = ((TextView) origView).getText();
                    name = textSequence != null ? textSequence.toString() : "";
                }

                if (TextUtils.isEmpty(name)) {
                    if (origView.getId() != -1) {
                        name = getResourceName(ActivityService.getCurrentActivity(), origView.getId());
                    } else if (clickableView != null && clickableView.getId() != -1) {
                        name = getResourceName(ActivityService.getCurrentActivity(), clickableView.getId());
                    }
                }
            }
            return new NativeViewInfo(notClickable ? viewTreePath.toString() : viewCleanPath.toString(),
                    className, name, notClickable, inDynamicList, bounds, notClickable ? viewIndex : clickableIndex);
        } catch (Exception e) {
            Logger.exception("ViewsUtils", e);
        }
        return NativeViewInfo.empty();
    }

    /**
     * Adds parent if it matches and stops there. Otherwise each direct child contributes at most
     * one view: the first pre-order match in its subtree.
     */
    public static void collectViewsByClass(View parent, Class<? extends View> searchClass, List<View> result) {
        if (searchClass.isInstance(parent)) {
            result.add(parent);
            return;
        }
        if (!(parent instanceof ViewGroup)) {
            return;
        }
        ViewGroup parentGroup = (ViewGroup) parent ;
        int n = parentGroup.getChildCount();
        for (int i = 0; i < n; ++i) {
            View child = parentGroup.getChildAt(i);
            View view = findViewByClass(child, searchClass);
            if (view != null) {
                result.add(view);
            }
        }
    }

    /**
     * Adds the hashCode of every non-empty TextView text below root, recursing through all
     * descendants; root itself is not counted. The sum wraps on overflow and does not depend on
     * order.
     */
    public static void accumulateTextHash(View root, AtomicInteger result) {
        if (!(root instanceof ViewGroup)) {
            return;
        }
        ViewGroup viewGroup = (ViewGroup)root;
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof TextView) {
                CharSequence text = ((TextView) child).getText();
                if(!TextUtils.isEmpty(text)) {
                    result.addAndGet(text.toString().hashCode());
                }
            }
            accumulateTextHash(child, result);
        }
    }

    // Moves the next base application window in front of an application window
    private static void reorderRootViews(List<PopupInfo> rootViews) {
        if (rootViews.size() <= 1) {
            return;
        }
        for (int i = 0; i < rootViews.size() - 1; i++) {
            PopupInfo rootView = rootViews.get(i);
            if (!rootView.isApplicationType()) {
                continue;
            }
            // The whole reordering stops at the first application window whose context does not
            // unwrap to an Activity.
            Activity rootActivity = ActivityService.findActivity(rootView.getContext());
            if (rootActivity == null) {
                return;
            }
            // Moves only the first later base application window to index i, shifting the rest
            // right: [A, X, B] becomes [B, A, X]. findViewInfo searches from the end, so A is now
            // tried before B.
            for (int k = i + 1; k < rootViews.size(); k++) {
                PopupInfo nextRootView = rootViews.get(k);
                if (!nextRootView.isBaseApplicationType()) {
                    continue;
                }
                rootViews.remove(nextRootView);
                rootViews.add(i, nextRootView);
                break;
            }
        }
    }

    /**
     * Case-insensitive substring test on the fully qualified class name, so a class such as
     * PopupWindow$PopupDecorView also matches.
     */
    public static boolean isPopupWindow(View view) {
        return view.getClass().getName().toLowerCase().contains("PopupWindow".toLowerCase());
    }

    private static boolean isScrollableClassName(String className) {
        return scrollableClassNames.contains(className);
    }

    /**
     * Returns shown roots with normalized, reordered bounds, or an empty list for a null activity,
     * a missing window manager or no visible roots. The roots come from the holder cached in
     * ActivityService; the activity argument is only checked.
     */
    public static List<PopupInfo> getRootViews(Activity activity) {
        if (activity == null || activity.getWindowManager() == null) {
            return Collections.emptyList();
        }
        List<PopupInfo> rootViews = collectRootViews();
        if (rootViews.isEmpty()) {
            return Collections.emptyList();
        }
        normalizeRootOffsets(rootViews);
        reorderRootViews(rootViews);
        return rootViews;
    }

    /**
     * Shifts every root's bounds in place by the smallest left and the smallest top among them,
     * which may come from different roots. For example, roots at (0, 63) and (100, 500) become (0,
     * 0) and (100, 437).
     */
    private static void normalizeRootOffsets(List<PopupInfo> rootViews) {
        int minTop = Integer.MAX_VALUE;
        int minLeft = Integer.MAX_VALUE;

        for (PopupInfo rootView : rootViews) {
            if(rootView.getBounds().top < minTop) {
                minTop = rootView.getBounds().top;
            }
            if(rootView.getBounds().left < minLeft) {
                minLeft = rootView.getBounds().left;
            }
        }

        for (PopupInfo rootView : rootViews) {
            rootView.getBounds().offset(-minLeft, -minTop);
        }
    }

    /**
     * Compares by identity against the tracked weak references; cleared references never match,
     * and null gives false.
     */
    private static boolean isRegisteredView(final View view) {
        if (view == null) {
            return false;
        }
        final List<WeakReference<View>> views = UserXSdk.getTrackedViews();
        for (WeakReference<View> reference : views) {
            if (reference.get() == view) {
                return true;
            }
        }
        return false;
    }
}
