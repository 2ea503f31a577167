// Stand-in for the map SDK's MapStyle, which is not served: MapParams only holds a reference.
package com.sydedex.mapapi;

public class MapStyle {
}
