/*
 * Sends one DataMap to the Wearable data layer under a path on a separate thread: start() runs
 * run(), which logs the map and calls sendDataMap, and the outcome of the put is only logged.
 */
package ch.belvavio.core

import android.content.Context
import android.util.Log
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.wearable.DataItem
import com.google.android.gms.wearable.DataMap
import com.google.android.gms.wearable.PutDataMapRequest
import com.google.android.gms.wearable.Wearable

/**
 * The send happens only after start(); calling run() directly performs it on the caller's thread.
 */
class DataSender(private var path: String, private var dataMap: DataMap, private val context: Context) : Thread() {

    val TAG = javaClass.simpleName

    override fun run() {
        Log.e(TAG, "sending data... $dataMap")
        sendDataMap(path, dataMap)
    }

    private fun sendDataMap(path: String, dataMap: DataMap) {
        val putDataMapRequest = PutDataMapRequest.create(path)
        putDataMapRequest.dataMap.putAll(dataMap)
        val request = putDataMapRequest.asPutDataRequest()
        // putDataItem returns a Task at once and its listeners fire later on the main thread, so
        // this thread can end before either log line appears.
        Wearable.getDataClient(context).putDataItem(request)
            .addOnSuccessListener(object : OnSuccessListener<DataItem> {
                override fun onSuccess(dataItem: DataItem?) {
                    Log.i(TAG, "DataMap sync successful")
                }
            })
            .addOnFailureListener(object : OnFailureListener {
                override fun onFailure(exception: Exception) {
                    Log.e(TAG, "DataMap sync failed")
                }
            })
    }


}
