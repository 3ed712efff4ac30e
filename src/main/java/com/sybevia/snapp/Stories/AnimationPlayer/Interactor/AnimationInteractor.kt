package com.sybevia.snapp.Stories.AnimationPlayer.Interactor

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build

import com.sybevia.snapp.Models.Animation

/*
 Loads the preview and the frames of an animation from drawable resources
 */
class AnimationInteractor (private var context: Context, var identifier: String, private var numberFrames: Int, val gradientColors: IntArray){
    /**
     * The preview is frame 00000, loaded at construction; identifier "frame" gives "frame00000".
     */
    val preview: Drawable = getDrawable(identifier + String.format("%05d", 0))

    /**
     * getIdentifier yields 0 for an unknown name, and loading resource 0 throws, so the name must
     * exist.
     */
    private fun getDrawable(assetName : String) : Drawable {
        // Lollipop and later use the themed getDrawable overload with a null theme; older versions
        // use the one-argument form.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            context.resources.getDrawable(context.resources.getIdentifier(assetName, "drawable", context.packageName), null)
        } else {
            context.resources.getDrawable(context.resources.getIdentifier(assetName, "drawable", context.packageName))
        }
    }

    /*
     Identifier is a part of an asset name to load frames
     ie.: frame00000, frame00001, frame00002 ...
     Frames without a matching drawable resource are skipped
     The loaded animation is passed to completion
     */

    fun fetchImageSequence(completion: (animation: Animation) -> Unit) {
        println("fetchImageSequence: " + identifier)
        // Indices run from 0 to numberFrames - 1; numberFrames of 0 or less gives an animation
        // with no frames.
        val validFrames = (0..numberFrames-1).filter {
            context.resources.getIdentifier(identifier + String.format("%05d", it), "drawable", context.packageName) != 0
        }

        val frames = validFrames.map {
            getDrawable(identifier + String.format("%05d", it))
        }

        val newAnimation = Animation(frames, gradientColors)
        newAnimation.identifier = identifier
        // completion runs synchronously, on the thread that called fetchImageSequence.
        completion (newAnimation)
    }
}
