// Stand-in for the Wear data layer (play-services-wearable): a data item read as a data map.
package com.google.android.gms.wearable;

public final class DataMapItem {
    private final DataMap dataMap;

    private DataMapItem(DataMap dataMap) {
        this.dataMap = dataMap;
    }

    /** The map is a copy: changing it leaves the stored item as it is. */
    public static DataMapItem fromDataItem(DataItem dataItem) {
        return new DataMapItem(dataItem.getDataMap().copy());
    }

    public DataMap getDataMap() {
        return dataMap;
    }
}
