/*
 * End-to-end tests drive the app under Robolectric through stubs.Device. Each test launches an
 * activity by its simple class name, lets device time pass and feeds touches. It then checks the
 * pager, the shown AnimationPlayer and its frame, the MediaPlayers created and the console output.
 * The top-level helpers are shared with RulesTest. soundsMade must run before the launch it
 * watches, and gestures end with a long pass so that a page is aligned again for shownPlayer.
 */
package com.sybevia.snapp

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.media.MediaPlayer
import android.os.Looper
import android.os.SystemClock
import android.support.v4.view.ViewPager
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.widget.ImageView
import com.sybevia.snapp.Stories.AnimationPlayer.View.AnimationPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import stubs.Device
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.time.Duration

fun pager(activity: Activity): ViewPager = activity.findViewById(R.id.pager)

/** The player of the page that the user sees. */
fun shownPlayer(activity: Activity): AnimationPlayer {
    val pager = pager(activity)
    // The shown page is the child whose left edge equals the pager's scroll offset; while a scroll
    // is still moving no child matches, and first throws NoSuchElementException.
    val page = (0 until pager.childCount).map { pager.getChildAt(it) }.first { it.left == pager.scrollX }
    return page.findViewById(R.id.player)
}

fun image(player: AnimationPlayer): ImageView = player.findViewById(R.id.imageView)

/**
 * Maps a drawable back to the resource it was inflated from through Robolectric's createdFromResId
 * record, giving entry names such as emoji00000.
 */
fun resourceName(drawable: Drawable?): String =
    RuntimeEnvironment.getApplication().resources.getResourceEntryName(shadowOf(drawable).createdFromResId)

/** The index of the animation frame that the player shows, -1 for none. */
fun shownFrame(player: AnimationPlayer): Int = player.animation?.frames?.indexOf(image(player).drawable) ?: -1

/** The launcher with its first animation loaded. */
fun openPager(): Activity {
    val activity = Device.launch("SnappPagerAcitivy").get()
    Device.pass(100)
    return activity
}

/** A finger down at x on the pager's middle line; returns the down time. */
fun press(x: Float): Long {
    // Every later MOVE and UP of the same gesture must carry this returned time so that they
    // belong to this press.
    val downTime = SystemClock.uptimeMillis()
    Device.touch(MotionEvent.ACTION_DOWN, x, 240f, downTime)
    return downTime
}

/** The MediaPlayers that the app makes from now on. */
fun soundsMade(): List<MediaPlayer> {
    val made = mutableListOf<MediaPlayer>()
    // The listener is global and replaced by the next call, so only players created after this
    // call are collected, into the returned list as they appear.
    ShadowMediaPlayer.setCreateListener { player, _ -> made.add(player) }
    return made
}

/** What the app prints while block runs. */
fun printed(block: () -> Unit): String {
    val log = ByteArrayOutputStream()
    val out = System.out
    // Autoflush is on so every println reaches log before it is read; the finally block restores
    // the old stream even when block throws.
    System.setOut(PrintStream(log, true))
    try {
        block()
    } finally {
        System.setOut(out)
    }
    return log.toString()
}

fun assertStopped(player: AnimationPlayer) {
    val frame = shownFrame(player)
    // A still-running player would reach another frame within 100 ms, since the hold test sees a
    // change within 60 ms.
    Device.pass(100)
    assertEquals(frame, shownFrame(player))
}

fun swipe(fromX: Float, toX: Float) {
    val downTime = press(fromX)
    // Three moves at thirds of the way, 20 ms apart: from 280 to 100 they land at 220, 160 and
    // 100; the final 1000 ms lets the pager settle and load the new page.
    for (x in listOf((fromX * 2 + toX) / 3, (fromX + toX * 2) / 3, toX)) {
        Device.pass(20)
        Device.touch(MotionEvent.ACTION_MOVE, x, 240f, downTime)
    }
    Device.touch(MotionEvent.ACTION_UP, toX, 240f, downTime)
    Device.pass(1000)
}

@RunWith(RobolectricTestRunner::class)
class JobsTest {
    @Before
    fun powerOn() = Device.powerOn()

    @Test
    fun pagerOpensOnEmojiPreviewThenItsAnimation() {
        val activity = Device.launch("SnappPagerAcitivy").get()
        // Before any time passes, the pager sits on item 3000 and shows the preview image
        // emoji00000 at half opacity.
        assertEquals(View.VISIBLE, pager(activity).visibility)
        assertEquals(3000, pager(activity).currentItem)
        val player = shownPlayer(activity)
        assertEquals("emoji00000", resourceName(image(player).drawable))
        assertEquals(0.5f, image(player).alpha)

        // Loading completes inside this 100 ms: the load message is printed, frame 0 of 23 is
        // shown and the opacity is full.
        val log = printed { Device.pass(100) }
        assertEquals("emoji", player.animation!!.identifier)
        assertEquals(23, player.animation!!.frames.size)
        assertEquals(0, shownFrame(player))
        assertEquals(1.0f, image(player).alpha)
        assertTrue(log.contains("onAnimationsLoaded"))
    }

