// Stand-in for the map SDK's MapView, which is not served: only the projection enum that
// MapParams names.
package com.sydedex.mapapi;

public class MapView {
    public enum EnumMapProjection {
        projection_900913
    }
}
