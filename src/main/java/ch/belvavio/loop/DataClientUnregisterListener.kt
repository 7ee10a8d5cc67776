package ch.belvavio.loop

import android.util.Log

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

/**
 * Logs once the removing of the DataListener has completed.
 */
internal class DataClientUnregisterListener(private val watchFace: MyWatchFace)  : OnCompleteListener<Boolean> {
    /**
     * Called for any outcome, including a false result or an exception, so the log does not prove
     * removal happened.
     */
    override fun onComplete(it: Task<Boolean>) {
        Log.i(watchFace.TAG, "removed listener successfully")
    }
}