    @Test
    fun reopeningOrClosingThePagerLeavesNoEarlierViewModelAtWork() {
        val sounds = soundsMade()
        val controller = Device.launch("SnappPagerAcitivy")
        Device.pass(100)
        controller.pause().stop().restart().resume()
        Device.pass(100)
        // After a stop and restart, one swipe must print onAnimationsLoaded exactly once; a second
        // line would come from a view model kept from before the restart.
        assertEquals(1, printed { swipe(280f, 100f) }.lines().count { it == "onAnimationsLoaded" })

        controller.get().finish()
        controller.pause().stop().destroy()
        Device.pass(3000)
        // Three seconds after destroy, both players must be in END, the state MediaPlayer enters
        // after release, and the main looper must have no pending task.
        assertEquals(listOf(ShadowMediaPlayer.State.END, ShadowMediaPlayer.State.END), sounds.map { shadowOf(it).state })
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).nextScheduledTaskTime)
    }

    @Test
    fun holdingPlaysAndLiftingOrMovingAwayStops() {
        val player = shownPlayer(openPager())
        val down = press(160f)
        Device.pass(100)
        val frame = shownFrame(player)
        // Holding at x 160 advances the animation past frame 0 within 100 ms and to another frame
        // 60 ms later.
        assertTrue(frame > 0)
        Device.pass(60)
        assertNotEquals(frame, shownFrame(player))

        Device.touch(MotionEvent.ACTION_UP, 160f, 240f, down)
        Device.pass(40)
        assertStopped(player)

        val stopped = shownFrame(player)
        val again = press(160f)
        Device.pass(40)
        assertNotEquals(stopped, shownFrame(player))
        // A 60 px move stops playback, unlike the 30 px move in RulesTest.aSmallMoveKeepsPlaying.
        Device.touch(MotionEvent.ACTION_MOVE, 220f, 240f, again)
        Device.pass(40)
        assertStopped(player)
    }

    @Test
    fun swipesSelectNeighboursAndLoadTheirAnimations() {
        val activity = openPager()
        // Found before swiping, while negrito is a child of the pager, so that its image can be
        // checked after the pager moves away from it.
        val negritoPage = (0 until pager(activity).childCount)
            .map { pager(activity).getChildAt(it).findViewById<AnimationPlayer>(R.id.player) }.first { it.identifier == "negrito" }
        swipe(280f, 100f)
        assertEquals(3001, pager(activity).currentItem)
        assertEquals("blanquito", shownPlayer(activity).animation!!.identifier)
        assertNull(image(negritoPage).drawable)

        swipe(40f, 220f)
        swipe(40f, 220f)
        assertEquals(2999, pager(activity).currentItem)
        assertEquals("negrito", shownPlayer(activity).animation!!.identifier)
        assertEquals(0, shownFrame(shownPlayer(activity)))
    }

    @Test
    fun frameTenPlaysTheSnap() {
        val sounds = soundsMade()
        val activity = openPager()
        press(160f)
        // At 150 ms the sound has not started; 40 ms later the player is on frame 10 and the sound
        // plays.
        Device.pass(150)
        assertFalse(sounds.single().isPlaying)
        Device.pass(40)
        assertEquals(10, shownFrame(shownPlayer(activity)))
        assertTrue(sounds.single().isPlaying)
    }

    @Test
    fun firstStartShowsTheTutorialOnce() {
        val activity = Device.launch("SnappPagerAcitivy").get()
        Device.pass(1000)
        assertEquals(listOf(activity.getString(R.string.tutorial_message_1)), Device.visibleTexts(activity.window.decorView))
        // Each tutorial message stays for 2.5 s; after the second one the tutorial fragment is
        // gone and the seen flag is stored.
        Device.pass(2500)
        assertEquals(listOf(activity.getString(R.string.tutorial_message_2)), Device.visibleTexts(activity.window.decorView))
        Device.pass(2500)
        assertNull(activity.fragmentManager.findFragmentByTag("tutorial"))
        val preferences = activity.getSharedPreferences("com_example_snapp", Context.MODE_PRIVATE)
        assertTrue(preferences.getBoolean("com.example.snapp.user.hasSeenTutorial", false))

        val next = Device.launch("SnappPagerAcitivy").get()
        Device.pass(1000)
        assertNull(next.fragmentManager.findFragmentByTag("tutorial"))
    }

    @Test
    fun leavingDuringTheTutorialNeitherRepeatsItNorCrashes() {
        val controller = Device.launch("SnappPagerAcitivy")
        Device.pass(600)
        controller.pause().stop()
        Device.pass(3000)
        // Leaving at 600 ms and returning after 3 s continues with the second message instead of
        // starting again at the first.
        controller.restart().resume()
        Device.pass(1000)
        val activity = controller.get()
        assertEquals(listOf(activity.getString(R.string.tutorial_message_2)), Device.visibleTexts(activity.window.decorView))

        activity.finish()
        controller.pause().stop().destroy()
        Device.pass(3000)
    }

    @Test
    fun mainActivityShowsBlancuzcoFullScreen() {
        val activity = Device.launch("MainActivity").get()
        val player = activity.findViewById<AnimationPlayer>(R.id.player)
        assertTrue(activity.window.hasFeature(Window.FEATURE_NO_TITLE))
        assertEquals("blancuzco", player.animation!!.identifier)
        assertEquals(23, player.animation!!.frames.size)
        assertEquals("blancuzco00000", resourceName(image(player).drawable))
        assertEquals(1.0f, image(player).alpha)
        val gradient = player.findViewById<View>(R.id.playerLayout).background as GradientDrawable
        // The color literals exceed the Int range and are Longs, so toInt turns them into the ARGB
        // ints that GradientDrawable.getColors returns.
        assertEquals(listOf(0xFF00D8EB.toInt(), 0xFF008DCD.toInt()), gradient.colors!!.toList())
    }
}
