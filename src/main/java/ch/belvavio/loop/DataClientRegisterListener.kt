package ch.belvavio.loop

import android.util.Log

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

/**
 * Logs once the adding of the DataListener has completed.
 */
internal class DataClientRegisterListener(private val watchFace: MyWatchFace) : OnCompleteListener<Void>{
    /**
     * Runs on success and on failure alike, so this message is logged even when adding the
     * listener failed.
     */
    override fun onComplete(it: Task<Void>) {
        Log.i(watchFace.TAG, "added listener successfully")
    }
}
