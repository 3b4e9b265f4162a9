// Stand-in for the Baidu map SDK's overlay description (what BaiduMap.addOverlay keeps).
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
