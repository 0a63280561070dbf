package pay

import com.android.billingclient.api.Purchase
import com.obsavel.videoeditor.VideoEditorApplication
import com.sysalor.googlepay.hook.IHook
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import app.camera.media.UserPrefs
import app.util.StatsReporter

/**
 * Default billing event observer.
 *
 * Stores the VIP state through [UserPrefs.setGooglePlaySub] and registers the device
 * through [StatsReporter], each in a coroutine.
 *
 * Obtained through [getInstance] singleton.
 */
class PayHook : IHook {

    override fun updateAdConfigs(removeAds: Boolean) {
        // no-op
    }

    override fun updateVipConfig(restored: Boolean) {
        // Launches and returns at once; the write is not tied to any lifecycle, and callers cannot
        // wait for it.
        GlobalScope.launch {
            UserPrefs.setGooglePlaySub(
                VideoEditorApplication.appContext,
                restored
            )
        }
    }

    override fun registerDevice() {
        // Runs in the background like the preference write, so registration may finish after this
        // returns.
        GlobalScope.launch {
            StatsReporter.getInstance().registerDevice()
        }
    }

    override fun reportPurchase(purchase: Purchase) {
        // no-op
    }

    override fun reportPurchase() {
        // no-op
    }

    override fun updateVipConfig(vip: Boolean, svip: Boolean) {
        // no-op
    }

    override fun updateAwardConfig(purchase: Purchase) {
        // no-op
    }

    companion object {
        /**
         * Volatile makes an assigned instance visible to other threads.
         */
        @Volatile
        private var instance: PayHook? = null

        fun getInstance(): PayHook {
            // The second check inside the lock stops two racing threads from each creating an
            // instance.
            return instance ?: synchronized(this) {
                instance ?: PayHook().also { instance = it }
            }
        }
    }
}
