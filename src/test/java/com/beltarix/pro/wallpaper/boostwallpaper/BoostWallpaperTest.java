package com.beltarix.pro.wallpaper.boostwallpaper;

import static org.junit.Assert.assertEquals;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.ParcelFileDescriptor;
import android.view.Surface;
import android.view.SurfaceHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Where the phone's wallpaper can't be read, the live wallpaper paints its own placeholder over
 * the whole screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = BoostWallpaperTest.UnreadableWallpaper.class)
public class BoostWallpaperTest {

    /**
     * The phone's wallpaper service, from which the wallpaper can't be read. (Robolectric's own
     * shadow of it names an Android 16 class, so it can't load on SDK 35.)
     */
    @Implements(WallpaperManager.class)
    public static class UnreadableWallpaper {
        @Implementation
        protected ParcelFileDescriptor getWallpaperFile(int which) {
            return null;
        }

        @Implementation
        protected Drawable getDrawable() {
            return null;
        }

        @Implementation
        protected int getDesiredMinimumWidth() {
            return 0;
        }

        @Implementation
        protected int getDesiredMinimumHeight() {
            return 0;
        }
    }

    /** The surface the system hands to the engine: here a bitmap the size of the screen. */
    private static SurfaceHolder surfaceOf(Bitmap bitmap) {
        return new SurfaceHolder() {
            public void addCallback(Callback callback) { }
            public void removeCallback(Callback callback) { }
            public boolean isCreating() { return false; }
            public void setType(int type) { }
            public void setFixedSize(int width, int height) { }
            public void setSizeFromLayout() { }
            public void setFormat(int format) { }
            public void setKeepScreenOn(boolean screenOn) { }
            public Canvas lockCanvas() { return new Canvas(bitmap); }
            public Canvas lockCanvas(Rect dirty) { return new Canvas(bitmap); }
            public void unlockCanvasAndPost(Canvas canvas) { }
            public Rect getSurfaceFrame() { return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()); }
            public Surface getSurface() { return null; }
        };
    }

    @Test
    public void engineDrawsAFrameOverTheWholeScreen() {
        BoostWallpaper wallpaper = Robolectric.buildService(BoostWallpaper.class).create().get();
        BoostWallpaper.BoostEngine engine = (BoostWallpaper.BoostEngine) wallpaper.onCreateEngine();
        engine.onCreate(null);
        Bitmap screen = Bitmap.createBitmap(wallpaper.getScreenWidth(), wallpaper.getScreenHeight(), Bitmap.Config.ARGB_8888);

        engine.onSurfaceRedrawNeeded(surfaceOf(screen));

        int placeholder = 0xFF1E285A;
        assertEquals(placeholder, screen.getPixel(0, 0));
        assertEquals(placeholder, screen.getPixel(0, screen.getHeight() - 1));
        assertEquals(placeholder, screen.getPixel(screen.getWidth() - 1, screen.getHeight() - 1));
    }
}
