/*
 * Shows long toasts but skips a repeat of the same resource id or message text; both synchronized
 * overloads share one map of last-shown times.
 */
package ch.belvavio.core

import android.content.Context
import android.widget.Toast

object RepeatSafeToast {
    private var lastShown: MutableMap<Any, Long> = HashMap()
    private const val DURATION = 3500

    private fun isRecent(obj: Any): Boolean {
        val lastTime = lastShown[obj] ?: return false
        // The bound is inclusive: after a toast at 1000 ms, a repeat at 4500 ms is skipped and one
        // at 4501 ms is shown.
        return lastTime + DURATION >= System.currentTimeMillis()
    }

    @Synchronized
    fun show(context: Context, resId: Int) {
        if (isRecent(resId)) return
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show()
        lastShown[resId] = System.currentTimeMillis()
    }

    @Synchronized
    fun show(context: Context, msg: String) {
        if (isRecent(msg)) return
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
        lastShown[msg] = System.currentTimeMillis()
    }
}
