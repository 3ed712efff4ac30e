/*
 * Lets the tutorial report that the user has finished it.
 */
package com.sybevia.snapp.Router.interfaces

interface SnappTutorialNavigationDelegate {
    fun onTutorialComplete()
}
