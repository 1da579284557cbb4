/*
 * Live wallpaper that draws the system wallpaper with a boost icon at the right edge, which can be
 * dragged up and down within a band and tapped to play a spin before SplashScreen opens. The
 * service measures the screen and loads the background and three icon bitmaps into fields that
 * each BoostEngine reads when drawing. Every redraw goes through EngineHandler on the main looper.
 * Surface changes, visibility changes and touches request single frames. While Active, each frame
 * schedules the next until SPINNING_FRAMES have run, then the state returns to Idle.
 */
package com.beltarix.pro.wallpaper.boostwallpaper

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.app.WallpaperManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Point
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.ParcelFileDescriptor
import android.service.wallpaper.WallpaperService
import android.view.MotionEvent
import android.view.SurfaceHolder
import android.view.WindowManager
import android.widget.Toast
import app.analytics.AnalyticsTracker
import util.DensityUtil
import com.beltarix.pro.Application
import com.beltarix.pro.R
import com.beltarix.pro.main.SplashScreen
import com.safedk.android.utils.Logger
import kotlin.math.abs

class BoostWallpaper : WallpaperService() {
    /**
     * Pivot for scaling and rotating icons in their own coordinates, set by loadIcons from the
     * rotation icon's size.
     */
    private var halfWidth = 0f
    private var halfHeight = 0f
    private var desiredWidth = 0
    private var desiredHeight = 0
    /**
     * Filled by measureScreen; the engine's onCreate places the icon and its hit band from these
     * values.
     */
    private var screenWidth = 0
    private var screenHeight = 0
    /**
     * Set only when loadWallpaper obtains a bitmap; drawn at 0,0 in every frame.
     */
    private var wallpaperBitmap: Bitmap? = null
    /**
     * Start at 1 and are replaced by loadIcons with the 40dp size in pixels; the touch code uses
     * iconHeight as the icon's vertical span.
     */
    private var iconWidth = 1
    private var iconHeight = 1
    /**
     * Index 0 is the on icon, 1 the off icon and 2 the rotation overlay, as filled by loadIcons;
     * drawTo and the engine's onCreate read them by these positions.
     */
    private val icons = ArrayList<Bitmap?>()

