// Stand-in for the phone, the app's host: Robolectric plays its screen (NATIVE graphics), touch,
// speaker and clock. Not app code. Run it with
//   mvn -q test -Dtest=Device -Dactivity=NAME -Dgestures="down X Y; move X Y; up; wait MS; shot FILE; launch NAME"
// The tests share its parts: powerOn (speaker, first-frame timing), launch, pass, touch, visibleTexts.
package stubs

import android.app.Activity
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.util.concurrent.PausedExecutorService
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowPausedAsyncTask
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Device {
    companion object {
        private lateinit var background: PausedExecutorService
        private var screen: Activity? = null
        private var frame: Bitmap? = null

        /** The speaker knows every sound (100 ms long) and tells when one plays; frames wait for the
         *  clock, and background work for device time to pass, as on a phone. */
        fun powerOn() {
            ShadowMediaPlayer.setMediaInfoProvider {
                ShadowMediaPlayer.MediaInfo(100, 0).apply {
                    scheduleEventAtOffset(1) { _, _ -> println("speaker: a sound plays") }
                }
            }
            background = PausedExecutorService()
            ShadowPausedAsyncTask.overrideExecutor(background)
            ShadowChoreographer.setPaused(true)
        }

        /** Device time passes in 10 ms steps: background work runs, then the main looper, then the
         *  screen draws the window. */
        fun pass(ms: Long) {
            var left = ms
            do {
                background.runAll()
                val step = minOf(left, 10L)
                ShadowLooper.idleMainLooper(step, TimeUnit.MILLISECONDS)
                draw()
                left -= step
            } while (left > 0)
        }

        fun launch(name: String): ActivityController<out Activity> {
            val context = RuntimeEnvironment.getApplication()
            val activities = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_ACTIVITIES).activities!!
            val info = activities.first { it.name.substringAfterLast('.') == name }
            val controller = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity::class.java)).setup()
            screen = controller.get()
            // The first frame is laid out before any background work runs.
            ShadowLooper.idleMainLooper(ShadowChoreographer.getFrameDelay().toMillis(), TimeUnit.MILLISECONDS)
            return controller
        }

        /** A finger's event at window pixels, at the current device time. */
        fun touch(action: Int, x: Float, y: Float, downTime: Long) {
            val event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0)
            screen!!.window.decorView.dispatchTouchEvent(event)
            event.recycle()
            ShadowLooper.idleMainLooper()
        }

        /** The texts that the screen shows under view. */
        fun visibleTexts(view: View): List<String> {
            val own = if (view is TextView && view.isShown && view.text.isNotEmpty() && view.getGlobalVisibleRect(Rect())) listOf(view.text.toString()) else listOf()
            return own + if (view is ViewGroup) (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) } else listOf()
        }

        private fun draw(): Bitmap? {
            val root = screen?.window?.decorView ?: return null
            if (root.width == 0 || root.height == 0) return null
            if (frame?.width != root.width || frame?.height != root.height) {
                frame = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            }
            frame!!.eraseColor(0)
            root.draw(Canvas(frame!!))
            return frame
        }
    }

    @Test
    fun run() {
        powerOn()
        var controller = launch(System.getProperty("activity") ?: "SnappPagerAcitivy")
        var downTime = 0L
        var x = 0f
        var y = 0f
        for (gesture in (System.getProperty("gestures") ?: "").split(';').map { it.trim().split(Regex("\\s+")) }) {
            when (gesture[0]) {
                "down", "move" -> {
                    x = gesture[1].toFloat()
                    y = gesture[2].toFloat()
                    if (gesture[0] == "down") downTime = SystemClock.uptimeMillis()
                    touch(if (gesture[0] == "down") MotionEvent.ACTION_DOWN else MotionEvent.ACTION_MOVE, x, y, downTime)
                }
                "up" -> touch(MotionEvent.ACTION_UP, x, y, downTime)
                "wait" -> pass(gesture[1].toLong())
                "shot" -> {
                    File(gesture[1]).outputStream().use { draw()!!.compress(Bitmap.CompressFormat.PNG, 100, it) }
                    visibleTexts(controller.get().window.decorView).forEach { println("screen text: $it") }
                }
                "launch" -> {
                    controller.get().finish()
                    controller.pause().stop().destroy()
                    controller = launch(gesture[1])
                }
                "" -> {}
                else -> throw IllegalArgumentException("unknown gesture: ${gesture.joinToString(" ")}")
            }
        }
    }
}
