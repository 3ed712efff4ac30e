/*
 * Wraps a single MediaPlayer created from a raw resource at construction; play starts playback and
 * release frees the player, after which play must not be called.
 */
package com.sybevia.snapp.Stories.AnimationPager.ViewModel

import android.content.Context
import android.media.MediaPlayer

class SnappSoundPlayer {
    private val context_ : Context
    private val mediaPlayer:   MediaPlayer

    private val resId_: Int

    constructor(context: Context, resId: Int ){
        context_ = context
        resId_ = resId
        mediaPlayer = MediaPlayer.create(context_, resId_)
    }

    fun play() {
        mediaPlayer.start()
    }

    fun release() {
        mediaPlayer.release()
    }
}