    /**
     * Keeps touch and animation state for one surface, while the bitmaps and screen size come from
     * the enclosing service.
     */
    inner class BoostEngine : WallpaperService.Engine() {
        private var lastTouchY = 0f
        private var touchDownY = 0f
        private var tapCount = 0
        private var frameCount = 0
        private var touching = false
        private var moved = false
        private val frameHandler = EngineHandler(this)
        // Band the icon may be dragged within and that taps are tested against: it spans the
        // icon's width at the right edge, from 110dp above to 220dp below the screen centre.
        private val hitRect = Rect()
        private val iconPosition = PointF()
        // A touch that ends less than dragThreshold pixels from where it went down still counts as
        // a tap.
        private var hitMargin: Int = DensityUtil.dpToPx(4f)
        private var dragThreshold: Int = DensityUtil.dpToPx(5f)
        // Degrees for the rotation overlay, advanced by 8 per Active frame; it starts at 1 but is
        // reset to 0 after each spin.
        private var rotation = 1
        private val matrix = Matrix()
        private var state: EngineState = EngineState.Idle

        // Draws one frame and, in Active state, drives the spin by scheduling the next frame. When
        // the spin ends it returns to Idle, queues a still frame, shows a toast and opens
        // SplashScreen.
        private fun drawTo(holder: SurfaceHolder) {
            val wallPaper = wallpaperBitmap
            val boostOn = icons[0]
            val boostOff = icons[1]
            val boostRotation = icons[2]
            // Skips the frame only when the engine is invisible and both the background and the on
            // icon are missing.
            if (!isVisible && wallPaper == null && boostOn == null)
                return
            // Active frames also need the off and rotation icons, so no spin frame is drawn if
            // either one is missing.
            if (state == EngineState.Active && (boostOff == null || boostRotation == null))
                return
            var canvas: Canvas? = null

            try {
                canvas = holder.lockCanvas()
                // lockCanvas gives null when the surface is not ready, and the finally block then
                // has nothing to post.
                canvas ?: return

                when (state) {
                    EngineState.Active -> {
                        canvas.drawBitmap(wallPaper!!, 0f, 0f, null)

                        canvas.drawBitmap(boostOff!!, iconPosition.x, iconPosition.y, null)
                        matrix.reset()
                        // Scaling about the icon centre before translating keeps the shrunken on
                        // icon centred over the off icon; a 120px icon at 0.7 becomes 84px with
                        // 18px free on each side.
                        matrix.postScale(.7f, .7f, halfWidth, halfHeight)
                        matrix.postTranslate(iconPosition.x, iconPosition.y)
                        canvas.drawBitmap(boostOn!!, matrix, null)

                        matrix.reset()
                        // Rotating about the local centre and then moving to iconPosition makes
                        // the overlay spin in place.
                        matrix.postRotate(rotation.toFloat(), halfWidth, halfHeight)
                        matrix.postTranslate(iconPosition.x, iconPosition.y)
                        canvas.drawBitmap(boostRotation!!, matrix, null)
                        // Frames with frameCount 0 to 39 each schedule another frame about 16 ms
                        // later, so one spin draws 41 Active frames in roughly two thirds of a
                        // second.
                        if (frameCount < SPINNING_FRAMES) {
                            frameHandler.scheduleDraw()
                            frameCount += 1
                            rotation += 8
                        } else {
                            // The state is reset before drawNow, so the queued frame draws in Idle
                            // and replaces the last spin frame with the still icon.
                            state = EngineState.Idle
                            frameCount = 0
                            rotation = 0
                            frameHandler.drawNow()
                            Toast.makeText(
                                applicationContext,
                                "Boost clicked!!! #${++tapCount}",
                                Toast.LENGTH_SHORT
                            ).show()
                            val intent = Intent(applicationContext, SplashScreen::class.java)
                            intent.setAction("space.cleaner.JUNK_CLEANER_NOTIFICATION_ACTION_TYPE")
                            intent.flags =
                                Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
                            // The PendingIntent is tried first; on any exception the activity is
                            // started directly from the service, which the NEW_TASK flag allows
                            // from a non-activity context.
                            try {
                                PendingIntent.getActivity(
                                    applicationContext,
                                    0,
                                    intent,
                                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                                ).send()
                            } catch (e: Exception) {
                                safedkContextStartActivity(this@BoostWallpaper, intent)
                            }
                        }
                    }

                    EngineState.Idle -> {
                        canvas.drawBitmap(wallPaper!!, 0f, 0f, null)
                        canvas.drawBitmap(boostOn!!, iconPosition.x, iconPosition.y, null)
                    }
                }
            } finally {
                // Posting in finally returns the canvas even if a draw call throws, so the surface
                // is not left locked.
                canvas?.let { holder.unlockCanvasAndPost(it) }
            }
        }

        // Tests hitRect grown by hitMargin on every side, so it covers the whole drag band and not
        // only the icon.
        fun isTouchInside(motionEvent: MotionEvent): Boolean {
            return motionEvent.y >= hitRect.top - hitMargin &&
                    motionEvent.y <= hitRect.bottom + hitMargin &&
                    motionEvent.x >= hitRect.left - hitMargin &&
                    motionEvent.x <= hitRect.right + hitMargin
        }

        // EngineHandler calls this to draw to the engine's current holder.
        fun drawFrame() {
            val holder = surfaceHolder
            drawTo(holder)
        }

        // Screen size and icon bitmaps are loaded first because the icon position and hit band
        // below are computed from them.
        override fun onCreate(surfaceHolder: SurfaceHolder?) {
            super.onCreate(surfaceHolder)

            measureScreen()
            loadWallpaper()
            loadIcons()

            if (icons[0] != null) {
                val bottomOffset: Int = icons[0]?.height ?: 0
                if (getScreenWidth() > 0) {
                    // For a 1080px wide screen and a 120px icon, x = 960, so the icon sits flush
                    // with the right edge.
                    iconPosition.x = (getScreenWidth() - (icons[0]?.width ?: 0)).toFloat()
                }
                if (getScreenHeight() > 0) {
                    // Centres the icon vertically: a 2340px screen and a 120px icon give y = 1170
                    // - 60 = 1110.
                    iconPosition.y = (getScreenHeight() / 2 - bottomOffset / 2).toFloat()
                }
                hitRect.left = getScreenWidth() - (icons[0]?.width ?: 0)
                // If dpToPx gives 330 and 660 for these values, a 2340px screen yields a band from
                // 840 to 1830.
                hitRect.top = (getScreenHeight() / 2) - DensityUtil.dpToPx(110f)
                hitRect.right = getScreenWidth()
                hitRect.bottom = (getScreenHeight() / 2) + DensityUtil.dpToPx(220f)
            }

            // Without this call the engine receives no onTouchEvent callbacks.
            setTouchEventsEnabled(true)
            AnalyticsTracker.reportEvent(Application.getAppContext(), "BoostLWSEngine: started", null, false)
        }

        override fun onDestroy() {
            super.onDestroy()
            // Drops any queued frame so that nothing is drawn for an engine that has been
            // destroyed.
            frameHandler.cancelDraw()
            AnalyticsTracker.reportEvent(Application.getAppContext(), "BoostLWSEngine: stopped", null, false)
        }

        override fun onSurfaceChanged(surfaceHolder: SurfaceHolder?, format: Int, width: Int, height: Int) {
            super.onSurfaceChanged(surfaceHolder, format, width, height)
            frameHandler.drawNow()
        }

        override fun onSurfaceCreated(surfaceHolder: SurfaceHolder?) {
            super.onSurfaceCreated(surfaceHolder)
            frameHandler.drawNow()
        }

        override fun onSurfaceDestroyed(surfaceHolder: SurfaceHolder?) {
            super.onSurfaceDestroyed(surfaceHolder)
            // Removes any queued frame so that none is drawn after the surface is gone.
            frameHandler.cancelDraw()
        }

        override fun onSurfaceRedrawNeeded(surfaceHolder: SurfaceHolder) {
            super.onSurfaceRedrawNeeded(surfaceHolder)
            // The frame is drawn directly instead of queued, because the system expects the redraw
            // to finish within this callback. In Active state that draw schedules the next spin
            // frame itself.
            frameHandler.cancelDraw()
            drawTo(surfaceHolder)
        }

        override fun onTouchEvent(motionEvent: MotionEvent) {
            super.onTouchEvent(motionEvent)

            // Touches in preview mode and during a spin are ignored, so a tap made mid-spin is
            // dropped.
            if (isPreview || state == EngineState.Active)
                return

            if (motionEvent.action == MotionEvent.ACTION_DOWN) {
                // A down starts a gesture only if its y lies within the icon's current span and
                // inside the widened band.
                if (iconPosition.y + iconHeight >= motionEvent.y && iconPosition.y <= motionEvent.y) {
                    touching = isTouchInside(motionEvent)
                    if (touching) {
                        lastTouchY = motionEvent.y
                        touchDownY = motionEvent.y
                    }
                }
            } else if (motionEvent.action == MotionEvent.ACTION_MOVE && touching) {
                moved = true
                // Moves by the change since the last event, skipping any step that would push the
                // top outside hitRect. The clamps below keep the whole icon inside it, so with a
                // band of 840 to 1830 and a 120px icon, y stays between 840 and 1710.
                val dragAmount = (motionEvent.y - lastTouchY).toInt()
                if (iconPosition.y + dragAmount <= hitRect.bottom && iconPosition.y + dragAmount >= hitRect.top) {
                    iconPosition.y = (iconPosition.y + dragAmount)
                }

                if (iconPosition.y <= hitRect.top) {
                    iconPosition.y = hitRect.top.toFloat()
                }

                if (iconPosition.y + iconHeight >= hitRect.bottom) {
                    iconPosition.y = (hitRect.bottom - iconHeight).toFloat()
                }

                lastTouchY = motionEvent.y
                frameHandler.drawNow()
            }

            // Up is handled separately from down and move, and it always clears the gesture state
            // at the end, whether or not a spin starts.
            if (motionEvent.action == MotionEvent.ACTION_UP) {
                lastTouchY = 0f
                // A spin starts when the gesture began on the icon, ends inside the band and the
                // icon's span, and either never moved or ended within dragThreshold of its down
                // point. With a 15px threshold, a down at 1100 and an up at 1110 still counts.
                if (touching
                    && isTouchInside(motionEvent)
                    && (!moved || abs(motionEvent.y - touchDownY) < dragThreshold)
                    && iconPosition.y + iconHeight >= motionEvent.y
                    && iconPosition.y <= motionEvent.y
                ) {
                    state = EngineState.Active
                    frameHandler.drawNow()
                }
                touchDownY = 0f
                moved = false
                touching = false
            }

        }

        // Any change in visibility requests a frame.
        override fun onVisibilityChanged(isVisible: Boolean) {
            super.onVisibilityChanged(isVisible)
            frameHandler.drawNow()
        }
    }

