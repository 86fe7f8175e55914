/*
 * Lets the user pick a city and returns it to the calling screen as a City extra under
 * "ACTION_RET_DATA_KEY" with result code 1. Setup loads city names from a string-array resource,
 * cuts each name to a one-letter pinyin key, and shows them in a list with letter headers and a
 * side index bar; the search box narrows the shown rows by substring. At the same time, location
 * updates start, each fix becomes a reverse-geocode request, and the resolved name is stored in
 * BaseApplication.currentCity for the title and location row. Tapping a list row or one of nine
 * fixed city buttons returns that city; onDestroy releases the geocoder, location client and
 * overlay.
 */
package com.solderio.parent.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.solderio.common.application.BaseApplication;
import com.solderio.common.override.view.SideBar;
import com.solderio.common.override.widget.LocationLoadingDialog;
import com.solderio.common.task.CommonTask;
import com.solderio.common.util.PingYinUtil;
import com.solderio.parent.R;
import com.solderio.parent.model.City;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述： 选择城市
 */
public class CityActivity  extends BasePatentActivity implements TextWatcher, View.OnClickListener,AdapterView.OnItemClickListener, BDLocationListener,OnGetGeoCoderResultListener {

    /**
     * Cancelled and cleared in finish() whenever it is non-null.
     */
    private CommonTask commonTask;

    private ListView listView;

    /**
     * Built over currentList itself, so the visible rows change by clearing and refilling
     * currentList and then calling notifyDataSetChanged.
     */
    private SelectCityAdapter adapter;

    /**
     * Shown during the first automatic location attempt and dismissed when a reverse-geocode
     * result arrives.
     */
    LocationLoadingDialog dialog;

    private LocationClient mLocClient;
    private TextView cityTxt;
    private Button locationBtn;
    private TextView titleTxt;

    /**
     * Created in location() and set back to null in onDestroy; onReceiveLocation treats a null
     * geocoder as a failed fix.
     */
    private GeoCoder search = null; // 搜索模块


    /**
     * The window manager and the letter overlay are kept as fields so onDestroy can remove the
     * overlay, which was added straight to the window rather than to the layout.
     */
    private WindowManager mWindowManager;
    private TextView mDialogText;
    SideBar indexBar;
    /**
     * Full city list as loaded, the source that every filter pass reads from.
     */
    List<City> dataList = new ArrayList<>();
    /**
     * Rows currently shown; it is the same list object the adapter holds.
     */
    List<City> currentList = new ArrayList<>();

    EditText searchCityTxt;

