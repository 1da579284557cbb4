/*
 * Builds a downscaled screenshot of an activity's windows for session recording.
 * captureActivityBitmap picks an activity and, when asked, runs the capture on the main thread
 * while the caller waits. The capture sizes a reused bitmap, then either PixelCopies a Flutter
 * surface into it or draws every root window, painting black over secure windows (when requested),
 * tracked views and WebView regions, then covering the keyboard and adding an optional clock
 * watermark. Static state is shared across calls: cached bitmaps, the keyboard flag read by
 * UserXTextWatcher through isKeyboardVisible, registered SurfaceViews, and mask rectangles carried
 * into the next drawRoot call. reset drops the cached bitmaps and registered SurfaceViews.
 */
package app.analytics2;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.PixelCopy;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.webkit.WebView;
import android.widget.EditText;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import pro.userx.server.model.response.VideoQuality;

public class ScreenshotUtils {

    /**
     * Keyboard height threshold in pixels (100dp), computed on the first keyboard check and reused
     * afterwards; zero means it has not been computed yet.
     */
    private static final AtomicInteger activeCountCap = new AtomicInteger(0);
    /**
     * Output bitmap reused between captures; callers receive this same object, so its pixels are
     * overwritten by the next capture.
     */
    private static Bitmap cachedMainBitmap = null;
    /**
     * Scratch target for the window PixelCopy in drawRoot, erased after each use.
     */
    private static Bitmap cachedPixelCopyBitmap = null;
    private static final UserXTextWatcher textWatcher = new UserXTextWatcher();
    /**
     * Set once the shared watcher has been attached after the keyboard appeared; cleared when it
     * hides, so the next appearance attaches it to EditTexts added in between.
     */
    private static final AtomicBoolean textWatcherInjected = new AtomicBoolean(false);
    /**
     * Last measured keyboard state, read by UserXTextWatcher to decide whether a text change
     * counts as a key press.
     */
    private static final AtomicBoolean keyboardVisible = new AtomicBoolean(false);
    /**
     * SurfaceViews registered through addSurfaceView; drawSurfaceViews unregisters those no longer
     * shown in the current activity.
     */
    private static List<SurfaceView> userSurfaceViews = Collections.synchronizedList(new ArrayList<>());
    /**
     * Mask rectangles saved by one drawRoot call and painted again by the next, so a masked area
     * stays covered for one extra call.
     */
    private static final List<Rect> userDrawnRects = Collections.synchronizedList(new ArrayList<>());

    /**
     * Returns null instead of throwing when capture fails; a non-null result is the shared cached
     * bitmap.
     */
    public static Bitmap captureActivityBitmap(List<PopupInfo> rootViews, Activity activity, boolean keyboardTracking, boolean watermark, VideoQuality videoQuality, boolean isIncludeWebView, boolean writeForeground) {
        Bitmap bitmap = null;
        try {
            bitmap = captureBitmap(rootViews, activity, keyboardTracking, watermark, videoQuality, isIncludeWebView, writeForeground);
        } catch (Throwable e) {
            Logger2.errorIfDebug("ScreenshotUtils", "Unable to take screenshot to bitmap of activity " + e.getMessage());
        }
        return bitmap;
    }

