/*
 * Stand-in for the AMap search SDK (com.amap.api.services), kept to the members this app calls: reverse
 * geocoding hands on to android.location.Geocoder. Forward geocoding is never asked for here.
 */
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
