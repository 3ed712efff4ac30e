/*
 * Runs an endless horizontal pager over six colored animations, serving as the ViewPager's
 * adapter, its page listener and the frame listener for each player. A virtual position maps to an
 * animation by taking it modulo the interactor count. instantiateItem records each page's player
 * in players. onPageSelected cancels the previous page's load task and starts a load for the new
 * page. A loaded animation goes only to the selected page's player, which is then bound so its
 * frames reach onAnimationFrame. configureViewPager must run once to wire the pager, and release
 * stops the repeating memory check and frees the sound.
 */
package com.sybevia.snapp.Stories.AnimationPager.ViewModel

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import com.sybevia.snapp.Models.Animation
import com.sybevia.snapp.R
import com.sybevia.snapp.Router.interfaces.SnappPagerNavigationDelegate
import com.sybevia.snapp.Stories.AnimationPager.ViewModel.interfaces.SnappPagerViewModelDelegate
import com.sybevia.snapp.Stories.AnimationPlayer.Interactor.AnimationInteractor
import com.sybevia.snapp.Stories.AnimationPlayer.View.AnimationPlayer
import com.sybevia.snapp.Stories.AnimationPlayer.View.AnimationPlayerDelegate
import com.sybevia.snapp.Stories.Tutorial.interactor.UserPreferencesInteractor

class SnappPagerViewModel(context: Context, private val navigationDelegate: SnappPagerNavigationDelegate) : PagerAdapter(), ViewPager.OnPageChangeListener, AnimationPlayerDelegate {
    var delegate: SnappPagerViewModelDelegate? = null
        private set
    /**
     * Holds the raw virtual position, which is reported through lastPageIndex.
     */
    private var lastPosition = 0

    /**
     * Real index from 0 to size - 1, used to index both tasks and players.
     */
    private var lastPageSelected: Int = 0
    private var interactors: MutableList<AnimationInteractor> = mutableListOf()
    /**
     * One slot per animation; a slot becomes null after onPageSelected cancels its task.
     */
    private var tasks: MutableList<LoadAnimationAsyncTask?> = mutableListOf()
    var context: Context = context
        private set
    private val inflater: LayoutInflater = LayoutInflater.from(context)

    private val TAG = "SnappPagerViewModel: "
    private var lastXPos: Float = 0f
    private val motionThreshold = 50.0f

    private val LOW_MEMORY_THRESHOLD_PERCENT = 10.0f

    /**
     * Indexed by real position, so the most recently instantiated page for an animation overwrites
     * any earlier page that shares its index.
     */
    private var players: MutableList<AnimationPlayer?> = mutableListOf()

    private val totalAnimations: Int
    private val initialIndex: Int

    private val soundPlayer: SnappSoundPlayer

    private var memoryHandler_: Handler? = null


    init {
        val defaultNumberOfFrames = 23
        interactors = mutableListOf<AnimationInteractor>(
                AnimationInteractor(context, "emoji", defaultNumberOfFrames, intArrayOf(Color.parseColor("#00D8EB"), Color.parseColor("#008DCD"))),
                AnimationInteractor(context, "blanquito", defaultNumberOfFrames, intArrayOf(Color.parseColor("#19D7FB"), Color.parseColor("#1E63EE"))),
                AnimationInteractor(context, "blancuzco", defaultNumberOfFrames, intArrayOf(Color.parseColor("#ED4EB5"), Color.parseColor("#C943FC"))),
                AnimationInteractor(context, "moreno", defaultNumberOfFrames, intArrayOf(Color.parseColor("#FC5FA6"), Color.parseColor("#FC2A19"))),
                AnimationInteractor(context, "morenazo", defaultNumberOfFrames, intArrayOf(Color.parseColor("#66FF80"), Color.parseColor("#02B21F"))),
                AnimationInteractor(context, "negrito", defaultNumberOfFrames, intArrayOf(Color.parseColor("#FFD632"), Color.parseColor("#FF9400")))
        )

        for ((index, _) in interactors.withIndex()) {
            players.add(null)
            tasks.add(LoadAnimationAsyncTask(this, index))
        }
        // With six interactors, the count is 6000 and the start is 3000, which leaves room to
        // swipe a long way in either direction.
        totalAnimations = interactors.size * 1000
        initialIndex = interactors.size * 500

        soundPlayer = SnappSoundPlayer(context, R.raw.snap2_2)

        // The no-argument Handler uses the looper of the constructing thread, so construction must
        // happen on a looper thread, and every memory check runs there.
        memoryHandler_ = Handler()
        checkAppMemory()
    }

    override fun instantiateItem(container: ViewGroup?, position: Int): Any {
        val view: View = inflater.inflate(R.layout.snapp_page, container, false)
        // For example, position 3007 gives 3007 % 6 = 1, which is the second animation.
        val realPosition = position % interactors.size
        val animationView = view.findViewById<AnimationPlayer>(R.id.player)
        animationView.identifier = interactors[realPosition].identifier
        animationView.setPreview(interactors[realPosition].preview,
                interactors[realPosition].gradientColors)
        println("$TAG pager-> instantiateItem: $position real: $realPosition")
        players[realPosition] = animationView
        container?.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup?, position: Int, `object`: Any?) {
        val realPosition = position % interactors.size
        val view: View?

        if (`object` is View) {
            view = `object`
            container?.removeView(view)
            // Only pages beyond the first size positions tear down their player; for lower
            // positions the view is removed but its players slot is left as it was.
            if (position > interactors.size) {
                val animationView = view.findViewById<AnimationPlayer>(R.id.player)
                System.out.println("$TAG destroy player ${animationView.identifier}")
                println("$TAG pager-> destroyItem: $position real: $realPosition")
                // Clearing the slot means touch handling and onAnimationLoaded no longer reach
                // this player.
                players[realPosition] = null
                animationView.cleanUpMemory()
                animationView.stop()
                animationView.unBind()
            }
        }
    }

