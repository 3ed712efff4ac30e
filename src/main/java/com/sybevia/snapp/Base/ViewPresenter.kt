/*
 * Something shown in an activity and later removed, with a completion callback.
 */
package com.sybevia.snapp.Base

import android.app.Activity

interface ViewPresenter {

    fun presentIn(activity: Activity)

    fun remove(completion: (Boolean) -> Unit)
}
