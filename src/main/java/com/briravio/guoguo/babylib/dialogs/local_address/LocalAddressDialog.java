/*
 * Shows a three-wheel picker of province, city and district as a bottom-anchored dialog and
 * reports the chosen names to an OnAddressSelectedListener. onCreate sets the layout, binds the
 * wheels, reads province.json from assets into nested name lists, and then fills the wheels from
 * the top down. Each wheel change updates its index field. A province or city change rebuilds the
 * adapters of the wheels below it, so onClick can read names through the three index fields. The
 * name lists are built once per onCreate and are only read after that.
 */
package com.briravio.guoguo.babylib.dialogs.local_address;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.briravio.guoguo.babylib.widgets.wheel.WheelView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import res.Ids;
import res.Layouts;

import utils.AssetUtil;
import util.EditTextUtil;

import wheeladapter.WheelTextAdapter;

import wheellistener.WheelChangeListener;
import wheellistener.WheelScrollListener;

/**
 * 编辑地址
 */
public class LocalAddressDialog extends AlertDialog implements View.OnClickListener {
    /**
     * initViews casts this to Activity, so the dialog must be created with an Activity context.
     */
    private Context context;
    private WheelView provinceWheel;
    private WheelView cityWheel;
    private WheelView districtWheel;
    private WheelScrollListener scrollListener;
    private WheelChangeListener changeListener;

    private ArrayList<Province> provinces;
    /**
     * cityNames.get(p) holds the city names of provinces.get(p), and districtNames.get(p).get(c)
     * holds the districts of that city in the same order, so one pair of indexes addresses all
     * three lists.
     */
    private ArrayList<ArrayList<String>> cityNames;
    private ArrayList<ArrayList<ArrayList<String>>> districtNames;
    private int provinceIndex;
    private int cityIndex;
    private int districtIndex;
    /**
     * Called only when the confirm button is pressed.
     */
    private OnAddressSelectedListener listener;


    protected LocalAddressDialog(Context context, OnAddressSelectedListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
    }


    /**
     * Builds the parallel name lists from the parsed provinces, keeping the order of the JSON so
     * list positions match wheel rows.
     */
    private void loadAreaData() {
        AssetUtil locationUtil=new AssetUtil();
        String detail=locationUtil.readAsset(context,"province.json");
        provinces = parseProvinces(detail);
        cityNames = new ArrayList<>();
        districtNames = new ArrayList<>();

        for (int i = 0; i < provinces.size(); i++) {
            ArrayList<String> currentCities = new ArrayList<>();
            ArrayList<ArrayList<String>> currentDistricts = new ArrayList<>();
            for (int j = 0; j < provinces.get(i).getCities().size(); j++) {
                currentCities.add(provinces.get(i).getCities().get(j).getName());
                ArrayList<String> currentDistrict = new ArrayList<>();
                if (provinces.get(i).getCities().get(j).getAreas() != null && provinces.get(i).getCities().get(j).getAreas().size() != 0) {

                    currentDistrict.addAll(provinces.get(i).getCities().get(j).getAreas());
                }else{
                    // A city whose areas are null or empty gets the one-item list [""], so the
                    // district wheel still has a row and onClick's lookup at index 0 yields an
                    // empty string.
                    currentDistrict.add("");
                }
                currentDistricts.add(currentDistrict);
            }
            cityNames.add(currentCities);
            districtNames.add(currentDistricts);
        }
    }

    private void initViews(){
        findViewById(Ids.btnConfirm).setOnClickListener(this);
        findViewById(Ids.btnCancel).setOnClickListener(this);

        provinceWheel = (WheelView) findViewById(Ids.wheelProvince);
        cityWheel = (WheelView) findViewById(Ids.wheelCity);
        districtWheel = (WheelView) findViewById(Ids.wheelDistrict);

        // Each wheel gets a third of the screen height, for example 640 px on a display 1920 px
        // tall.
        DisplayMetrics metrics = EditTextUtil.getDisplayMetrics((Activity) context);
        provinceWheel.setHeight(metrics.heightPixels / 3);
        cityWheel.setHeight(metrics.heightPixels / 3);
        districtWheel.setHeight(metrics.heightPixels / 3);

        bindWheelListeners();
    }

