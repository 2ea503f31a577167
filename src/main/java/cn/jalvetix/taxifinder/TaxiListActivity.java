/*
 * Finds the device position, turns it into an address and a city, and lists the taxi companies
 * stored for that city with the first one selected and ready to dial. enableMyLocation starts a
 * listener and a watchdog thread, and onLocationChanged passes the first fix to getAddress. The
 * geocoding thread looks up the companies and posts to the handler, which ends the run through
 * doLocationEnd and redraws on UPDATE_UI. The three flags isLocationEnd, isTimeout and
 * isLocationFailed are shared by the UI, watchdog and geocoding threads and decide which of them
 * finishes a run.
 */
package cn.jalvetix.taxifinder;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalvetix.taxifinder.model.TaxiCompany;
import cn.jalvetix.taxifinder.util.Constants;
import cn.jalvetix.taxifinder.util.DBUtil;
import cn.jalvetix.taxifinder.util.LocationListenerProxy;

import com.sydedex.mapapi.Geocoder;
import com.sydedex.mapapi.LocationManagerProxy;
import com.mobclick.android.MobclickAgent;

import java.io.IOException;
import java.util.List;

public class TaxiListActivity extends ListActivity implements View.OnClickListener,
        LocationListener {
    /**
     * Update thresholds handed to startListening each time a new listener is created.
     */
    private static final long mLocationUpdateMinTime = 1000;
    private static final float mLocationUpdateMinDistance = 10.0f;

    private LocationManagerProxy locationManager = null;
    private LocationListenerProxy mLocationListener = null;
    private Geocoder mGeocoder;
    private Thread mAddressThread;
    /**
     * Set when a run ends without an address; doLocationEnd then shows the failure text in place
     * of addressName.
     */
    private boolean isLocationFailed = false;
    /**
     * Set only by the watchdog. Once it is true, late fixes, geocoder results and geocoder errors
     * are ignored so they cannot overwrite the failure.
     */
    private boolean isTimeout = false;
    /**
     * Marks that the current run is over. The watchdog stops waiting when it is true, and the
     * address text opens the city picker only then.
     */
    private boolean isLocationEnd = false;
    /**
     * Whether the company panel is expanded; only pressDetailButton flips it.
     */
    private boolean isListVisible = false;
    /**
     * Starting coordinates, replaced by each fix that onLocationChanged accepts.
     */
    private double mLat = 39.982402;
    private double mLon = 116.305304;
    private TextView mAddressText;
    private TextView mPhoneNumText;
    private ListView mCityList;
    private String addressName;
    private String cityName;
    private RelativeLayout mListBackGround;
    private Button mRefreshButton;
    private Button mCallButton;

    private int mListHeight = 0;
    /**
     * Companies for the current city, written by the geocoding thread and changeCity and read by
     * the UPDATE_UI branch; reset to null at the start of each run.
     */
    private List<TaxiCompany> companies;
    private Thread mLocationThread;

    /**
     * Created on the main thread, so these branches run on the UI thread even when background
     * threads post to it. UPDATE_UI updates the views, ERROR reports a network failure, and
     * GEOCODER_RESULT finishes locating.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case Constants.UPDATE_UI:
                mAddressText.setText(addressName);
                updateAdapterDataSet(companies);
                mRefreshButton.setVisibility(View.VISIBLE);
                break;
            case Constants.HIDE_CITY_LIST:
                mCityList.setVisibility(View.GONE);
                break;
            case Constants.ERROR:
                Toast.makeText(getApplicationContext(), getString(R.string.check_network),
                        Toast.LENGTH_SHORT).show();
                // A geocoder I/O error also ends the run, so the refresh button comes back and the
                // address text opens the picker again.
                doLocationEnd();
                break;
            // Sent by the geocoding thread, so doLocationEnd and the UPDATE_UI view update it posts
            // run on the UI thread.
            case Constants.GEOCODER_RESULT:
                doLocationEnd();
                break;
            default:
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.onError(this);

        final TaxiFinderApplication app = (TaxiFinderApplication) getApplication();
        setContentView(R.layout.taxi_list);

        mCityList = (ListView) findViewById(R.id.city_list);
        // The picker is filled once, from the database, when the screen is created.
        TaxiCityAdapter cityAdapter = new TaxiCityAdapter(this, app.getCityList());
        mCityList.setAdapter(cityAdapter);
        mCityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // Picking a city replaces the located result with that city's companies and closes the
            // picker.
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String city = (String) parent.getAdapter().getItem(position);
                changeCity(city);
                parent.setVisibility(ListView.GONE);
            }
        });
        // Both map services use the API key from resources; pressRefreshButton rebuilds them the
        // same way.
        mGeocoder = new Geocoder(this, getResources().getString(R.string.maps_api_key));
        locationManager = new LocationManagerProxy(this, getResources().getString(R.string.maps_api_key));

        mAddressText = (TextView) findViewById(R.id.address_text);
        mAddressText.setText(getString(R.string.locating));
        mAddressText.setOnClickListener(this);

        mCallButton = (Button) findViewById(R.id.call_button);
        mCallButton.setOnClickListener(this);

        mPhoneNumText = (TextView) findViewById(R.id.phone_num);
        mPhoneNumText.setText(R.string.no_num);

        mListBackGround = (RelativeLayout) findViewById(R.id.list_background);

        mRefreshButton = (Button) findViewById(R.id.refresh);
        mRefreshButton.setOnClickListener(this);

        Button aboutButton = (Button) findViewById(R.id.about_button);
        aboutButton.setOnClickListener(this);

        Button phoneNumButton = (Button) findViewById(R.id.phone_num_button);
        phoneNumButton.setBackgroundResource(R.drawable.listup);
        phoneNumButton.setOnClickListener(this);
        // The phone-number panel starts collapsed, with its button pinned to the parent bottom.
        // pressDetailButton flips this rule.
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) phoneNumButton
                .getLayoutParams();
        param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        param.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
        phoneNumButton.setLayoutParams(param);

        // This must come before enableMyLocation, because handleStartLocationUIEvent casts and
        // updates this adapter. companies is still null here, so the list starts empty.
        TaxiAdapter adapter = new TaxiAdapter(this, companies);
        getListView().setAdapter(adapter);
        isListVisible = false;
        enableMyLocation();

    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        TaxiAdapter adapter = (TaxiAdapter) l.getAdapter();
        List<TaxiCompany> list = adapter.getContent();

        for (int i = 0; i < adapter.getCount(); i++) {
            TaxiCompany company = list.get(i);
            if (i == position) {
                company.setSelected(true);
            } else {
                company.setSelected(false);
            }
        }

        String telephone = adapter.getItem(position).getTelephone();
        mPhoneNumText.setText(telephone);
        adapter.setContent(list);
        adapter.notifyDataSetChanged();
    }

    /**
     * Back first closes an open city picker; only when the picker is hidden does the screen close.
     */
    public void onBackPressed() {
        if (mCityList.getVisibility() == ListView.VISIBLE) {
            mCityList.setVisibility(ListView.GONE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Starts a locating run and returns what startListening reported. It returns true without
     * listening again when a listener already exists. Each call starts a new watchdog thread.
     */
    public boolean enableMyLocation() {
        boolean listening = true;
        handleStartLocationUIEvent();
        mAddressThread = null;
        // A listener is created only when none exists; disableMyLocation clears the field, so the
        // next run gets a fresh one.
        if (mLocationListener == null) {
            mLocationListener = new LocationListenerProxy(locationManager);
            listening = mLocationListener.startListening(this, mLocationUpdateMinTime,
                    mLocationUpdateMinDistance);
        }
        // Give up locating after about 20 seconds without a result
        mLocationThread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // Checks the end flag once a second, so the watchdog notices a finished run
                    // within a second and waits at most TIMEOUT seconds in all.
                    for (int i = 0; i < Constants.TIMEOUT; i++) {
                        if(!isLocationEnd){
                            Thread.sleep(1000);
                        } else {
                            break;
                        }
                    }
                    // isTimeout is set before doLocationEnd so any later fix or geocoder result is
                    // dropped, and isLocationFailed makes doLocationEnd show the failure text.
                    if (!isLocationEnd) {
                        disableMyLocation();
                        isTimeout = true;
                        isLocationFailed = true;
                        doLocationEnd();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        });
        mLocationThread.start();

        return listening;
    }

    /**
     * Stops and drops the listener. With no listener it only clears the field, so the several
     * callers can each call it.
     */
    public void disableMyLocation() {
        if (mLocationListener != null) {
            mLocationListener.stopListening();
        }
        mLocationListener = null;
    }

    /**
     * Runs the blocking geocoder lookup on a worker thread. It asks for up to three addresses,
     * uses only the first, and reports back to the UI thread only through handler messages.
     */
    public void getAddress(final double lat, final double lon) {
        mAddressThread = new Thread(new Runnable() {

            public void run() {
                try {
                    List<Address> addresses = mGeocoder.getFromLocation(lat, lon, 3);
                    // Set as soon as the geocoder answers, so the watchdog cannot time out while
                    // the company lookup below runs.
                    isLocationEnd = true;
                    if(!isTimeout) {
                        if (addresses != null && !addresses.isEmpty()) {
                            isLocationFailed = false;
                            Address address = addresses.get(0);
                            // For example, admin area A, locality B, sub-locality C and feature F
                            // join as ABCF followed by the nearby text. Only the feature name is
                            // not null-checked, so a missing one is joined as the text null.
                            addressName = (address.getAdminArea() == null ? "" : address.getAdminArea())
                                    + (address.getLocality() == null ? "" : address.getLocality())
                                    + (address.getSubLocality() == null ? "" : address.getSubLocality())
                                    + address.getFeatureName() + getString(R.string.nearby);

                            // Missing admin area, locality or sub-locality parts are left out of the
                            // address.
                            // When there is no locality, the admin area is used as the city.
                            cityName = address.getLocality() == null ? address.getAdminArea() : address.getLocality();
                            // Drop the trailing suffix character of the city name; an address with
                            // no city name finds no companies.
                            if (cityName != null && cityName.length() > 0) {
                                cityName = cityName.substring(0, cityName.length() - 1);
                            }

                            // The trimmed name is the lookup key; for example, a five-character
                            // name keeps its first four. It must be assigned before GEOCODER_RESULT
                            // is posted, because the UPDATE_UI update reads it.
                            companies = DBUtil.findByCityName(TaxiListActivity.this, cityName);
                            ((TaxiFinderApplication) getApplication())
                                    .setTaxiCompanyList(companies);
                            handler.sendMessage(Message.obtain(handler, Constants.GEOCODER_RESULT));

                        } else {
                            // No address found: the run ends with the failure text and an empty
                            // list.
                            isLocationFailed = true;
                            handler.sendMessage(Message.obtain(handler, Constants.GEOCODER_RESULT));
                        }
                    }
                    
                } catch (IOException e) {
                    // After a timeout the error is dropped, because the watchdog has already ended
                    // the run with the failure text.
                    if (!isTimeout) {
                        isLocationEnd = true;
                        isLocationFailed = true;
                        handler.sendMessage(Message.obtain(handler, Constants.ERROR));
                    }
                }
            }
        });
        mAddressThread.start();
    }

    /**
     * Looks up the picked name exactly as shown, without the suffix trimming used for geocoded
     * names, and shows the city name in place of the address.
     */
    private void changeCity(String cityName) {
        mAddressText.setText(cityName);
        companies = DBUtil.findByCityName(this, cityName);
        updateAdapterDataSet(companies);
    }

    /**
     * Stops location updates when the screen leaves the foreground. If no fix had arrived and
     * geocoding had not begun, the watchdog then ends the run by timeout.
     */
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        disableMyLocation();

    }

    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        showProgress();
    }

    protected void onStop() {
        super.onStop();
        disableMyLocation();
    }

    private void dismissProgress() {
    }

    private void showProgress() {
    }

    /**
     * Called from the UI thread and from the timeout thread. Views are updated only through
     * message UPDATE_UI.
     */
    private void doLocationEnd() {
        if (isLocationFailed) {
            addressName = getString(R.string.location_fail);
        }
        // The listener is often already gone here; disableMyLocation accepts that.
        disableMyLocation();
        handler.sendMessage(Message.obtain(handler, Constants.UPDATE_UI));
        isLocationEnd = true;
    }

    /**
     * Selects the first company so its row is highlighted and its number is ready to dial. A null
     * or empty list shows the no-number text. The selection and number come from the companies
     * field, which every caller passes as the argument.
     */
    private void updateAdapterDataSet(List<TaxiCompany> list) {
        if (companies != null && companies.size() > 0) {
            companies.get(0).setSelected(true);
        }
        TaxiAdapter adapter = (TaxiAdapter) getListView().getAdapter();
        adapter.setContent(companies);
        adapter.notifyDataSetChanged();
        if (list != null && list.size() > 0) {
            mPhoneNumText.setText(companies.get(0).getTelephone());
        } else {
            mPhoneNumText.setText(getString(R.string.no_num));
        }

    }

    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.refresh:
            pressRefreshButton();
            break;
        case R.id.address_text:
            if (isLocationEnd) {
                selectCity();
            }
            break;
        case R.id.call_button:
            pressCallButton();
            break;
        case R.id.about_button:
            AboutActivity.launch(this);
            break;
        case R.id.phone_num_button:
            pressDetailButton();
            break;
        default:
            break;
        }

    }

    /**
     * Only the first fix of a run is used: the listener stops at once and the position goes to
     * getAddress. Fixes after a timeout are ignored, and a null fix ends the run as failed.
     */
    public void onLocationChanged(Location location) {
        if (!isTimeout) {
            if (location != null) {
                mLat = location.getLatitude();
                mLon = location.getLongitude();
                disableMyLocation();
                getAddress(mLat, mLon);
            } else {
                isLocationEnd = true;
                isLocationFailed = true;
                disableMyLocation();
                doLocationEnd();
            }
        }       
    }

    /**
     * The remaining listener callbacks do nothing.
     */
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    public void onProviderEnabled(String provider) {
    }

    public void onProviderDisabled(String provider) {
    }

    /**
     * Shows companies with the selected one's name and number in yellow and the others in white at
     * alpha 204 of 255, about 80 percent.
     */
    public class TaxiAdapter extends BaseAdapter {
        private Context mContext;
        private List<TaxiCompany> companies;

        public TaxiAdapter(Context context, List<TaxiCompany> companies) {
            mContext = context;
            this.companies = companies;
        }

        public List<TaxiCompany> getContent() {
            return companies;
        }

        /**
         * Stores the caller's list reference, so selection flags set on that list show at the next
         * redraw.
         */
        public void setContent(List<TaxiCompany> content) {
            this.companies = content;
        }

        /**
         * A null list counts as empty, which is the case while locating.
         */
        public int getCount() {
            return companies == null ? 0 : companies.size();
        }

        public TaxiCompany getItem(int position) {
            return companies == null ? null : companies.get(position);
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            TaxiCompany item = getItem(position);
            View resultView = convertView;
            // Reuses a recycled row when one is given and inflates only new rows.
            if (resultView == null) {
                LayoutInflater li = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                resultView = li.inflate(R.layout.taxi_item, null);
            }

            TextView text = (TextView) resultView.findViewById(R.id.company_name);
            text.setText(item.getName());
            if (item.isSelected()) {
                text.setTextColor(Color.YELLOW);
            } else {
                text.setTextColor(Color.argb(204, 255, 255, 255));
            }
            text = (TextView) resultView.findViewById(R.id.telephone);
            text.setText(item.getTelephone());
            if (item.isSelected()) {
                text.setTextColor(Color.YELLOW);
            } else {
                text.setTextColor(Color.argb(204, 255, 255, 255));
            }
            return resultView;
        }
    }

    /**
     * Shows the city names as text rows; the picker's click handler reads the name back through
     * getItem.
     */
    public class TaxiCityAdapter extends BaseAdapter {
        private Context mContext;
        private String[] mContent;

        public TaxiCityAdapter(Context context, String[] list) {
            mContext = context;
            mContent = list;
        }

        public int getCount() {
            return mContent != null ? mContent.length : 0;
        }

        public String getItem(int position) {
            return mContent != null ? mContent[position] : null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            String city = getItem(position);
            View resultView = convertView;
            if (resultView == null) {
                LayoutInflater li = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                resultView = li.inflate(R.layout.city_list_item, null);
            }
            TextView text = (TextView) resultView.findViewById(R.id.city_name);
            text.setText(city);
            return resultView;
        }
    }

    /**
     * Logs the event and shows the picker; back or a pick hides it again.
     */
    private void selectCity() {
        MobclickAgent.onEvent(this, "select_city_click");
        mCityList.setVisibility(ListView.VISIBLE);
    }

    /**
     * Clears the previous result and hides refresh until this run ends. Message UPDATE_UI shows
     * it again.
     */
    private void handleStartLocationUIEvent() {
        // All three flags must be cleared before the watchdog starts, or it would see the last
        // run's end and quit at once.
        isLocationFailed = false;
        isTimeout = false;
        isLocationEnd = false;
        companies = null;
        TaxiAdapter adapter = (TaxiAdapter) getListView().getAdapter();
        adapter.setContent(companies);
        adapter.notifyDataSetChanged();
        addressName = getString(R.string.locating);
        mAddressText.setText(addressName);
        mPhoneNumText.setText(getString(R.string.no_num));
        mRefreshButton.setVisibility(View.GONE);
    }

    /**
     * Dials whatever the panel shows. The no-number placeholder is compared as text and skipped,
     * so no call starts before a company has been found.
     */
    private void pressCallButton() {
        MobclickAgent.onEvent(this, "call_button_click");
        String num = mPhoneNumText.getText().toString();
        if (!num.equals(getString(R.string.no_num))) {
            // ACTION_CALL dials at once and needs the call-phone permission; without it
            // startActivity throws.
            Intent i = new Intent(Intent.ACTION_CALL, Uri.parse("tel://" + num));
            startActivity(i);
        }
    }

    /**
     * Toggles the company panel with a 1.5-second slide. Collapsing moves the panel down by its
     * height minus the button's and pins the button to the bottom only when the animation ends.
     * Expanding pins the button to the top at once and slides the panel up from that offset.
     */
    private void pressDetailButton() {
        MobclickAgent.onEvent(this, "detail_button_click");
        final Button phoneNumButton = (Button) findViewById(R.id.phone_num_button);
        if (isListVisible) {
            // For example, a 600-pixel panel with a 60-pixel button slides 540 pixels down.
            TranslateAnimation a = new TranslateAnimation(0, 0, 0, mListBackGround.getHeight() - phoneNumButton.getHeight());
            a.setDuration(1500);
            a.setAnimationListener(new Animation.AnimationListener() {
                
                @Override
                public void onAnimationStart(Animation animation) {
                    
                }
                
                @Override
                public void onAnimationRepeat(Animation animation) {
                    
                }
                
                @Override
                public void onAnimationEnd(Animation animation) {
                    RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) phoneNumButton
                            .getLayoutParams();
                    param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                    param.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                    phoneNumButton.setLayoutParams(param);
                    
                }
            });
            mListBackGround.startAnimation(a);
            phoneNumButton.setBackgroundResource(R.drawable.listup);
            isListVisible = false;
        } else {
            TranslateAnimation a = new TranslateAnimation(0 ,0 , mListBackGround.getHeight() - phoneNumButton.getHeight(), 0);
            a.setDuration(1500);
            mListBackGround.startAnimation(a);
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) phoneNumButton
                    .getLayoutParams();
            param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            param.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            phoneNumButton.setLayoutParams(param);
            phoneNumButton.setBackgroundResource(R.drawable.listdown);
            isListVisible = true;
        }
    }

    /**
     * Rebuilds the geocoder and location manager, then starts a run the same way onCreate does.
     * The refresh button is hidden during a run and shown again only by UPDATE_UI, so a new run
     * starts only after the last one has ended.
     */
    private void pressRefreshButton() {
        MobclickAgent.onEvent(this, "refresh_button_click");
        mGeocoder = new Geocoder(this, getResources().getString(R.string.maps_api_key));
        locationManager = new LocationManagerProxy(this, getResources().getString(R.string.maps_api_key));
        enableMyLocation();
    }
}
