/*
 * Creates the view model once, in the constructor, and attaches that same instance to every
 * fragment it builds, so message progress and the delegate are shared between them.
 */
package com.sybevia.snapp.Stories.Tutorial.factory

import android.app.Fragment
import android.content.Context

import com.sybevia.snapp.Router.interfaces.SnappTutorialNavigationDelegate
import com.sybevia.snapp.Stories.Tutorial.View.TutorialFragment
import com.sybevia.snapp.Stories.Tutorial.ViewModel.TutorialViewModel

class TutorialFactory(context: Context, navigationDelegate: SnappTutorialNavigationDelegate) {
    private val viewModel: TutorialViewModel

    init {
        viewModel = TutorialViewModel(context, navigationDelegate)
    }

    fun createTutorialFragment(): Fragment {
        val fragment = TutorialFragment()
        fragment.setViewModel(viewModel)
        return fragment
    }
}