    private void bindWheelListeners() {
        // Each index follows its wheel, and a new province or city refills the wheels below it.
        changeListener = new WheelChangeListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (wheel == provinceWheel) {
                    provinceIndex = newValue;
                    updateCities();
                } else if (wheel == cityWheel) {
                    cityIndex = newValue;
                    updateDistricts();
                } else {
                    districtIndex = newValue;
                }
            }
        };
        scrollListener = new WheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
            }
        };
        provinceWheel.addChangingListener(changeListener);
        cityWheel.addChangingListener(changeListener);
        districtWheel.addChangingListener(changeListener);

        provinceWheel.addScrollingListener(scrollListener);
        cityWheel.addScrollingListener(scrollListener);
        districtWheel.addScrollingListener(scrollListener);
    }


    /**
     * Rebuilds the city wheel for provinceIndex and resets cityIndex to 0 to match the wheel's
     * first row, then chains to updateDistricts. The order matters: updateDistricts reads
     * cityIndex, which must already point into the new province's city list.
     */
    private void updateCities() {
        WheelTextAdapter cityAdapter = new StringWheelAdapter(context, cityNames.get(provinceIndex));
        cityAdapter.setItemResource(Layouts.itemWheelText);
        cityWheel.setViewAdapter(cityAdapter);
        cityIndex = 0;

        cityWheel.setCyclic(false);
        cityWheel.setCurrentItem(0);

        updateDistricts();
    }

    private void updateDistricts() {
        WheelTextAdapter districtAdapter = new StringWheelAdapter(context, districtNames.get(provinceIndex).get(cityIndex));
        districtAdapter.setItemResource(Layouts.itemWheelText);
        districtWheel.setViewAdapter(districtAdapter);
        districtWheel.setCyclic(false);
        districtWheel.setCurrentItem(0);
    }

    /**
     * Fills the province wheel and starts the cascade at index 0. It must run after loadAreaData,
     * because through updateCities it reads the name lists.
     */
    private void updateProvinces(){
        WheelTextAdapter provinceAdapter = new ProvinceWheelAdapter(context, provinces);
        provinceAdapter.setItemResource(Layouts.itemWheelText);
        provinceWheel.setViewAdapter(provinceAdapter);
        provinceWheel.setCyclic(false);
        provinceWheel.setCurrentItem(0);
        provinceIndex = 0;
        updateCities();
    }

    /**
     * Maps each element of a JSON array to a Province with Gson. Any exception is printed and
     * caught, and the provinces added before it are returned. Malformed text gives an empty list.
     * A non-object element makes optJSONObject return null, so o.toString() throws and parsing
     * stops at that element.
     */
    public ArrayList<Province> parseProvinces(String json) {
        ArrayList<Province> results = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            Gson gson = new Gson();
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.optJSONObject(i);
                Province p = gson.fromJson(o.toString(), Province.class);
                results.add(p);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return results;
    }




    @Override
    public void onClick(View view) {
        // Both buttons dismiss the dialog; only confirm reads the current indexes and calls the
        // listener. A null name, such as from a Province without "a", is passed on as an empty
        // string.
        if (view.getId() == Ids.btnConfirm) {
            String province = provinces.get(provinceIndex).getName();
            String city = cityNames.get(provinceIndex).get(cityIndex);
            // districtIndex follows the district wheel through changeListener.
            String district = districtNames.get(provinceIndex).get(cityIndex).get(districtIndex);

            if (province == null){
                province = "";
            }

            if (city == null){
                city = "";
            }

            if (district == null){
                district = "";
            }

            listener.onAddressSelected(province, city, district);
        }
        dismiss();
    }





    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // The window sits at the bottom, full width less 20 px of padding on each side, and as
        // tall as its content.
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        window.getDecorView().setPadding(20, 0, 20, 0);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(Layouts.dialogLocalAddress);

        // initViews must follow setContentView so the wheel ids resolve, and updateProvinces must
        // follow loadAreaData because it indexes into the loaded lists.
        initViews();
        loadAreaData();

        updateProvinces();
    }

    private class StringWheelAdapter extends WheelTextAdapter {

        private List<String> items;

        public StringWheelAdapter(Context context, List<String> items) {

            super(context);

            this.items = items;

        }



        @Override

        public int getItemsCount() {

            // A null list counts as empty, and getItemText returns "" for any index outside
            // 0..count-1 instead of throwing.
            return items == null ? 0 : items.size();

        }



        @Override

        public CharSequence getItemText(int index) {

            int count = getItemsCount();

            if (index >= 0 && index < count) {

                return items.get(index);

            }

            return "";

        }

    }

    private class ProvinceWheelAdapter extends WheelTextAdapter {

        private List<Province> items;

        public ProvinceWheelAdapter(Context context, List<Province> items) {

            super(context);

            this.items = items;

        }



        @Override

        public int getItemsCount() {

            return items == null ? 0 : items.size();

        }



        @Override

        public CharSequence getItemText(int index) {

            int count = getItemsCount();

            if (index >= 0 && index < count) {

                // Each Province is shown by its name; as in the string adapter, an out-of-range
                // index gives "".
                return items.get(index).getName();

            }

            return "";

        }

    }


    /**
     * Receives the three chosen names, each replaced by "" if null, when confirm is pressed.
     */
    public static interface OnAddressSelectedListener {
        void onAddressSelected(String province, String city, String district);
    }

}
