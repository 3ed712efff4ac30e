/*
 * Finer rules of the pager and player, checked with the helpers from JobsTest: a load for another
 * page is ignored, holding loops the frames with one snap per pass, and a small move keeps
 * playing.
 */
package com.sybevia.snapp

import android.view.MotionEvent
import com.sybevia.snapp.Stories.AnimationPager.ViewModel.SnappPagerViewModel
import com.sybevia.snapp.Stories.AnimationPlayer.Interactor.AnimationInteractor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.Device

@RunWith(RobolectricTestRunner::class)
class RulesTest {
    @Before
    fun powerOn() = Device.powerOn()

    @Test
    fun aLoadForAnotherPageIsDropped() {
        val activity = openPager()
        val shown = shownPlayer(activity).animation
        // A finished load for moreno, while emoji is shown, is handed to the adapter; the shown
        // player must keep the very same animation object.
        AnimationInteractor(activity, "moreno", 23, intArrayOf(0, 0)).fetchImageSequence {
            (pager(activity).adapter as SnappPagerViewModel).onAnimationLoaded(it)
        }
        assertSame(shown, shownPlayer(activity).animation)
    }

    @Test
    fun holdingLoopsTheFramesAndSnapsOnEveryPass() {
        val sounds = soundsMade()
        val player = shownPlayer(openPager())
        press(160f)
        val frames = mutableListOf<Int>()
        var snaps = 0
        repeat(100) {
            val wasPlaying = sounds.single().isPlaying
            Device.pass(10)
            frames.add(shownFrame(player))
            // Counts a snap at each change of the sound from not playing to playing, across 100
            // steps of 10 ms.
            if (sounds.single().isPlaying && !wasPlaying) snaps++
        }
        assertTrue(player.animation!!.frames.size - 1 in frames)
        // After the first frame 10, the next lower frame must be 0, so the loop wraps back to the
        // start.
        assertEquals(0, frames.drop(frames.indexOf(10)).first { it < 10 })
        assertEquals(2, snaps)
    }

    @Test
    fun aSmallMoveKeepsPlaying() {
        val player = shownPlayer(openPager())
        val down = press(160f)
        Device.touch(MotionEvent.ACTION_MOVE, 190f, 240f, down)
        Device.pass(40)
        val frame = shownFrame(player)
        Device.pass(100)
        assertNotEquals(frame, shownFrame(player))
    }
}
