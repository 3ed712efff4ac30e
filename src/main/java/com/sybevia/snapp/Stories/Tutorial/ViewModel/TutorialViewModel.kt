/*
 * Supplies the tutorial texts in order, along with the timing constants the fragment reads. On
 * completion it stores that the tutorial was seen and notifies the navigation delegate. The
 * delegate is held weakly: if it has been collected, only the preference is saved.
 */
package com.sybevia.snapp.Stories.Tutorial.ViewModel

import android.content.Context

import com.sybevia.snapp.R
import com.sybevia.snapp.Router.interfaces.SnappTutorialNavigationDelegate
import com.sybevia.snapp.Stories.Tutorial.interactor.UserPreferencesInteractor

import java.lang.ref.WeakReference

class TutorialViewModel(private val context: Context, navigationDelegate: SnappTutorialNavigationDelegate): Any() {
    val miliSecondsPerMessage: Long
        get() { return 2000 }
    val miliSecondsInitialDelay: Long
        get() { return 500 }

    private var step: Int = 0
    private val navigationDelegateRef: WeakReference<SnappTutorialNavigationDelegate> = WeakReference(navigationDelegate)
    private val messages: List<String> = listOf(
            context.getString(R.string.tutorial_message_1),
            context.getString(R.string.tutorial_message_2))

    /**
     * Returns the message at step and then advances. With two messages, the calls return the
     * first, then the second, then null on every later call, with step staying at 2.
     */
    fun getNextMessage(): String? {
        if (step < messages.size) {
            val message = messages[step]
            step++
            return message
        } else {
            return null
        }
    }

    fun onTutorialComplete() {
        UserPreferencesInteractor(context).setUser(true)
        navigationDelegateRef.get()?.onTutorialComplete()
    }
}