    fun getScreenHeight(): Int {
        return screenHeight
    }

    fun getScreenWidth(): Int {
        return screenWidth
    }

    /**
     * Tries the system wallpaper file above API N first, then the manager's drawable if it is a
     * BitmapDrawable, then the bundled bg_wallpaper. Any exception in the first two steps is only
     * logged and falls through to the resource.
     */
    fun loadWallpaper() {
        var returnedBitmap: Bitmap? = null

        try {
            val wallpaperManager = WallpaperManager.getInstance(application)
            var fileDescriptor: ParcelFileDescriptor? = null
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                fileDescriptor = wallpaperManager.getWallpaperFile(WallpaperManager.FLAG_SYSTEM)
            }

            if (fileDescriptor != null) {
                // use closes the descriptor after decoding, even when decoding throws.
                returnedBitmap = fileDescriptor.use { BitmapFactory.decodeFileDescriptor(it.fileDescriptor) }
            }

            if (returnedBitmap == null) {
                @SuppressLint("MissingPermission") val wallpaperDrawable: Drawable? =
                    wallpaperManager.drawable
                if (wallpaperDrawable is BitmapDrawable) {
                    returnedBitmap = wallpaperDrawable.bitmap
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        if (returnedBitmap == null) {
            returnedBitmap =
                BitmapFactory.decodeResource(application.resources, R.drawable.bg_wallpaper)
            // The bundled image is centre-cropped only when it is larger than the screen in both
            // dimensions. A 1440x2960 image on a 1080x2340 screen is cropped from (180, 310);
            // otherwise it is kept whole.
            if (returnedBitmap.width > getScreenWidth() && returnedBitmap.height > getScreenHeight()) {
                val tmpBitmap = Bitmap.createBitmap(
                    returnedBitmap,
                    (returnedBitmap.width - getScreenWidth()) / 2,
                    (returnedBitmap.height - getScreenHeight()) / 2,
                    getScreenWidth(),
                    getScreenHeight()
                )
                // Only the crop is kept, so the uncropped source is recycled.
                returnedBitmap.recycle()
                returnedBitmap = tmpBitmap
            }
        }

        if (returnedBitmap != null) {
            wallpaperBitmap = returnedBitmap
        }
    }

    @Suppress("DEPRECATION")
    fun measureScreen() {
        val size = Point(360, 640)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val bounds = (applicationContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager).currentWindowMetrics
            size.x = bounds.bounds.width()
            size.y = bounds.bounds.height()
        } else {
            (applicationContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getRealSize(
                size
            )
        }
        screenWidth = size.x
        screenHeight = size.y
    }

    /**
     * Decodes the three boost drawables and scales each one to a 40dp square, so every icon shares
     * the same size and centre.
     */
    fun loadIcons() {
        val iconSize = DensityUtil.dpToPx(40f)
        iconWidth = iconSize
        iconHeight = iconSize

        // The list is cleared first, so a repeat call replaces the set at indices 0, 1 and 2.
        icons.clear()
        icons.add(
            0,
            Bitmap.createScaledBitmap(
                BitmapFactory.decodeResource(resources, R.drawable.ic_boost_on),
                iconSize, iconSize, true
            )
        )
        icons.add(
            1,
            Bitmap.createScaledBitmap(
                BitmapFactory.decodeResource(resources, R.drawable.ic_boost_off),
                iconSize, iconSize, true
            )
        )
        icons.add(
            2,
            Bitmap.createScaledBitmap(
                BitmapFactory.decodeResource(resources, R.drawable.ic_boost_rotation),
                iconSize, iconSize, true
            )
        )
        // The pivot is the centre of the scaled square; a 120px icon gives 60, 60.
        halfWidth = icons[2]!!.width / 2f
        halfHeight = icons[2]!!.height / 2f
    }

    override fun onCreate() {
        super.onCreate()
        val wallpaperManager = WallpaperManager.getInstance(applicationContext)
        desiredWidth = wallpaperManager.desiredMinimumWidth
        desiredHeight = wallpaperManager.desiredMinimumHeight
    }

    override fun onCreateEngine(): WallpaperService.Engine? {
        // Returns null instead of throwing if the engine cannot be built.
        return try {
            BoostEngine()
        } catch (e: Exception) {
            return null
        }
    }

    companion object {
        /**
         * Number of follow-up frames scheduled per spin; see drawTo.
         */
        const val SPINNING_FRAMES = 40

        @SuppressLint("UnsafeOptInUsageError")
        fun safedkContextStartActivity(
            context: Context,
            intent: Intent?
        ) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");

            intent ?: return
            context.startActivity(intent)
        }
    }
}