    /**
     * The layout is set and initView runs before super.onCreate, so location start-up and list
     * loading happen before the base class sets BaseApplication.role.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.atv_city);
        initView();
        super.onCreate(savedInstanceState);
    }

    private void initView() {
        titleTxt = (TextView) findViewById(R.id.title_text);
        // The title uses whatever city an earlier lookup stored; it is rewritten when a new
        // reverse-geocode result arrives.
        if(TextUtils.isEmpty(BaseApplication.currentCity)){
            titleTxt.setText("当前城市");
        }else {
            titleTxt.setText("当前城市-"+BaseApplication.currentCity);
        }

        cityTxt = (TextView) findViewById(R.id.city);
        locationBtn = (Button) findViewById(R.id.btn_location);
        listView = (ListView) findViewById(R.id.list_city);
        adapter = new SelectCityAdapter(context,currentList);
        listView.setAdapter(adapter);
        searchCityTxt = (EditText) findViewById(R.id.search_city);

        searchCityTxt.addTextChangedListener(this);

        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        mDialogText = (TextView) LayoutInflater.from(this).inflate(R.layout.list_position, null);
        mDialogText.setVisibility(View.INVISIBLE);
        // The overlay is neither focusable nor touchable, so the floating letter never takes input
        // away from the list; it starts invisible and is handed to the side bar below.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        mWindowManager.addView(mDialogText, lp);
        indexBar = (SideBar) findViewById(R.id.sideBar);
        indexBar.setTextColor(Color.parseColor("#f9a120"));
        indexBar.setItemCount(30);
        indexBar.setListView(listView);
        indexBar.setTextView(mDialogText);
        listView.setOnItemClickListener(this);

        locationBtn.setOnClickListener(this);
        findViewById(R.id.title_left).setOnClickListener(this);

        findViewById(R.id.btn_1).setOnClickListener(this);
        findViewById(R.id.btn_2).setOnClickListener(this);
        findViewById(R.id.btn_3).setOnClickListener(this);
        findViewById(R.id.btn_4).setOnClickListener(this);
        findViewById(R.id.btn_5).setOnClickListener(this);
        findViewById(R.id.btn_6).setOnClickListener(this);
        findViewById(R.id.btn_7).setOnClickListener(this);
        findViewById(R.id.btn_8).setOnClickListener(this);
        findViewById(R.id.btn_9).setOnClickListener(this);

        // The dialog is shown and location updates are started first; handleCity then fills the
        // list right away, while the location answer arrives later through onReceiveLocation and
        // onGetReverseGeoCodeResult.
        dialog = new LocationLoadingDialog(context,"正在自动定位城市");
        dialog.show();
        location();
        handleCity();
    }

    /**
     * 模拟测试数据
     */
    private void testData() {
        City c1 = new City();
        c1.id=1;
        c1.name="北京";

        City c2 = new City();
        c2.id=2;
        c2.name="上海";

        City c3 = new City();
        c3.id=3;
        c3.name="深圳";

        City c4 = new City();
        c4.id=4;
        c4.name="广州";

        City c5 = new City();
        c5.id=5;
        c5.name="成都";

        City c6 = new City();
        c6.id=6;
        c6.name="鞍山";

        City c7 = new City();
        c7.id=7;
        c7.name="安庆";

        City c8 = new City();
        c8.id=8;
        c8.name="安阳";

        City c9 = new City();
        c9.id=9;
        c9.name="安康";

        List<City> cityList = new ArrayList<>();
        cityList.add(c6);
        cityList.add(c7);
        cityList.add(c8);
        cityList.add(c9);

        cityList.add(c5);
        cityList.add(c1);
        cityList.add(c3);
        cityList.add(c2);
        cityList.add(c4);

        handleList(cityList);
    }

    /**
     * Ids are the array indexes starting at 0, and names keep the resource order. No sorting
     * happens here or in handleList, so letter headers group correctly only if the resource array
     * is already ordered by initial.
     */
    private void handleCity(){
        List<City> cityList = new ArrayList<>();
        String[] city_name_list = getResources().getStringArray(R.array.city_description_list);
        for(int i=0;i<city_name_list.length;i++){
            City c = new City();
            c.id = i;
            c.name = city_name_list[i];
            cityList.add(c);
        }

        handleList(cityList);
    }

    /**
     * 处理数据
     */
    private void handleList(List<City> list){
        List<City> cityList = new ArrayList<>();
        for(City city :list){
            if(TextUtils.isEmpty(city.pingyin)){
                city.pingyin = PingYinUtil.converterToFirstSpell(city.name);
            }
            // The empty check keeps substring(0,1) from throwing when the conversion yields
            // nothing; such cities get "" as their key.
            city.pingyin = TextUtils.isEmpty(city.pingyin)?"":city.pingyin.substring(0,1);
            cityList.add(city);
        }
        // Both lists are refilled from the same objects, which drops any active filter until the
        // search text changes again.
        dataList.clear();
        currentList.clear();
        currentList.addAll(cityList);
        dataList.addAll(cityList);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void refresh(String... params) {

    }

    /**
     * Location uses GPS with bd09ll coordinates and a 1000 ms scan span, so fixes keep arriving
     * until the client is stopped in onDestroy, and each one triggers a new reverse-geocode
     * request.
     */
    private void location(){
        // 定位初始化
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(this);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setScanSpan(1000);
        mLocClient.setLocOption(option);
        mLocClient.start();

        // 初始化搜索模块，注册事件监听
        search = GeoCoder.newInstance();
        search.setOnGetGeoCodeResultListener(this);
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        if(dialog!=null && dialog.isShowing()){
            dialog.dismiss();
        }
        closeLoadingDialog();
        // A null result or any error code only shows a failure message and leaves
        // BaseApplication.currentCity unchanged.
        if (result == null || (result.error != SearchResult.ERRORNO.NO_ERROR)) {
            show("自动定位失败!");
            return;
        }
        ReverseGeoCodeResult.AddressComponent ac = result.getAddressDetail();
        if(ac==null){
            show("自动定位失败!");
        }else {
            // The value is stored even when it is empty, so a lookup without a city name clears
            // the previously known city and brings back the relocate button.
            BaseApplication.currentCity = ac.city;
            if(!TextUtils.isEmpty(BaseApplication.currentCity)){
                cityTxt.setText(BaseApplication.currentCity);
                cityTxt.setVisibility(View.VISIBLE);
                locationBtn.setVisibility(View.GONE);
            }else {
                locationBtn.setVisibility(View.VISIBLE);
                cityTxt.setVisibility(View.GONE);
                show("自动定位失败!");
            }
            if(TextUtils.isEmpty(BaseApplication.currentCity)){
                titleTxt.setText("当前城市");
            }else {
                titleTxt.setText("当前城市-"+BaseApplication.currentCity);
            }
            Log.i(TAG, "current-city: " + BaseApplication.currentCity);
        }
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        if (location == null){
            locationBtn.setVisibility(View.VISIBLE);
            cityTxt.setVisibility(View.GONE);
            return;
        }
        if(search==null){
            locationBtn.setVisibility(View.VISIBLE);
            cityTxt.setVisibility(View.GONE);
            return;
        }
        LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());

        ReverseGeoCodeOption reverseGeoCodeOption = new ReverseGeoCodeOption();
        reverseGeoCodeOption.location(ll);
        search.reverseGeoCode(reverseGeoCodeOption);
    }



