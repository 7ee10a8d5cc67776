// Stand-in for the Wear data layer (play-services-wearable): the changes handed to a listener.
package com.google.android.gms.wearable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public final class DataEventBuffer implements Iterable<DataEvent> {
    private final List<DataEvent> events;

    DataEventBuffer(DataEvent... events) {
        this.events = new ArrayList<>(Arrays.asList(events));
    }

    public int getCount() {
        return events.size();
    }

    public DataEvent get(int index) {
        return events.get(index);
    }

    /** Frees the buffer; it is empty afterwards. */
    public void release() {
        events.clear();
    }

    @Override
    public Iterator<DataEvent> iterator() {
        return events.iterator();
    }
}
