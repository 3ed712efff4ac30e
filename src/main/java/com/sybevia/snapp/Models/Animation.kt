/*
 * Holds an animation's drawable frames and gradient colors, and an identifier that starts empty.
 */
package com.sybevia.snapp.Models

import android.graphics.drawable.Drawable

class Animation(
    frames: List<Drawable>,
    gradientColors: IntArray
) {
    var frames = frames
    var identifier = ""
    var gradientColors = gradientColors
}
