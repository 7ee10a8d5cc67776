// Stand-in for the Wear data layer (play-services-wearable): a stored item, named by its uri
// (wear://local/<path>).
package com.google.android.gms.wearable;

import android.net.Uri;

public final class DataItem {
    private final Uri uri;
    private final DataMap dataMap;

    DataItem(Uri uri, DataMap dataMap) {
        this.uri = uri;
        this.dataMap = dataMap;
    }

    public Uri getUri() {
        return uri;
    }

    DataMap getDataMap() {
        return dataMap;
    }
}