    private static Bitmap captureBitmap(List<PopupInfo> rootViews, Activity activityFromSender, boolean keyboardTracking, boolean watermark, VideoQuality videoQuality, boolean isIncludeWebView, boolean writeForeground) throws InterruptedException {
        Activity currentActivity = activityFromSender;
        if (currentActivity == null) {
            currentActivity = ActivityService.getCurrentActivity();
            if (currentActivity == null) {
                return null;
            }
        }
        // One-slot holder so the main-thread runnable can hand its result back to this thread.
        Bitmap[] bitmapToSend = new Bitmap[1];
        WebView webView = WebViewMasker.getWebView(currentActivity);
        if (webView != null) {
            WebViewMasker.refreshAndWait(webView);
        }
        if (isIncludeWebView) {
            CountDownLatch latch = new CountDownLatch(1);
            Activity activityLocal = currentActivity;
            // This thread blocks on the latch with no timeout; countDown sits outside the try so a
            // failing capture still releases the wait.
            new Handler(UserXSdk.getApplication().getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        captureMainBitmap(rootViews, activityLocal, bitmapToSend, videoQuality, keyboardTracking, watermark, writeForeground);
                    } catch (Throwable th) {
                        Logger2.exception("ScreenshotUtils", th);
                    }
                    latch.countDown();
                }
            });
            latch.await();
        } else {
            try {
                captureMainBitmap(rootViews, currentActivity, bitmapToSend, videoQuality, keyboardTracking, watermark, writeForeground);
            } catch (Throwable th) {
                Logger2.exception("ScreenshotUtils", th);
            }
        }
        return bitmapToSend[0];
    }

    private static void captureMainBitmap(List<PopupInfo> rootViews, Activity activity, Bitmap[] bitmap, VideoQuality videoQuality1, boolean keyboardTracking, boolean watermark, boolean writeForeground) {
        Activity activity2 = activity;
        if (activity2 != null) {
            // A null or empty list falls back to the activity's own root views.
            List<PopupInfo> roots = (rootViews == null || rootViews.isEmpty()) ? ViewUtils.getRootViews(activity2) : rootViews;
            int i = Integer.MIN_VALUE;
            int bottom = Integer.MIN_VALUE;
            for (PopupInfo rootView : roots) {
                if (rootView.getBounds().right > i) {
                    i = rootView.getBounds().right;
                }
                if (rootView.getBounds().bottom > bottom) {
                    bottom = rootView.getBounds().bottom;
                }
            }
            float w0 = 1.0f * ((float) i);
            // The divisor is the quality value, capped at width/250 so the output stays about 250
            // px wide or more: a 1080 px screen at quality 2 gives divisor 2 and 540 px; at
            // quality 5 the divisor caps at 4.32 and the width is 250.
            float min = Math.min(w0 / 250.0f, videoQuality1.getValue());

            int i2 = (int) (w0 / min);
            int w = i2;
            int i4 = (int) (((float) bottom) / min);
            int h = i4;
            // A zero dimension skips drawing and leaves the result null.
            if (!(w == 0 || i4 == 0)) {
                if (cachedMainBitmap == null) {
                    cachedMainBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                } else if (!(cachedMainBitmap.getWidth() == w && cachedMainBitmap.getHeight() == h)) {
                    try {
                        // Resizes the existing bitmap in place; reconfigure throws when the new
                        // size needs more memory than the bitmap owns, and a fresh bitmap replaces
                        // it then.
                        cachedMainBitmap.reconfigure(w, h, cachedMainBitmap.getConfig());
                    } catch (Exception e) {
                        Bitmap createBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                        cachedMainBitmap = createBitmap;
                        Logger2.errorWithCause("ScreenshotUtils", "bitmapCachedMain.reconfigure error! Create new bitmap.", e);
                    }
                }
                bitmap[0] = cachedMainBitmap;
                // When a Flutter surface was copied straight into the bitmap, root drawing, the
                // keyboard cover and the watermark are all skipped.
                if (!captureFlutterView(activity)) {
                    drawRoots(activity, roots, bitmap[0], updateKeyboardInfo(activity, keyboardTracking), watermark, min, writeForeground, (Bitmap) null);
                }
            }
        }
    }

    /**
     * Copies a FlutterSurfaceView found under the content view into cachedMainBitmap on API 26 and
     * up, returning true only when the bitmap's generation id changed, meaning pixels were
     * written, within about 50 ms. A missing class, a missing view or any exception returns false.
     */
    private static boolean captureFlutterView(Activity activity) {
        View targetView;
        if (Build.VERSION.SDK_INT < 26) {
            return false;
        }
        try {
            Class<?> flutterSurfClass = ReflectionUtils.findClass("io.flutter.embedding.android.FlutterSurfaceView");
            if (flutterSurfClass == null || (targetView = ViewUtils.findViewByClass(ActivityService.getContentView(activity), flutterSurfClass)) == null) {
                return false;
            }
            int bitmapCurrentGenerationId = cachedMainBitmap.getGenerationId();
            CountDownLatch latch = new CountDownLatch(1);
            PixelCopy.request((SurfaceView) targetView, cachedMainBitmap, new PixelCopy.OnPixelCopyFinishedListener() {
                @Override
                public void onPixelCopyFinished(int copyResult) {
                    latch.countDown();
                }
            }, new Handler(Looper.getMainLooper()));
            // Checked before waiting in case the copy completed already.
            if (cachedMainBitmap.getGenerationId() > bitmapCurrentGenerationId) {
                return true;
            }
            latch.await(50, TimeUnit.MILLISECONDS);
            if (cachedMainBitmap.getGenerationId() != bitmapCurrentGenerationId) {
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Wraps getKeyboardInfo and, on the hidden-to-visible transition, hooks the shared watcher
     * into every EditText under the content view; removing before adding keeps a single
     * registration per field.
     */
    private static KeyboardInfo updateKeyboardInfo(Activity activity, boolean keyboardTracking) {
        KeyboardInfo info = getKeyboardInfo(activity, keyboardTracking);
        try {
            if (info.isVisible() && !textWatcherInjected.get()) {
                textWatcherInjected.set(true);
                View rootView = ActivityService.getContentView(activity);
                if (rootView != null) {
                    List<View> editTexts = new ArrayList<>();
                    ViewUtils.collectViewsByClass(rootView, EditText.class, editTexts);
                    for (View editText : editTexts) {
                        ((EditText) editText).removeTextChangedListener(textWatcher);
                        ((EditText) editText).addTextChangedListener(textWatcher);
                    }
                }
                Logger2.debugInfo("ScreenshotUtils", "Text watcher injected");
            } else if (!info.isVisible() && textWatcherInjected.get()) {
                textWatcherInjected.set(false);
                Logger2.debugInfo("ScreenshotUtils", "Release text watcher");
            }
        } catch (Exception e) {
            Logger2.errorWithCause("ScreenshotUtils", "error in getKeyboardInfo!", e);
        }
        // Stored even when attaching the watcher failed, so isKeyboardVisible follows the latest
        // measurement.
        keyboardVisible.set(info.isVisible());
        return info;
    }

    /**
     * The keyboard counts as shown when the visible frame is shorter than the root view by more
     * than the threshold: a 2000 px root with a 1200 px frame differs by 800, above 275 px at
     * density 2.75, so it reports visible with keyboard height 800.
     */
    private static KeyboardInfo getKeyboardInfo(Activity activity, boolean keyboardTracking) {
        if (!keyboardTracking || activity == null) {
            return KeyboardInfo.hidden();
        }
        int diff = activeCountCap.get();
        if (diff == 0) {
            diff = Math.round(AppUtils.dpToPx(activity, 100.0f));
            activeCountCap.set(diff);
        }
        View rootView = ActivityService.getContentView(activity);
        if (rootView == null) {
            return KeyboardInfo.hidden();
        }
        Rect visibleRect = new Rect();
        rootView.getWindowVisibleDisplayFrame(visibleRect);
        View root = rootView.getRootView();
        int totalHeight = root.getHeight();
        int heightDiff = totalHeight - visibleRect.height();
        if (heightDiff > diff) {
            return KeyboardInfo.visible(heightDiff, totalHeight, root.getWidth());
        }
        return KeyboardInfo.hidden();
    }

    /**
     * Draws roots in list order onto one bitmap, so later roots cover earlier ones; only the first
     * root is flagged as front buffer for WebView masks. Returns true if any root drew, and puts
     * the keyboard cover and watermark on top.
     */
    private static boolean drawRoots(Activity activity, List<PopupInfo> rootViews, Bitmap bitmap, KeyboardInfo keyboardMetrics, boolean watermark, float scaleFactor, boolean writeForeground, Bitmap backgroundBitmap) {
        int i = 0;
        boolean rooWasDrawn = false;
        for (PopupInfo rootViewInfo : rootViews) {
            boolean isSecureWindow;
            if (writeForeground) {
                // The window is read by reflection, first from a mWindow field, else from the
                // enclosing-instance field this$0; if neither yields a Window the root is not
                // treated as secure.
                Object window = ReflectionUtils.getFieldValue("mWindow", rootViewInfo.getView());
                if (window == null) {
                    window = ReflectionUtils.getFieldValue("this$0", rootViewInfo.getView());
                }
                // 0x2000 is WindowManager.LayoutParams.FLAG_SECURE
                isSecureWindow = window instanceof Window && (((Window) window).getAttributes().flags & 0x2000) == 8192;
            } else {
                isSecureWindow = false;
            }
            // The secure result is passed as drawRoot's writeForeground, which then paints a black
            // box instead of content; the non-short-circuit | keeps every root drawn after one
            // succeeds.
            rooWasDrawn = rooWasDrawn | drawRoot(activity, rootViewInfo, bitmap, scaleFactor, isSecureWindow, backgroundBitmap, i == 0);
            i++;
        }
        drawKeyboard(keyboardMetrics, bitmap, scaleFactor);
        if (watermark) {
            drawWatermark(bitmap, scaleFactor);
        }
        return rooWasDrawn;
    }

    /**
     * Draws one root at its screen offset and then masks. Content comes from backgroundBitmap if
     * given, otherwise from the root's background plus a window PixelCopy or View.draw; returns
     * false only when something throws.
     */
    private static boolean drawRoot(Activity activity, PopupInfo popupInfo, Bitmap bitmap, float scaleFactor, boolean writeForeground, Bitmap backgroundBitmap, boolean isFrontBuffer) {
        Window viewWindow;
        try {
            // A window flagged to dim behind darkens what is already drawn by dimAmount, e.g. 0.5
            // gives black at alpha 127.
            if ((popupInfo.getLayoutParams().flags & 2) == 2) {
                new Canvas(bitmap).drawARGB((int) (popupInfo.getLayoutParams().dimAmount * 255.0f), 0, 0, 0);
            }
            int[] staticLocation = new int[2];
            popupInfo.getView().getLocationInWindow(staticLocation);
            Canvas canvas = new Canvas(bitmap);
            // The offset is divided by the scale and drawing is then scaled by its inverse, so
            // later coordinates are full-size view pixels: at scale 2 a root at top 100 lands at
            // 50 in the bitmap.
            canvas.translate(((float) popupInfo.getBounds().left) / scaleFactor, ((float) (popupInfo.getBounds().top + staticLocation[1])) / scaleFactor);
            float f = scaleFactor;
            float f2 = 1.0f / f;
            canvas.scale(f2, f2);
            // Secure window: only a black box over the view's area is drawn, with no masks or
            // overlays.
            if (writeForeground) {
                canvas.drawRect(((float) staticLocation[0]) + ((float) popupInfo.getView().getWidth()), ((float) (staticLocation[1] + popupInfo.getView().getHeight())), (float) staticLocation[0], (float) staticLocation[1], PaintCache.getBlackPaint());
                return true;
            }
            // Copied so changes to the tracked list during drawing do not disturb iteration.
            List<WeakReference<View>> trackedViews = new ArrayList<>(UserXSdk.getTrackedViews());
            List<Rect> maskRects = collectRects(trackedViews, popupInfo, canvas);
            // True means the content falls to View.draw below; it starts true when video is
            // enabled and below API 26, otherwise a window PixelCopy is tried.
            boolean isSkipDrawView = UserXSdk.isVideoEnabled();
            if (!isSkipDrawView && Build.VERSION.SDK_INT < 26) {
                isSkipDrawView = true;
            }
            if (backgroundBitmap != null) {
                canvas.drawBitmap(backgroundBitmap, 0.0f, 0.0f, (Paint) null);
            } else {
                Drawable rootViewBackground = popupInfo.getView().getBackground();
                if (rootViewBackground != null) {
                    rootViewBackground.draw(canvas);
                }
                if (!isSkipDrawView) {
                    if (Build.VERSION.SDK_INT >= 26 && (viewWindow = (Window) ReflectionUtils.getFieldValue("mWindow", popupInfo.getView())) != null) {
                        try {
                            int width = popupInfo.getView().getMeasuredWidth();
                            int height = popupInfo.getView().getMeasuredHeight();
                            // An unmeasured view takes the root bounds' right and bottom as its
                            // size.
                            if (width == 0 || height == 0) {
                                width = popupInfo.getBounds().right;
                                height = popupInfo.getBounds().bottom;
                            }
                            if (cachedPixelCopyBitmap == null) {
                                cachedPixelCopyBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888, true);
                            } else if (cachedPixelCopyBitmap.getWidth() != width || cachedPixelCopyBitmap.getHeight() != height) {
                                try {
                                    cachedPixelCopyBitmap.reconfigure(width, height, cachedMainBitmap.getConfig());
                                } catch (Exception e) {
                                    cachedPixelCopyBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                                    Logger2.errorWithCause("ScreenshotUtils", "bitmapCachedPixelCopy.reconfigure error! Create new bitmap.", e);
                                }
                            }
                            int bitmapPixelCopyCurrentGenerationId = cachedPixelCopyBitmap.getGenerationId();
                            CountDownLatch latch = new CountDownLatch(1);
                            PixelCopy.OnPixelCopyFinishedListener pixelCopyFinishedListener = new PixelCopy.OnPixelCopyFinishedListener() {
                                @Override
                                public void onPixelCopyFinished(int copyResult) {
                                    latch.countDown();
                                }
                            };
                            PixelCopy.request(viewWindow, cachedPixelCopyBitmap, pixelCopyFinishedListener, new Handler(Looper.getMainLooper()));
                            // an unchanged generation id means the copy did not arrive in time; fall back to View.draw
                            if (cachedPixelCopyBitmap.getGenerationId() <= bitmapPixelCopyCurrentGenerationId) {
                                latch.await(50, TimeUnit.MILLISECONDS);
                                if (cachedPixelCopyBitmap.getGenerationId() == bitmapPixelCopyCurrentGenerationId) {
                                    isSkipDrawView = true;
                                }
                            }
                            if (!isSkipDrawView) {
                                canvas.drawBitmap(cachedPixelCopyBitmap, 0.0f, 0.0f, (Paint) null);
                            }
                            // Erased after drawing so the next copy starts from transparent
                            // pixels.
                            cachedPixelCopyBitmap.eraseColor(0);
                        } catch (Exception e2) {
                            // Any failure in the copy path is treated like a skipped copy.
                            isSkipDrawView = true;
                        }
                    } else {
                        isSkipDrawView = true;
                    }
                }
                // On API 26 and up, View.draw runs only when touch tracking is on; otherwise a
                // missed copy leaves just the background.
                if (isSkipDrawView && Build.VERSION.SDK_INT >= 26) {
                    isSkipDrawView = UserXSdk.isTouchTracking();
                }
                if (isSkipDrawView) {
                    try {
                        popupInfo.getView().draw(canvas);
                    } catch (Exception e3) {
                        Logger2.errorIfDebug("ScreenshotUtils", "View.draw in compat logic error! Msg: " + e3.getMessage());
                    }
                }
            }
            WebViewMasker.drawMasks(activity, isFrontBuffer, staticLocation, canvas);
            for (Rect rect : maskRects) {
                canvas.drawRect(rect, PaintCache.getBlackPaint());
            }
            // Rectangles saved by the previous call are painted here, then replaced by this call's
            // masks when keyboard tracking is on, or left empty otherwise.
            for (Rect rect2 : userDrawnRects) {
                canvas.drawRect(rect2, PaintCache.getBlackPaint());
            }
            userDrawnRects.clear();
            if (UserXSdk.isKeyboardTracking()) {
                userDrawnRects.addAll(maskRects);
            }
            // The map overlay is added only when the content came through the View.draw path.
            if (isSkipDrawView) {
                MapsService.drawOverlay(popupInfo.getView(), canvas);
            }
            MapsService.drawYandexMap(activity, canvas);
            // User-registered SurfaceViews are composited last, after the masks.
            if (Build.VERSION.SDK_INT >= 26) {
                drawSurfaceViews(activity, canvas);
            }
            return true;
        } catch (Throwable th) {
            Logger2.errorWithCause("ScreenshotUtils", "DrawRootsToBitmapError!", th);
            return false;
        }
    }

    /**
     * Covers the keyboard area with a black band labelled "Keyboard" in full-size pixels: with
     * height 2000 and keyboard 800 the band spans y 1200 to 2000 and the text baseline is at 1667.
     */
    private static void drawKeyboard(KeyboardInfo keyboardMetrics, Bitmap bitmap, float scale) {
        if (keyboardMetrics.isVisible()) {
            Canvas canvas = new Canvas(bitmap);
            float f = scale;
            float f2 = 1.0f / f;
            canvas.scale(f2, f2);
            int width = keyboardMetrics.getWidth();
            int height = keyboardMetrics.getHeight();
            canvas.drawRect(0.0f, (float) (height - keyboardMetrics.getKeyboardHeight()), (float) width, (float) height, PaintCache.getBlackFillPaint());
            canvas.drawText("Keyboard", (float) ((width / 2) - 100), (float) (height - (height / 6)), PaintCache.getWhiteTextPaint());
        }
    }

    /**
     * Returns the child's window rectangle as a mask, or null when it is hidden, detached, or in
     * another window than the root. The rect is shifted by the root's scroll and widened on every
     * side by getFrameRate(): 10,20,110,70 with a value of 5 and no scroll becomes 5,15,115,75.
     */
    private static Rect computeViewRect(PopupInfo rootView, View child, Canvas rootCanvas, Rect rootRect, int rootScrollY) {
        if (!child.isShown()) {
            return null;
        }
        if (child.isAttachedToWindow()) {
            if (child.getWindowId() != null && rootView.getView().getWindowId() != null && !child.getWindowId().equals(rootView.getView().getWindowId())) {
                return null;
            }
            int[] childLoc = new int[2];
            child.getLocationInWindow(childLoc);
            Rect mask = new Rect(childLoc[0], childLoc[1], childLoc[0] + child.getWidth(), childLoc[1] + child.getHeight());
            if (Math.max(rootView.getBounds().top - rootRect.top, rootView.getBounds().bottom - rootRect.bottom) > 100) {
                int h = mask.bottom - mask.top;
                mask.top = childLoc[1];
                mask.bottom = mask.top + h;
            }
            mask.top += rootScrollY;
            mask.bottom += rootScrollY;
            int frameRate = UserXSdk.getFrameRate();
            if (frameRate > 0) {
                mask.top -= frameRate;
                mask.bottom += frameRate;
                mask.left -= frameRate;
                mask.right += frameRate;
            }
            return mask;
        }
        return null;
    }

    /**
     * Builds masks for tracked views still alive, skipping cleared references and views
     * computeViewRect rejects; the visible frame and mRootScrollY are read once per root.
     */
    private static List<Rect> collectRects(List<WeakReference<View>> weakViewRefs, PopupInfo rootView, Canvas rootCanvas) {
        List<Rect> collectedRects = new ArrayList<>();
        Rect rootRect = new Rect();
        rootView.getView().getWindowVisibleDisplayFrame(rootRect);
        int rootScrollY = ReflectionUtils.getIntField("mRootScrollY", rootView.getView());
        for (WeakReference<View> weakRef : weakViewRefs) {
            View trackedView = weakRef.get();
            if (trackedView != null) {
                Rect trackedViewRect = computeViewRect(rootView, trackedView, rootCanvas, rootRect, rootScrollY);
                if (trackedViewRect != null) {
                    collectedRects.add(trackedViewRect);
                }
            }
        }
        return collectedRects;
    }

    /**
     * Copies each registered SurfaceView that is attached, VISIBLE and owned by this activity into
     * a new bitmap and composites it, waiting up to 50 ms per copy; the rest are unregistered
     * after the loop. Iterating a snapshot keeps concurrent addSurfaceView calls from disturbing
     * the loop.
     */
    private static void drawSurfaceViews(Activity activity, Canvas canvas) {
        List<SurfaceView> toRemove = new ArrayList<>();
        for (SurfaceView surfaceView : new ArrayList<>(userSurfaceViews)) {
            if (!isSurfaceViewVisible(activity, surfaceView)) {
                toRemove.add(surfaceView);
            } else {
                try {
                    Bitmap destBitmap = Bitmap.createBitmap(surfaceView.getWidth(), surfaceView.getHeight(), Bitmap.Config.ARGB_8888);
                    AtomicBoolean bitmapTaked = new AtomicBoolean(false);
                    int bitmapGenerationId = destBitmap.getGenerationId();
                    CountDownLatch latch = new CountDownLatch(1);
                    PixelCopy.request(surfaceView, destBitmap, new PixelCopy.OnPixelCopyFinishedListener() {
                        @Override
                        public void onPixelCopyFinished(int i) {
                            bitmapTaked.set(true);
                            latch.countDown();
                        }
                    }, new Handler(Looper.getMainLooper()));
                    if (destBitmap.getGenerationId() > bitmapGenerationId) {
                        bitmapTaked.set(true);
                    } else {
                        latch.await(50, TimeUnit.MILLISECONDS);
                        // After the wait, an unchanged generation id means no pixels arrived, so
                        // this view is skipped for the frame.
                        if (destBitmap.getGenerationId() == bitmapGenerationId) {
                            bitmapTaked.set(false);
                        }
                    }
                    if (bitmapTaked.get()) {
                        drawWithOccluders(surfaceView, destBitmap, canvas);
                    } else {
                        Logger2.debugInfo("ScreenshotUtils", "drawUserDefinedSurfaceViews, bitmapTaked is false");
                    }
                } catch (Exception e) {
                    Logger2.warn("ScreenshotUtils", "Unable to draw user defined surface view!");
                }
            }
        }
        if (userSurfaceViews.removeAll(toRemove)) {
            Logger2.debugInfo("ScreenshotUtils", "released " + toRemove.size() + " user defined surface views");
        }
    }

    private static boolean isSurfaceViewVisible(Activity activity, SurfaceView surfaceView) {
        return surfaceView.isAttachedToWindow() && surfaceView.getContext() == activity && surfaceView.getVisibility() == View.VISIBLE;
    }

    /**
     * Paints a translucent grey bar 50 px high across the screen width and the clock text in
     * white, starting 250 px left of the centre.
     */
    private static void drawWatermark(Bitmap bitmap, float scale) {
        Canvas canvas = new Canvas(bitmap);
        float f = 1.0f / scale;
        canvas.scale(f, f);
        Paint p = new Paint();
        p.setStyle(Paint.Style.FILL);
        p.setColor(-7829368);
        p.setAlpha(150);
        canvas.drawRect(0.0f, 0.0f, (float) AppUtils.getScreenWidth(), 50.0f, p);

        Paint textPaint = new Paint();
        textPaint.setColor(-1);
        textPaint.setTextSize(40.0f);
        canvas.drawText(Clock.getTimeText(), (float) ((AppUtils.getScreenWidth() / 2) - 250), 40.0f, textPaint);
    }

    public static void addSurfaceView(SurfaceView surfaceView) {
        userSurfaceViews.add(surfaceView);
    }

    public static boolean isKeyboardVisible() {
        return keyboardVisible.get();
    }

    /**
     * At each level up to the root, later siblings draw on top, so their overlap with the visible
     * rect is cleared before the bitmap goes to the visible rect's global position. E.g. visible
     * rect 0,300-1080,900 with offset 0,300 and a sibling at 0,250-1080,400: the sibling maps to
     * 0,-50-1080,100, clearing bitmap rows 0 to 100.
     */
    public static void drawWithOccluders(View what, Bitmap bitmap, Canvas outer) {
        View view = what;
        Bitmap bitmap2 = bitmap;
        Rect rect = new Rect();
        Point glob = new Point();
        view.getGlobalVisibleRect(rect, glob);
        Canvas canvas = new Canvas(bitmap2);
        ViewParent parentView = view.getParent();
        // clear every part of the bitmap covered by siblings drawn above the view or above its ancestors
        while (parentView instanceof ViewGroup) {
            ViewGroup parentGroup = (ViewGroup) parentView;
            // Only children after this index are checked, as they are drawn later and therefore
            // above.
            int i = parentGroup.indexOfChild(view) + 1;
            while (i < parentGroup.getChildCount()) {
                View child = parentGroup.getChildAt(i);
                if (child != view) {
                    Rect childRect = new Rect();
                    child.getGlobalVisibleRect(childRect);
                    childRect.left -= glob.x;
                    childRect.right -= glob.x;
                    childRect.top -= glob.y;
                    childRect.bottom -= glob.y;
                    Rect intersect = new Rect(rect);
                    intersect.offset(-glob.x, -glob.y);
                    if (intersect.intersect(childRect)) {
                        canvas.drawRect(intersect, PaintCache.getClearPaint());
                    }
                }
                i++;
            }
            parentView = parentGroup.getParent();
            // The parent becomes the view whose later siblings are checked at the next level.
            view = parentGroup;
        }
        outer.drawBitmap(bitmap2, (float) rect.left, (float) rect.top, (Paint) null);
    }

    /**
     * The next capture allocates new bitmaps; registered SurfaceViews are forgotten.
     */
    public static void reset() {
        cachedMainBitmap = null;
        cachedPixelCopyBitmap = null;
        userSurfaceViews.clear();
    }
}
