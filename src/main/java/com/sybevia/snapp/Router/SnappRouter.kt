/*
 * Shows and removes presenters over one root activity and keeps each shown presenter under a
 * string key. When the pager reports the tutorial unseen, the router presents it. When the
 * tutorial reports completion, the router removes it.
 */
package com.sybevia.snapp.Router

import android.app.Activity
import com.sybevia.snapp.Base.ViewPresenter
import com.sybevia.snapp.Router.interfaces.SnappPagerNavigationDelegate
import com.sybevia.snapp.Router.interfaces.SnappTutorialNavigationDelegate
import com.sybevia.snapp.Stories.Tutorial.ViewPresenter.TutorialViewPresenter

class SnappRouter(private val root: Activity) : SnappPagerNavigationDelegate, SnappTutorialNavigationDelegate {

    private var viewPresenters: HashMap<String, ViewPresenter> = HashMap()

    override fun onTutorialNotSeen() {
        // A tutorial already shown, as when the screen starts again, is not shown twice.
        if (this.viewPresenters.containsKey("tutorial")) return
        val tutorialPresenter = TutorialViewPresenter(this.root, this)
        // Kept under "tutorial" so onTutorialComplete can find it.
        this.viewPresenters["tutorial"] = tutorialPresenter
        tutorialPresenter.presentIn(this.root)
    }

    override fun onTutorialComplete() {
        this.removePresenterForKey("tutorial")
    }

    /**
     * The key is dropped at once, without waiting for remove's callback, which does nothing here;
     * an unknown key changes nothing.
     */
    private fun removePresenterForKey(key: String) {
        val vP = this.viewPresenters[key]
        vP?.remove {

        }
        this.viewPresenters.remove(key)
    }

}
