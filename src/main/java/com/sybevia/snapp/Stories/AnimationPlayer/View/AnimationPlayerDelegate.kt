/*
 * Reports, through a weakly held delegate, the index of each frame that AnimationPlayer.showFrame
 * puts on screen.
 */
package com.sybevia.snapp.Stories.AnimationPlayer.View

interface AnimationPlayerDelegate {
    fun onAnimationFrame(index: Int)
}
