// Stand-in for the banner ad manager (ads are not rebuilt): it loads no ad and leaves its container empty.
package unnamed

import android.content.Context
import android.view.ViewGroup

class BannerAdManager private constructor() {
    private var container: ViewGroup? = null

    fun init(context: Context) {}

    fun setContainer(container: ViewGroup?) {
        this.container = container
    }

    fun loadAd(context: Context) {}

    companion object {
        private val instance = BannerAdManager()

        fun getInstance() = instance
    }
}
