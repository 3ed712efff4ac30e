package com.sybevia.snapp.Stories.AnimationPlayer.View

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView

import com.sybevia.snapp.Models.Animation
import com.sybevia.snapp.R

import java.lang.ref.WeakReference

import kotlin.properties.Delegates

class AnimationPlayer : ConstraintLayout {
    /*
     Setting a new animation resets the view and shows its first frame
     */
    var animation by Delegates.observable<Animation?>(null) { property, oldValue, newValue ->
        currentFrameIndex = 0
        // resetView runs before the null check, so clearing the animation also blanks the image
        // and background.
        resetView()
        if (newValue != null) {
            drawBackgroundGradient()
            showFrame(currentFrameIndex)
        }
    }

    /**
     * Assigned in onFinishInflate; resetView, showFrame and setPreview need it set.
     */
    private lateinit var imageView: ImageView

    /**
     * Held weakly so the player does not keep its delegate alive.
     */
    var delegate: WeakReference<AnimationPlayerDelegate?>? = null
    internal var currentFrameIndex = 0

    private var isPlaying = false
    private var timer: Runnable? = null
    /**
     * Milliseconds between frames; 20 matches the default rate of 48 (1000 / 48 = 20 with integer
     * division).
     */
    internal var frameDelay: Long = 20

    var frameRate: Int by Delegates.observable(48) { property, oldValue, newValue ->
        frameDelay = (1000 / newValue).toLong()
    }

    var identifier = ""

    constructor(ctx: Context) : super(ctx) {
        commonInit(ctx)
    }

    constructor(ctx: Context, attrs: AttributeSet) : super(ctx, attrs) {
        commonInit(ctx)
    }

    private fun commonInit(context: Context) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.animation_player_view, this)
        timer = createPlaybackTimer()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        imageView = findViewById<ImageView>(R.id.imageView)
    }

    /*
     Creates playback and displays frames according to preset frameDelay
     block will reschedule itself while
     isPlaying is "true"
    */
    private fun createPlaybackTimer(): Runnable {
        return object : Runnable {
            override fun run() {
                nextFrame()
                // Checked after drawing, so a tick already posted still shows one frame after
                // stop().
                if (isPlaying) {
                    // Posted on this view's handler, so frames are drawn on the main thread.
                    postDelayed(timer, frameDelay)
                }
            }
        }
    }

    /*
     Reset previous drawings when animation object is reseted
     */

    internal fun resetView() {
        imageView.setImageDrawable(null)
        findViewById<ConstraintLayout>(R.id.playerLayout).setBackgroundColor(0)
    }

    /*
     Uses animation.gradientColors to create a gradient for the background of the view
     */

    internal fun drawBackgroundGradient () {
        animation?.let {
            var gradient = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, it.gradientColors)

            findViewById<ConstraintLayout>(R.id.playerLayout).setBackground(gradient)
        }
    }

    private fun nextFrame() {
        ++currentFrameIndex
        animation?.let {
            if (currentFrameIndex >= it.frames.size) {
                currentFrameIndex = 0
            }
            showFrame(currentFrameIndex)
        }
    }

    /*
     Whenever Drawable was set imageView invalidates itself
     make sure to replace drawable with a new frame on Main UI Thread
     */

    internal fun showFrame(index: Int) {
        animation?.let {
            // Out-of-range indices are ignored, so an animation with no frames shows nothing.
            if (index < it.frames.size) {
                // Restores full opacity after setPreview dimmed the image to 0.5.
                imageView.alpha = 1.0f
                imageView.setImageDrawable(it.frames.get(index))
                delegate?.get()?.onAnimationFrame(index)
            }
        }
    }

   /*
    Creates a dimmed preview image with gradient background
    */

    fun setPreview(drawable: Drawable, gradientColors: IntArray) {
        imageView.alpha = 0.5f
        imageView.setImageDrawable(drawable)

        var gradient = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradientColors)
        findViewById<ConstraintLayout>(R.id.playerLayout).setBackground(gradient)
    }

    fun cleanUpMemory() {
        // Setting null runs the observer, which clears the image and background.
        animation = null

        imageView.setImageDrawable(null)
        imageView.destroyDrawingCache()
    }

    fun bind(delegate: AnimationPlayerDelegate) {
        this.delegate = WeakReference(delegate)
    }

    fun unBind() {
        delegate = null
    }

    fun play() {
        isPlaying = true
        // A tick still pending from before is dropped, so only one chain runs. Shows the next frame
        // at once, then the runnable reschedules itself.
        removeCallbacks(timer)
        timer?.run()
    }

    fun stop() {
        isPlaying = false
    }
}