    @Override
    public void finish() {
        if (commonTask != null) {
            commonTask.cancel(true);
            commonTask = null;
        }
        super.finish();
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.title_left) {
            finish();
        } else if (vId == R.id.btn_location) {
            // This loading dialog is closed by closeLoadingDialog in onGetReverseGeoCodeResult.
            showLoadingDialog("正在重新自动定位城市", false);
            // If the client is already running, only a new fix is requested; otherwise it is
            // started first, because requestLocation is issued against a started client.
            if (mLocClient != null && mLocClient.isStarted()) {
                log.debug(TAG, "location服务已开始!");
                mLocClient.requestLocation();

            } else {
                log.debug(TAG, "开启location服务!");
                mLocClient.start();
                mLocClient.requestLocation();
            }
        } else if (vId == R.id.btn_1) {
            // All nine buttons return id 1 and leave pingyin unset, so the caller can tell them
            // apart only by name.
            City city = new City();
            city.id = 1;
            city.name = "北京";

            Intent data = new Intent();
            data.putExtra("ACTION_RET_DATA_KEY", city);
            // Result code 1 and the key "ACTION_RET_DATA_KEY" are what the caller reads; the list
            // tap in onItemClick uses the same pair.
            setResult(1, data);
            finish();

        } else if (vId == R.id.btn_2) {
            City city = new City();
            city.id = 1;
            city.name = "上海";

            Intent data = new Intent();
            data.putExtra("ACTION_RET_DATA_KEY", city);
            setResult(1, data);
            finish();

        } else if (vId == R.id.btn_3) {
            City city = new City();
            city.id = 1;
            city.name = "广州";

            Intent data = new Intent();
            data.putExtra("ACTION_RET_DATA_KEY", city);
            setResult(1, data);
            finish();

        } else if (vId == R.id.btn_4) {
            City city = new City();
            city.id = 1;
            city.name = "深圳";

            Intent data = new Intent();
            data.putExtra("ACTION_RET_DATA_KEY", city);
            setResult(1, data);
            finish();

        } else if (vId == R.id.btn_5) {
            City city = new City();
            city.id = 1;
            city.name = "天津";

            Intent data = new Intent();
            data.putExtra("ACTION_RET_DATA_KEY", city);
            setResult(1, data);
            finish();

        } else if (vId == R.id.btn_6) {
            City city = new City();
            city.id = 1;
            city.name = "成都";

            Intent data = new Intent();
            data.putExtra("ACTION_RET_DATA_KEY", city);
            setResult(1, data);
            finish();

        } else if (vId == R.id.btn_7) {
            City city = new City();
            city.id = 1;
            city.name = "武汉";

            Intent data = new Intent();
            data.putExtra("ACTION_RET_DATA_KEY", city);
            setResult(1, data);
            finish();

        } else if (vId == R.id.btn_8) {
            City city = new City();
            city.id = 1;
            city.name = "南京";

            Intent data = new Intent();
            data.putExtra("ACTION_RET_DATA_KEY", city);
            setResult(1, data);
            finish();

        } else if (vId == R.id.btn_9) {
            City city = new City();
            city.id = 1;
            city.name = "重庆";

            Intent data = new Intent();
            data.putExtra("ACTION_RET_DATA_KEY", city);
            setResult(1, data);
            finish();

        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String words = searchCityTxt.getText().toString();
        filterWords(words);
    }

