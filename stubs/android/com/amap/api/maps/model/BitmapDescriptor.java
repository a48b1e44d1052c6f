/*
 * Stand-in for the AMap map SDK (com.amap.api.maps), kept to the members this app calls: the map keeps its
 * markers and camera and draws nothing. An icon (not drawn).
 */
package com.amap.api.maps.model;

public class BitmapDescriptor {
}
