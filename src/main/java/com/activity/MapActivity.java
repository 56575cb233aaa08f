/*
 * Runs a map in one of two modes chosen by the intent's code: view only (1) or pick (any other
 * code). In pick mode the marker field is the chosen spot: show(), the first location fix or a map
 * tap sets it, and the confirm button reads it to resolve TelroRaMap.promise. finish() is
 * overridden, so every exit resolves code 0 unless confirm has already resolved and cleared the
 * promise. The location client is made only when a fix is needed and is released in onDestroy.
 */
package com.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.mellelia.ue.R;
import com.telrora.TelroRaMap;

/**
 * 地图: code 1 shows the given place (title, subtitle); code 2 starts at the device's position and 3 at the given
 * one, and the place the user taps and confirms resolves TelroRaMap.promise ({code: 1, lat, lon, address}); leaving
 * without one resolves it with {code: 0}.
 */
public class MapActivity extends AppCompatActivity implements AMap.OnMapClickListener, AMapLocationListener {

    private AMap aMap;
    private Marker marker;
    private EditText etAddress;
    private AMapLocationClient locationClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        aMap = ((MapView) findViewById(R.id.map)).getMap();
        etAddress = (EditText) findViewById(R.id.et_map_address);
        // A missing code means 1, the view-only mode.
        int code = getIntent().getIntExtra("code", 1);
        TextView tvTitle = (TextView) findViewById(R.id.tv_nav_title);
        LatLng place = null;
        try {
            // A null extra throws NullPointerException and "" or "null" throws
            // NumberFormatException; both are RuntimeExceptions, so place stays null. For example
            // "31.23" and "121.47" give LatLng(31.23, 121.47).
            place = new LatLng(Double.parseDouble(getIntent().getStringExtra("Latitude")),
                    Double.parseDouble(getIntent().getStringExtra("Longitude")));
        } catch (RuntimeException e) {
            // no place given ("" or "null")
        }
        // View mode sets no map click listener, so the marker never moves.
        if (code == 1) {
            tvTitle.setText("位置");
            etAddress.setVisibility(View.GONE);
            findViewById(R.id.btn_confirm).setVisibility(View.GONE);
            // Without a place the map keeps its default view and shows no marker.
            if (place != null) show(place, getIntent().getStringExtra("title"), getIntent().getStringExtra("subtitle"));
            return;
        }
        tvTitle.setText("选择位置");
        aMap.setOnMapClickListener(this);
        // Code 3 without a readable place falls back to the device's position, as code 2 does.
        if (code == 3 && place != null) {
            show(place, null, null);
        } else {
            locationClient = new AMapLocationClient(this);
            locationClient.setLocationListener(this);
            locationClient.startLocation();
        }
    }

    private void show(LatLng place, String title, String subtitle) {
        // Centres the place at zoom level 15.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(place, 15));
        // Null title and snippet give a marker with no info text.
        marker = aMap.addMarker(new MarkerOptions().position(place).title(title).snippet(subtitle));
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        // Stops after the first callback, so only one fix is used.
        locationClient.stopLocation();
        // If the user tapped before the fix came, the marker exists and the fix moves neither the
        // camera nor the marker.
        if (marker == null) show(new LatLng(location.getLatitude(), location.getLongitude()), null, null);
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // The first tap makes the marker and later taps move it, so there is at most one.
        if (marker == null) marker = aMap.addMarker(new MarkerOptions().position(latLng));
        else marker.setPosition(latLng);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_nav_back:
                // Goes through the overridden finish, which resolves code 0.
                finish();
                break;
            case R.id.btn_confirm:
                // Without a marker there is nothing to send, so the screen stays open.
                if (marker == null) {
                    Toast.makeText(this, "请在地图上选择位置", Toast.LENGTH_SHORT).show();
                    break;
                }
                WritableMap params = Arguments.createMap();
                params.putInt("code", 1);
                // String.valueOf of the double, e.g. 31.23 becomes "31.23".
                params.putString("lat", String.valueOf(marker.getPosition().latitude));
                params.putString("lon", String.valueOf(marker.getPosition().longitude));
                // The address is the typed text and may be empty.
                params.putString("address", etAddress.getText().toString());
                if (TelroRaMap.promise != null) TelroRaMap.promise.resolve(params);
                // Cleared before finish so finish's own code-0 resolve is skipped.
                TelroRaMap.promise = null;
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Leaving without a confirmed place resolves {code: 0}.
     */
    @Override
    public void finish() {
        WritableMap params = Arguments.createMap();
        params.putInt("code", 0);
        // This null check keeps finish from resolving again after a confirm.
        if (TelroRaMap.promise != null) TelroRaMap.promise.resolve(params);
        TelroRaMap.promise = null;
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The client is null when a place was shown without locating.
        if (locationClient != null) locationClient.onDestroy();
    }
}