    /**
     * Keeps the cities from dataList whose name contains the typed text anywhere, matching exactly
     * and case-sensitively. Empty text matches every city because indexOf("") returns 0, so
     * clearing the box brings back the full list.
     */
    private void filterWords(String words) {
        List<City> list = new ArrayList<>();
        for(City city : dataList){
            if (city.name.indexOf(words) != -1 ){
                list.add(city);
            }
        }
        currentList.clear();
        currentList.addAll(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        City city = (City) parent.getItemAtPosition(position);
        Intent data = new Intent();
        data.putExtra("ACTION_RET_DATA_KEY", city);
        setResult(1, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        if (search != null) {
            search.destroy();
            search = null;
        }
        if (mLocClient != null) {
            mLocClient.unRegisterLocationListener(this);
            mLocClient.stop();
        }
        if(mWindowManager!=null && mDialogText!=null){
            mWindowManager.removeViewImmediate(mDialogText);
        }
        super.onDestroy();
    }

    /**
     * Caches a row's views in its tag so recycled rows skip findViewById.
     */
    private static class ViewHolder{
        View itemLine;
        TextView textTxt;
        TextView tvCatalog;//目录
    }

    /**
     * Holds the activity's currentList by reference rather than a copy. As a SectionIndexer it
     * supports only the letter-to-position lookup used for index jumps.
     */
    public static class SelectCityAdapter extends BaseAdapter implements SectionIndexer{
        List<City> list = new ArrayList<>();
        private Context context;
        public SelectCityAdapter(Context context, List<City> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            // A null list yields no rows, and getItem then returns an empty City.
            return list==null?0:list.size();
        }

        @Override
        public City getItem(int position) {
            return list==null?new City():list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * A row shows its letter header when it is the first row or when its key differs from the
         * row above; otherwise it hides the header and shows a divider. For example, keys "b",
         * "b", "c" give header b, divider, header c.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if(convertView==null){
                convertView = LayoutInflater.from(context).inflate(R.layout.item_city_list,parent,false);
                viewHolder = new ViewHolder();
                viewHolder.textTxt = (TextView) convertView.findViewById(R.id.item_text);
                viewHolder.tvCatalog = (TextView) convertView.findViewById(R.id.contactitem_catalog);
                viewHolder.itemLine = convertView.findViewById(R.id.item_line);
                convertView.setTag(viewHolder);
            }else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The header background is reset on every bind because recycled rows can come from any
            // position.
            viewHolder.tvCatalog.setBackgroundColor(Color.parseColor("#e6e6e6"));
            City city = getItem(position);
            String pingyin = city.getPingyin();
            String p = pingyin.substring(0, 1);
            if (position == 0) {
                viewHolder.tvCatalog.setVisibility(View.VISIBLE);
                viewHolder.tvCatalog.setText(p);
                viewHolder.itemLine.setVisibility(View.GONE);
            } else {
                City c = getItem(position-1);
                if (pingyin.equals(c.getPingyin())) {
                    viewHolder.tvCatalog.setVisibility(View.GONE);
                    viewHolder.itemLine.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.tvCatalog.setVisibility(View.VISIBLE);
                    viewHolder.tvCatalog.setText(p);
                    viewHolder.itemLine.setVisibility(View.GONE);
                }
            }
            viewHolder.textTxt.setText(city.name);
            return convertView;
        }

        @Override
        public int getPositionForSection(int section) {
            for (int i = 0; i < list.size(); i++) {
                City c = list.get(i);
                char firstChar = c.pingyin.toUpperCase().charAt(0);
                if (firstChar == section) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public int getSectionForPosition(int position) {
            return 0;
        }

        @Override
        public Object[] getSections() {
            return null;
        }
    }
}
