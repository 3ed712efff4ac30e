/*
 * Loads and saves a has-seen-tutorial flag in private SharedPreferences. The constructor copies
 * the stored value into user, defaulting to false when the key is absent. setUser updates both the
 * in-memory copy and storage.
 */
package com.sybevia.snapp.Stories.Tutorial.interactor

import android.content.Context
import android.content.SharedPreferences

import com.sybevia.snapp.Models.UserPreferences

class UserPreferencesInteractor(private val context: Context) {
    private val sharedPreferencesName: String = "com_example_snapp"
    private val sharedPreferencesHasSeenTutorialKey: String = "com.example.snapp.user.hasSeenTutorial"
    val user: UserPreferences = UserPreferences()

    init {
        val sharedPreferences: SharedPreferences = context.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE)
        this.user.hasSeenTutorial = sharedPreferences.getBoolean(sharedPreferencesHasSeenTutorialKey, false)
    }

    /**
     * The in-memory value is updated before the write, so user changes even if the commit fails.
     */
    fun setUser(hasSeenTutorial: Boolean) {
        this.user.hasSeenTutorial = hasSeenTutorial
        val sharedPreferences: SharedPreferences = context.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        editor.putBoolean(sharedPreferencesHasSeenTutorialKey, hasSeenTutorial)
        // commit writes synchronously on the calling thread. Its boolean success result is ignored
        // here.
        editor.commit()
    }
}
