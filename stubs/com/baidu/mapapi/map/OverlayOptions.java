// Stands in for Baidu map's OverlayOptions (com.baidu.mapapi.map).
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
    abstract Overlay newOverlay();
}
