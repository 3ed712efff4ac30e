/*
 * Adds the tutorial fragment into the activity's pager container under the tag "tutorial", and
 * later removes it by that same tag. The presenter keeps one factory, so every fragment it
 * presents shares one view model and its message position.
 */
package com.sybevia.snapp.Stories.Tutorial.ViewPresenter

import android.app.Activity
import android.content.Context

import com.sybevia.snapp.Base.ViewPresenter
import com.sybevia.snapp.R
import com.sybevia.snapp.Router.interfaces.SnappTutorialNavigationDelegate
import com.sybevia.snapp.Stories.Tutorial.factory.TutorialFactory

import java.lang.ref.WeakReference

class TutorialViewPresenter(context: Context, navigationDelegate: SnappTutorialNavigationDelegate): ViewPresenter {
    private val factory: TutorialFactory = TutorialFactory(context, navigationDelegate)
    /**
     * Held weakly so the presenter does not keep the activity alive. It is null until presentIn
     * runs.
     */
    private var activityRef: WeakReference<Activity>? = null

    override fun presentIn(activity: Activity) {
        activityRef = WeakReference(activity)
        val fragment = factory.createTutorialFragment()
        activity.fragmentManager.beginTransaction().add(R.id.snapp_pager_layout, fragment, "tutorial").commit()
    }

    override fun remove(completion: (Boolean) -> Unit) {
        // Reports false without removing anything if presentIn never ran or the activity was
        // collected.
        val activity = activityRef?.get() ?: return completion(false)
        val fragment = activity.fragmentManager.findFragmentByTag("tutorial")
        // The fragment transaction commit is scheduled rather than run immediately, so the true
        // below is reported before the removal takes effect.
        activity.fragmentManager.beginTransaction().remove(fragment).commit()
        completion(true)
    }
}
