// Stand-in for the Wear data layer (play-services-wearable): a data item to be stored.
package com.google.android.gms.wearable;

import android.net.Uri;

public final class PutDataRequest {
    private final Uri uri;
    private final DataMap dataMap;

    PutDataRequest(String path, DataMap dataMap) {
        this.uri = new Uri.Builder().scheme("wear").authority("local").path(path).build();
        this.dataMap = dataMap;
    }

    Uri getUri() {
        return uri;
    }

    DataMap getDataMap() {
        return dataMap;
    }
}
