/*
 * Holds app-wide settings: the server endpoint and client version sent by TFHttpParams, timeouts,
 * the download location, and integer codes. The codes sit in separate ranges, all distinct, so any
 * two can be told apart when compared.
 */
package cn.jalvetix.taxifinder.util;

public class Constants {
	public static final String URL = "http://apps.taxi-service.example/taxifinder/TaxiFinder.php";
	public static final String VERSION = "1.0";
	public static final int TIMEOUT = 20;
	public static final int UPDATE_TIMEOUT = 5;
	
	public static final int ROUTE_START_SEARCH = 2000;
	public static final int ROUTE_END_SEARCH = 2001;
	public static final int ROUTE_SEARCH_RESULT = 2002;
	public static final int POISEARCH = 1000;
	
	public static final int ROUTE_SEARCH_ERROR = 2004;

	public static final int ERROR = 1001;

	public static final int FIRST_LOCATION = 1002;

	public static final int GEOCODER_RESULT = 3000;
	
	public static final int DIALOG_LAYER =4000 ;
	public static final int UPDATE_UI =5000 ;
	public static final int HIDE_CITY_LIST = 6000;
	
	/**
	 * The trailing slash lets APK_FILE be appended directly to form the download file path.
	 */
	public static final String SAVE_PATH = "/sdcard/tf/";
	public static final String APK_FILE = "TF.apk";
	
	public static final int UPDATE_PROGRESS = 7100;
	public static final int UPDATE_COMPLETE = 7200;
	public static final int UPDATE_ERROR = 7300;
	
	public static final String ADDRESS_NAME = "address_name";
}
