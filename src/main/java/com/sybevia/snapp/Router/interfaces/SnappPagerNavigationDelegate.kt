/*
 * Lets the pager report that the tutorial was not seen.
 */
package com.sybevia.snapp.Router.interfaces

interface SnappPagerNavigationDelegate {
    fun onTutorialNotSeen()
}
