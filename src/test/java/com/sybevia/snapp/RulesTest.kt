package com.sybevia.snapp

import android.media.MediaPlayer
import android.os.SystemClock
import android.view.MotionEvent
import com.sybevia.snapp.Stories.AnimationPager.ViewModel.SnappPagerViewModel
import com.sybevia.snapp.Stories.AnimationPlayer.Interactor.AnimationInteractor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaPlayer
import stubs.Device

@RunWith(RobolectricTestRunner::class)
class RulesTest {
    @Before
    fun powerOn() = Device.powerOn()

    @Test
    fun aLoadForAnotherPageIsDropped() {
        val activity = Device.launch("SnappPagerAcitivy").get()
        Device.pass(100)
        val shown = shownPlayer(activity).animation
        AnimationInteractor(activity, "moreno", 23, intArrayOf(0, 0)).fetchImageSequence {
            (pager(activity).adapter as SnappPagerViewModel).onAnimationLoaded(it)
        }
        assertSame(shown, shownPlayer(activity).animation)
    }

    @Test
    fun holdingLoopsTheFramesAndSnapsOnEveryPass() {
        var sound: MediaPlayer? = null
        ShadowMediaPlayer.setCreateListener { player, _ -> sound = player }
        val activity = Device.launch("SnappPagerAcitivy").get()
        Device.pass(100)
        val player = shownPlayer(activity)
        Device.touch(MotionEvent.ACTION_DOWN, 160f, 240f, SystemClock.uptimeMillis())
        val frames = mutableListOf<Int>()
        var snaps = 0
        repeat(100) {
            val wasPlaying = sound!!.isPlaying
            Device.pass(10)
            frames.add(shownFrame(player))
            if (sound!!.isPlaying && !wasPlaying) snaps++
        }
        assertEquals(0, frames.drop(frames.indexOf(10)).first { it < 10 })
        assertEquals(2, snaps)
    }

    @Test
    fun aSmallMoveKeepsPlaying() {
        val activity = Device.launch("SnappPagerAcitivy").get()
        Device.pass(100)
        val player = shownPlayer(activity)
        val down = SystemClock.uptimeMillis()
        Device.touch(MotionEvent.ACTION_DOWN, 160f, 240f, down)
        Device.touch(MotionEvent.ACTION_MOVE, 190f, 240f, down)
        Device.pass(40)
        val frame = shownFrame(player)
        Device.pass(100)
        assertNotEquals(frame, shownFrame(player))
    }
}
