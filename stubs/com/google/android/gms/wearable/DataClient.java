// Stand-in for the Wear data layer (play-services-wearable): keeps this device's data items by path
// and tells the listeners added in this process, on the main thread, when an item's data changes.
// The same data again under a path is no change.
package com.google.android.gms.wearable;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class DataClient {

    public interface OnDataChangedListener {
        void onDataChanged(DataEventBuffer dataEvents);
    }

    /**
     * Items are held only in memory and lost with the process; the real data layer keeps them.
     */
    private final Map<String, DataMap> items = new HashMap<>();
    private final List<OnDataChangedListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    DataClient() {
    }

    public Task<DataItem> putDataItem(PutDataRequest request) {
        DataItem item = new DataItem(request.getUri(), request.getDataMap());
        boolean changed;
        synchronized (items) {
            changed = !item.getDataMap().equals(items.put(item.getUri().getPath(), item.getDataMap()));
        }
        if (changed) {
            mainHandler.post(() -> {
                for (OnDataChangedListener listener : listeners) {
                    listener.onDataChanged(new DataEventBuffer(new DataEvent(DataEvent.TYPE_CHANGED, item)));
                }
            });
        }
        return Tasks.forResult(item);
    }

    public Task<Void> addListener(OnDataChangedListener listener) {
        listeners.add(listener);
        return Tasks.forResult(null);
    }

    public Task<Boolean> removeListener(OnDataChangedListener listener) {
        return Tasks.forResult(listeners.remove(listener));
    }
}
