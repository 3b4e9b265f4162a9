// Stand-in for the Baidu map SDK's camera change: a new zoom level and/or a new centre.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {
    final Float zoom;
    final LatLng center;

    MapStatusUpdate(Float zoom, LatLng center) {
        this.zoom = zoom;
        this.center = center;
    }
}
