/*
 * Holds the map's current view state: centre coordinates, projection, scale, zoom level, offsets,
 * surface size, angle and style. The fields are public and are read and written directly, with no
 * accessors.
 */
package com.sydedex.mapapi;

/**
 * 主要用来保存地图状态
 * */
class MapParams {

	/** 当前显示的中心地理坐标纬度 **/
	public double latitude = 0;

	/** 当前显示的中心地理坐标经度 **/
	public double longitude = 0;

	/** 当前显示地图的坐标系统 **/
	public MapView.EnumMapProjection projection = MapView.EnumMapProjection.projection_900913;

	/** 当前地图的比例尺。 **/
	public double scale = 0.0;

	/** 当前地图的缩放等级。 **/
	public int zoomLevel = 0;

	public double offsetX = 0.0;

	public double offsetY = 0.0;

	/** 当前地图的Surface幕布宽度。 **/
	public int width = 0;

	/** 当前地图的Surface幕布高度 **/
	public int height = 0;

	/** 当前地图的显示角度。 **/
	public int angle = 0;

	/** 当前地图的显示样式 **/
	public MapStyle mapStyle = null;
}
