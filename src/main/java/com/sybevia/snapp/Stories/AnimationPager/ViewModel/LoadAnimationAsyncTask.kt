/*
 * Loads one animation, picked by index, through the view model's interactor on a background
 * thread, then hands it to the view model on the main thread.
 */
package com.sybevia.snapp.Stories.AnimationPager.ViewModel

import android.os.AsyncTask
import com.sybevia.snapp.Models.Animation

class LoadAnimationAsyncTask(
    private val viewModel: SnappPagerViewModel,
    private val index: Int
) : AsyncTask<Int, Void, Animation>() {

    override fun onPreExecute() {
        super.onPreExecute()
        println("LoadAnimationsAsyncTask onPreExectute")
    }

    override fun doInBackground(vararg params: Int?): Animation? {
        println("LoadAnimationsAsyncTask doInBackground animation: " + index)
        // This stays null unless fetchImageSequence calls back before it returns, since the method
        // returns right after.
        var animation: Animation? = null
        this.viewModel.getInteractor(index).fetchImageSequence {
            a -> animation = a
        }

        return animation
    }

    override fun onPostExecute(animation: Animation) {
        super.onPostExecute(animation)
        println("LoadAnimationsAsyncTask onPostExecute")
        viewModel.onAnimationLoaded(animation)
    }

}
