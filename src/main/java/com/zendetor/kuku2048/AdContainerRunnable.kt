/*
 * Logs the ad container's laid-out size once posted, to check the space the game screen leaves for
 * an ad.
 */
package com.zendetor.kuku2048

import android.util.Log

/** Posted to the game screen's ad container: reports the size it was laid out at. */
class AdContainerRunnable(private val fragment: GameFragment, private val id: Int) : Runnable {
    override fun run() {
        // No view means the screen is gone, so nothing is logged.
        val container = fragment.view?.findViewById<android.view.View>(R.id.ad_view_container) ?: return
        Log.d("TAG", "ad container $id laid out: ${container.width}x${container.height}")
    }
}
