/*
 * Opens a full-screen activity with no title bar and builds an AnimationInteractor from a name, a
 * number and two gradient colors. It fetches an image sequence and puts the resulting animation on
 * the AnimationPlayer view with id player.
 */
package com.sybevia.snapp

import android.graphics.Color
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.Window
import com.sybevia.snapp.Stories.AnimationPlayer.Interactor.AnimationInteractor
import com.sybevia.snapp.Stories.AnimationPlayer.View.AnimationPlayer

class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must come before setContentView, because the window accepts no feature requests
        // once content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
        setContentView(R.layout.activity_main)
        val interactor = AnimationInteractor(this, "blancuzco", 100, intArrayOf(Color.parseColor("#00D8EB"), Color.parseColor("#008DCD")))

        interactor.fetchImageSequence {
            animation ->
            val animationView = this.findViewById<AnimationPlayer>(R.id.player)
            // The layout was set before the fetch began, so the player view can be found inside
            // the callback.
            animationView.animation = animation
        }

    }
}
