/*
 * Shows tutorial messages one at a time by sliding a TextView up, holding it, then sliding it
 * down, until the view model has no messages left. The loop runs through animation-end callbacks.
 * The instructionOnScreen flag tells each callback whether the show or the hide animation just
 * finished. setViewModel must be called before onStart, because every step returns early while the
 * view model is null.
 */
package com.sybevia.snapp.Stories.Tutorial.View

import android.animation.Animator
import android.app.Fragment
import android.content.res.Resources
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.widget.TextView

import com.sybevia.snapp.R
import com.sybevia.snapp.Stories.Tutorial.ViewModel.TutorialViewModel

class TutorialFragment: Fragment(), Animator.AnimatorListener {
    private var instructionOnScreen: Boolean = false
    private var viewModel: TutorialViewModel? = null
    private var transitionDuration: Long = 250
    /**
     * Holds 160dp converted to pixels; at density 2.0 that is 320px. Because translationY sets an
     * absolute target, the first show moves the view from 0 to -320. Each hide then moves it from
     * -320 to +320, and each later show moves it from +320 back to -320.
     */
    private var transitionAmount: Float = dpToPx(160)
    private val handler: Handler = Handler()

    override fun onAnimationRepeat(p0: Animator?) { }

    override fun onAnimationStart(p0: Animator?) { }

    /**
     * This is reached after both show and hide animations, since both register this fragment as
     * their listener. True means a show just ended, so the hide is delayed by the per-message
     * time. False means a hide just ended, so the next message follows at once.
     */
    override fun onAnimationEnd(p0: Animator?) {
        val viewModel = viewModel ?: return
        if (instructionOnScreen) {
            handler.postDelayed({
                hideLastInstruction()
            }, viewModel.miliSecondsPerMessage)
        } else {
            presentNextInstruction()
        }
    }

    override fun onAnimationCancel(p0: Animator?) {
        println("cancel")
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater!!.inflate(R.layout.tutorial_fragment, container, false)
    }

    /**
     * The first message waits for the view model's initial delay. Nothing is scheduled if no view
     * model was set.
     */
    override fun onStart() {
        super.onStart()
        val viewModel = viewModel ?: return
        handler.postDelayed({
            presentNextInstruction()
        }, viewModel.miliSecondsInitialDelay)
    }

    override fun onStop() {
        super.onStop()
        // Pending steps are dropped while the screen is away; onStart schedules the next message.
        view.findViewById<TextView>(R.id.textView).animate().setListener(null)
        handler.removeCallbacksAndMessages(null)
    }

    fun setViewModel(viewModel: TutorialViewModel) {
        this.viewModel = viewModel
    }

    /**
     * When getNextMessage returns null, no new animation starts, so the callback loop stops here
     * and completion is reported instead.
     */
    private fun presentNextInstruction() {
        val viewModel = viewModel ?: return
        val message = viewModel.getNextMessage()
        if (message != null) {
            presentInstruction(message)
        } else {
            viewModel.onTutorialComplete()
        }
    }

    private fun presentInstruction(message: String) {
        view.findViewById<TextView>(R.id.textView).text = message
        view.findViewById<TextView>(R.id.textView).textAlignment = View.TEXT_ALIGNMENT_CENTER
        // The flag is set before the animation starts, so onAnimationEnd sees true when this show
        // finishes.
        instructionOnScreen = true
        view.findViewById<TextView>(R.id.textView).animate()
                .translationY(transitionAmount * -1)
                .setDuration(transitionDuration)
                .setInterpolator(AccelerateInterpolator())
                .setListener(this)
                .start()
    }

    private fun hideLastInstruction() {
        instructionOnScreen = false
        view.findViewById<TextView>(R.id.textView).animate()
                .translationY(transitionAmount)
                .setDuration(transitionDuration)
                .setInterpolator(AccelerateInterpolator())
                .setListener(this)
                .start()
    }

    /**
     * Uses the system display metrics, not the app's resources.
     */
    private fun dpToPx(dp: Int): Float = dp * Resources.getSystem().displayMetrics.density
}
