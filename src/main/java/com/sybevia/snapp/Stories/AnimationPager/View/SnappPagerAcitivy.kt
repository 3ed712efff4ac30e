/*
 * Hosts the animation pager. The ViewPager starts invisible, and on each start a new
 * SnappPagerViewModel is built with this activity and the router, bound, and set to configure the
 * pager. The router is made once per activity, so its record of shown presenters lasts across
 * restarts. The view model reports back through onAnimationLoaded, which only logs.
 */
package com.sybevia.snapp.Stories.AnimationPager.View

import android.os.Bundle
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.sybevia.snapp.R
import com.sybevia.snapp.Router.SnappRouter
import com.sybevia.snapp.Stories.AnimationPager.ViewModel.SnappPagerViewModel
import com.sybevia.snapp.Stories.AnimationPager.ViewModel.interfaces.SnappPagerViewModelDelegate

class SnappPagerAcitivy : AppCompatActivity(), SnappPagerViewModelDelegate  {

    private var viewModel: SnappPagerViewModel? = null

    private val router: SnappRouter = SnappRouter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.snapp_pager_acitivy)
        val viewPager: ViewPager = findViewById(R.id.pager)
        viewPager.visibility = View.INVISIBLE
    }

    override fun onStart() {
        super.onStart()
        // The view model of an earlier start stops hearing page changes and is released.
        this.viewModel?.let {
            findViewById<ViewPager>(R.id.pager).removeOnPageChangeListener(it)
            it.release()
        }
        // A new view model is built on every start, so a restarted activity gets fresh view-model
        // state tied to the same router.
        this.viewModel = SnappPagerViewModel(this, this.router)
        this.viewModel?.bind(this)

        this.viewModel?.let {
            val viewPager: ViewPager = findViewById(R.id.pager)
            it.configureViewPager(viewPager)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        this.viewModel?.release()
    }

    override fun onAnimationLoaded() {
        println("onAnimationsLoaded")
    }
}
