/*
 * Reads taxi company rows from the local SQLite database tf.db through DatabaseHelper. Each query
 * method opens its own helper and walks a cursor over the taxi_company table. It then closes the
 * cursor and the helper before returning, so nothing stays open between calls. findByCityName maps
 * matching rows to TaxiCompany objects. getCityList gathers the city_name column into TaxiCity
 * objects.
 */
package cn.jalvetix.taxifinder.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.jalvetix.taxifinder.model.TaxiCity;
import cn.jalvetix.taxifinder.model.TaxiCompany;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class DBUtil {
    public static final String  DBNAME  = "tf.db";
    
    public static final int DB_VERSION = 10;
    public static final String TAXI_TABLE = "taxi_company";

	public static final String KEY_NAME = "name";
    public static final String KEY_PROVINCE = "province";
    public static final String KEY_TELE = "telephone";
    public static final String KEY_CITYNAME = "city_name";
    
    public static void init(Context context){
    	new DatabaseHelper(context,DBNAME,null,DB_VERSION);
    }
    
    public static DatabaseHelper openDB(Context context){
    	return new DatabaseHelper(context,DBNAME,null,DB_VERSION);
    }
    
    public static void closeDB(DatabaseHelper databaseHelper){
    	databaseHelper.close();
    }
    
    
    
    public static List<TaxiCompany> findByCityName(Context context,String cityName){
    	List<TaxiCompany> list = new ArrayList<TaxiCompany>();
    	DatabaseHelper databaseHelper = openDB(context);
    	SQLiteDatabase sqLiteDatabase = databaseHelper.getWritableDatabase();
    	// The city name is bound as a selection argument and compared with "=". A null cityName
    	// becomes the text "null" through String.valueOf. No match yields an empty list.
    	Cursor c = sqLiteDatabase.query(TAXI_TABLE, null, KEY_CITYNAME+"=?",
    			new String[]{String.valueOf(cityName)}, null, null, null);
        // On an empty result the cursor ends up after the last row, so the loop body never runs.
        c.moveToFirst();  
        while(!c.isAfterLast()){
        	 TaxiCompany taxiCompany = new TaxiCompany();
        	 taxiCompany.setCityName(c.getString(c.getColumnIndex(KEY_CITYNAME)));
        	 taxiCompany.setName(c.getString(c.getColumnIndex(KEY_NAME)));
        	 taxiCompany.setProvince(c.getString(c.getColumnIndex(KEY_PROVINCE)));
        	 taxiCompany.setTelephone(c.getString(c.getColumnIndex(KEY_TELE)));
        	 list.add(taxiCompany);
        	 c.moveToNext();
        }
        c.close();
    	closeDB(databaseHelper);
    	return list;
    }
    
    
    public static  List<TaxiCity> getCityList(Context context) {
    	DatabaseHelper databaseHelper = openDB(context);
    	SQLiteDatabase sqLiteDatabase = databaseHelper.getWritableDatabase();
    	// Whether rows sharing a city name collapse into one entry depends on TaxiCity's equals
    	// and hashCode.
    	HashSet<TaxiCity> cities = new HashSet<TaxiCity>();
        Cursor c = sqLiteDatabase.query(TAXI_TABLE, null, null, null, null, null, null);
        c.moveToFirst(); 
        while(!c.isAfterLast()){
       	     TaxiCity taxicity = new TaxiCity();
       	     taxicity.setName(c.getString(c.getColumnIndex(KEY_CITYNAME)));
       	     cities.add(taxicity);
        	 c.moveToNext();
        }
        c.close();
    	closeDB(databaseHelper);
        // The list order follows HashSet iteration, not table order.
        return new ArrayList<TaxiCity>(cities);
    }

    /**
     * The column and table names here must match TAXI_TABLE and the KEY_ constants that the
     * queries look up with getColumnIndex.
     */
    public static final String CREATE_TAXI_TABLE = "create table taxi_company ("
        + "id integer primary key, name text not null," +
        "province text not null,"+"city_name text not null,"+"telephone text not null);";
    
   
}
