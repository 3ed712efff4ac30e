/*
 * Declares a single callback, onAnimationLoaded, which takes no arguments and returns nothing.
 */
package com.sybevia.snapp.Stories.AnimationPager.ViewModel.interfaces

interface SnappPagerViewModelDelegate {
    fun onAnimationLoaded()
}
