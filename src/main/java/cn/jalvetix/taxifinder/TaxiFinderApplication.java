/*
 * Holds app-wide state: it opens the database when the process starts, keeps the taxi company list
 * found for the current city, and builds the sorted array of city names for the picker.
 */
package cn.jalvetix.taxifinder;

import android.app.Application;

import cn.jalvetix.taxifinder.model.TaxiCity;
import cn.jalvetix.taxifinder.model.TaxiCompany;
import cn.jalvetix.taxifinder.util.DBUtil;

import java.text.Collator;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class TaxiFinderApplication extends Application {
    private List<TaxiCompany> mTaxiCompanyList = null;

    public List<TaxiCompany> getTaxiCompanyList() {
        return mTaxiCompanyList;
    }

    public void setTaxiCompanyList(List<TaxiCompany> taxiCompanyList) {
        mTaxiCompanyList = taxiCompanyList;
    }

    /**
     * Copies each city name into an array and sorts it with a Chinese-locale collator, so the
     * order follows that locale's collation rather than raw char codes.
     */
    public String[] getCityList() {
        List<TaxiCity> list = DBUtil.getCityList(this);
        String[] result = new String[list.size()];

        for (int i = 0; i < list.size(); i++) {
            result[i] = list.get(i).getName();
        }

        Comparator<Object> comp = Collator.getInstance(Locale.CHINA);
        Arrays.sort(result, comp);
        return result;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before any activity is created, so screens can query the database in their own
        // onCreate.
        DBUtil.init(this);
    }
}
