/*
 * Stores the battery level carried by each received broadcast through a shared utility setter,
 * then logs the value read back, tagged with the watch face's tag.
 */
package ch.belvavio.loop

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.BatteryManager
import android.util.Log

import ch.belvavio.loop.utility.getBatteryPercentange
import ch.belvavio.loop.utility.setBatteryPercentange

class WearBatteryReceiver(private val watchFace: MyWatchFace): BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Stores -1 when the intent has no level extra.
        setBatteryPercentange(intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1))
        Log.i(watchFace.TAG, "On receive of battery receiver battery level: " + getBatteryPercentange())
    }
}
