// Stands in for Baidu map's BitmapDescriptor (com.baidu.mapapi.map): names a marker icon resource.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