    override fun isViewFromObject(view: View?, `object`: Any?): Boolean {
        return view == `object`
    }

    override fun getCount(): Int {
        return totalAnimations
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    override fun onPageSelected(position: Int) {
        lastPosition = position
        val realPosition = position % interactors.size
        println("$TAG position: $position real: $realPosition")
        // Cancels the previous page's load so that only the selected page has a task running, and
        // nulls the slot so the task is not cancelled again.
        if (tasks[lastPageSelected] != null) {
            tasks[lastPageSelected]?.cancel(true)
            tasks[lastPageSelected] = null
        }
        tasks[realPosition] = LoadAnimationAsyncTask(this, realPosition)
        tasks[realPosition]?.execute()
        lastPageSelected = realPosition
        // Shows the static preview and gradient until the new page's animation arrives.
        players[lastPageSelected]?.setPreview(interactors[lastPageSelected].preview, interactors[lastPageSelected].gradientColors)
    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onAnimationFrame(index: Int) {
        // Frame 10 of each pass plays the snap sound, which happens only while a player is bound
        // to this model.
        if (index == 10) {
            soundPlayer.play()
        }
    }

    val lastPageIndex: Int
        get() = lastPosition

    private fun checkTutorialStatus() {
        val userPreferencesInteractor = UserPreferencesInteractor(context)
        if (!userPreferencesInteractor.user.hasSeenTutorial) {
            navigationDelegate.onTutorialNotSeen()
        }
    }

    fun getInteractor(index: Int): AnimationInteractor {
        return interactors[index]
    }

    fun bind(delegate: SnappPagerViewModelDelegate) {
        this.delegate = delegate
    }

    fun configureViewPager(viewPager: ViewPager) {
        viewPager.adapter = this
        viewPager.addOnPageChangeListener(this)
        viewPager.setVisibility(View.VISIBLE)

        viewPager.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                var handled = false
                // Read on every event so that it follows page changes.
                val player = players[lastPageSelected]

                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        lastXPos = event.x
                        player?.play()
                    }
                    MotionEvent.ACTION_UP -> player?.stop()
                    MotionEvent.ACTION_MOVE -> {
                        // The distance is measured from the ACTION_DOWN point, so a drag of more
                        // than 50 pixels in either direction stops playback.
                        val diffX = Math.abs(lastXPos - event.x)

                        if (diffX > motionThreshold) {
                            player?.stop()
                        }
                    }
                    else -> handled = true
                }

                // Down, up and move return false so the ViewPager still scrolls; any other action,
                // such as cancel, is reported as consumed.
                return handled;
            }
        })

        // Loads the first animation, because initialIndex lands on real index 0 (3000 % 6 = 0).
        val fetchAnimationTask = LoadAnimationAsyncTask(this, 0)
        fetchAnimationTask.execute()

        viewPager.setCurrentItem(initialIndex, false)
        checkTutorialStatus()
    }

    fun onAnimationLoaded(animation: Animation) {

        println("$TAG onAnimationLoaded ${animation.identifier}")

        println("$TAG lastPageSelected $lastPageSelected")
        val player = players[lastPageSelected]
        if( player != null) {
            // A load that finishes after the user has swiped to another animation fails this check
            // and is ignored.
            if (player.identifier == animation.identifier) {
                println("$TAG onAnimationLoaded the current player is ${player.identifier} (found)")
                player.animation = animation
                player.bind(this)
            } else {
                println("$TAG onAnimationLoaded the current player is ${player.identifier} (not found)")
            }
        }
        else {
            println("$TAG onAnimationLoaded the current player is null")
        }

        // The delegate is notified whether or not the animation was attached to a player.
        if (delegate != null)
            delegate!!.onAnimationLoaded()
    }

    // Checks memory usage and schedules itself again every 3 seconds
    fun checkAppMemory() {
        var available = Runtime.getRuntime().maxMemory()
        var used = Runtime.getRuntime().totalMemory()

        // For example, with a maximum of 256 MB and 240 MB allocated, 100 × (1 − 0.9375) = 6.25,
        // which is at or below 10, so handleLowMemory runs.
        var percentAvailable = 100.0f * (1.0f - (used / available.toFloat()))
        if (percentAvailable <= LOW_MEMORY_THRESHOLD_PERCENT) {
            handleLowMemory()
        }

        // Every call reschedules itself, so the loop keeps running until release removes the
        // pending callback.
        memoryHandler_?.postDelayed(object : Runnable {
            override fun run() {
                checkAppMemory()
            }

        }, 3000L)
    }

    /**
     * Ends the memory checks and frees the snap sound; players no longer report frames to it.
     */
    fun release() {
        // A null token removes every pending callback and message, including the next scheduled
        // memory check.
        memoryHandler_?.removeCallbacksAndMessages(null)
        players.forEach { it?.unBind() }
        soundPlayer.release()
    }

    fun handleLowMemory() {
        println("$TAG LOW MEMORY!")
    }
}
