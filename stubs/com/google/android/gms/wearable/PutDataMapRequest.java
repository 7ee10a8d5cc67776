// Stand-in for the Wear data layer (play-services-wearable): a data map being written under a path.
package com.google.android.gms.wearable;

public final class PutDataMapRequest {
    private final String path;
    private final DataMap dataMap = new DataMap();

    private PutDataMapRequest(String path) {
        this.path = path;
    }

    public static PutDataMapRequest create(String path) {
        return new PutDataMapRequest(path);
    }

    public DataMap getDataMap() {
        return dataMap;
    }

    /** The request holds the map as it is now; later changes to the map are not in it. */
    public PutDataRequest asPutDataRequest() {
        return new PutDataRequest(path, dataMap.copy());
    }
}
