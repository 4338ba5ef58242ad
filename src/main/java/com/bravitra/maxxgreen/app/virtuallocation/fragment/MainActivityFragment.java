/*
 * Runs the map screen where the user picks places and switches a single mock location or a moving
 * route on and off. Attaching to MainActivity starts MapInitTask, which waits for the child map
 * fragment and then triggers onMapReady. onMapReady creates the MapLocationManager that nearly
 * every later handler dereferences. Map taps, marker clicks and the bottom and top toolbar buttons
 * go through updateMode and the apply methods, which start VLService with an action string and
 * update the activity's toolbar and labels. checkMockLocation gates both apply methods, and all
 * dialogs share one tracked field so that only one stays open.
 */
package com.bravitra.maxxgreen.app.virtuallocation.fragment;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.bravitra.maxxgreen.app.virtuallocation.MainActivity;
import com.bravitra.maxxgreen.app.virtuallocation.R;
import com.bravitra.maxxgreen.app.virtuallocation.map.MapLocationManager;
import com.bravitra.maxxgreen.app.virtuallocation.model.Place;
import com.bravitra.maxxgreen.app.virtuallocation.geo.CoordinateFormatter;
import com.bravitra.maxxgreen.app.virtuallocation.prefs.LocationPrefs;
import com.bravitra.maxxgreen.app.virtuallocation.search.GeoSearchTask;
import com.bravitra.maxxgreen.app.virtuallocation.service.VLService;
import com.bravitra.maxxgreen.app.virtuallocation.view.OnBottomClickListener;
import com.bravitra.maxxgreen.app.virtuallocation.view.OnTopClickListener;

import java.util.Locale;

public class MainActivityFragment extends Fragment implements View.OnClickListener, GoogleMap.OnCameraChangeListener, GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMapClickListener, GoogleMap.OnMapLongClickListener
        , GoogleMap.OnMarkerClickListener, OnMapReadyCallback, OnBottomClickListener, OnTopClickListener {

    /**
     * Set only in onAttach when the context is a MainActivity. Otherwise it stays null and
     * MapInitTask is never started.
     */
    MainActivity activity;

    // Google Map
    SupportMapFragment mapFragment;
    /**
     * Assigned in onMapReady. moveCamera, configureMap and saveZoom rely on it, and MapInitTask
     * sets it back to null when polling hits a NullPointerException.
     */
    GoogleMap googleMap;
    /**
     * Current camera zoom. Every camera change updates it, onMapReady restores it from
     * preferences, and saveZoom persists it on pause.
     */
    public float zoom;
    /**
     * Created in onMapReady. Most handlers dereference it without a null check; only
     * refreshOverlays guards against it being missing.
     */
    public MapLocationManager overlayManager;
    /**
     * Created in onCreate, so it exists before onResume reads the warning flag.
     */
    LocationPrefs locationSettings;

    /**
     * Holds the last value passed to setMoveMode.
     */
    public boolean moveMode = false;
    /**
     * GeoSearchTask reports its results through this handler, and ResultHandler then replaces
     * selectedPlace and updates the overlays.
     */
    private Handler handler = new ResultHandler(this);
    /**
     * The point being picked, from a long press or a search. ResultHandler replaces it with the
     * first geocoding result.
     */
    public Place selectedPlace;
    public int toolbarColor = R.color.default_toolbar_color;
    private View rootView;

    /**
     * The single dialog this fragment tracks. Code that opens a new dialog dismisses the old one
     * first, and the listener classes set this back to null after dismissing.
     */
    AlertDialog dialog;


    /**
     * Map loading starts here, before onCreate and onCreateView have run. MapInitTask therefore
     * polls until the layout's map fragment can be found.
     */
    @Override
    public void onAttach(Context context) {
        if(context instanceof MainActivity) {
            activity = (MainActivity) context;
            new MapInitTask(this).execute();
        }
        super.onAttach(context);
    }

    /**
     * Fragments need a public no-argument constructor so the system can recreate them.
     */
    public MainActivityFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        locationSettings = new LocationPrefs(getActivity());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching to the container; onMapReady makes it visible once the camera
        // has been placed.
        rootView = inflater.inflate(R.layout.fragment_main, container, false);
        return rootView;
    }

    /**
     * Always animates, so moveCamera raises any zoom below 15 to 15.
     */
    public void moveTo(LatLng point, float level) {
        moveCamera(point, level, true);

    }

    /**
     * Animated moves use a zoom of at least 15. For example, level 12 with animation becomes 15,
     * while level 12 without animation stays 12; 15 and above pass through unchanged. The chosen
     * value is also stored in zoom, and googleMap must already be set.
     */
    public void moveCamera(LatLng location, float level, boolean isAnimate) {
        if(level < 15.0f && isAnimate) {
            this.zoom = 15f;
        }else {
            this.zoom = level;
        }
        CameraPosition cameraPosition =  new CameraPosition.Builder().target(new LatLng(location.latitude, location.longitude)).zoom(zoom).build();

        if(isAnimate) {
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }else {
            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }

    /**
     * Places a temporary marker at the pressed point and then reverse-geocodes it. ResultHandler
     * later swaps in the named place but keeps these exact coordinates.
     */
    public void selectLocation(Double latitude, Double longitude) {
        // Resets the toolbar before the new selection appears.
        updateMode(0);

        selectedPlace = new Place();
        selectedPlace.lat = latitude;
        selectedPlace.lng = longitude;

        overlayManager.addLocation(selectedPlace, true, false);

        // The coordinates are passed as strings after the request code 201; address search passes
        // 200 with the address instead.
        new GeoSearchTask(getActivity(), handler).execute(String.valueOf(201), String.valueOf(latitude), String.valueOf(longitude));
    }


    /**
     * Clearing selectedPlace tells ResultHandler to use the search result's own coordinates rather
     * than those of an earlier tapped point.
     */
    public void searchAddress(String address, boolean localSearch) {
        selectedPlace = null;
        GeoSearchTask geoTask = new GeoSearchTask(getActivity(), handler);
        if(localSearch) {
            geoTask.setNaverMode(true);
        }
        geoTask.execute(String.valueOf(200), address);
    }

    /**
     * Only mode 2 does extra work, showing the selected location in the activity when one exists.
     * Every mode is then passed to setToolbarMode. Callers use 0 after most actions and 2 after a
     * marker click or a found place.
     */
    void updateMode(int mode) {
        switch (mode) {
            case 2:

                if(overlayManager.selectedLocation != null) {
                    activity.showLocation(overlayManager.selectedLocation);
                }
                break;
        }

        activity.setToolbarMode(mode);
    }

    /**
     * Same as applyMockLocation with its toast shown.
     */
    public void setMockLocation(boolean enable) {
        applyMockLocation(enable, true);
    }

    /**
     * Does nothing unless checkMockLocation passes, and that check shows its own dialog when it
     * fails. Enabling reads overlayManager.selectedLocation, so a location must already be
     * selected.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void applyMockLocation(boolean enable, boolean showPopup) {
        if(checkMockLocation()) {
            int message = enable ? R.string.set_location : R.string.release_location;
            if(enable) {
                String address = overlayManager.selectedLocation.address;
                String name = overlayManager.selectedLocation.place;

                // A non-empty custom name is shown instead of the geocoded address.
                if(name != null && name.length() > 0) {
                    address = name;
                }

                activity.locationText.setText(address);
                // A tap on the label recenters the map on the mock location through onClick.
                activity.locationText.setOnClickListener(this);
                activity.setMockEnabled(true);
            }else {
                activity.setMockEnabled(false);
            }

            if(showPopup)    {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }

            // The overlay manager toggles the mock only after the activity's label and indicator
            // are updated; the toolbar then returns to mode 0.
            overlayManager.toggleMock(enable);
            updateMode(0);
        }
    }

    /**
     * Does nothing until onMapReady has created overlayManager.
     */
    public void refreshOverlays() {
        if(overlayManager != null) {
            overlayManager.reload();
        }
    }

    /**
     * Switches the overlay manager to mode 1001 for route editing or back to 1000; btn_set checks
     * for 1000 to pick between single-location and route behavior. The title and the visible
     * button follow the mode, and the options menu is rebuilt.
     */
    public void setMoveMode(boolean enable) {
        moveMode = enable;

        if(moveMode) {
            overlayManager.reloadAll();
            overlayManager.setMode(1001);

            activity.setTitle(R.string.vm_popup_title);
            activity.buttons.confirmButton.setVisibility(View.VISIBLE);
            activity.buttons.startButton.setVisibility(View.GONE);

            // Entering route mode releases an active single mock location, running the permission
            // check through setMockLocation.
            if(overlayManager.mockLocation != null) {
                setMockLocation(false);
            }
        }else {
            overlayManager.setMode(1000);

            activity.setTitle(R.string.app_name);
            activity.buttons.confirmButton.setVisibility(View.GONE);
            activity.buttons.startButton.setVisibility(View.VISIBLE);
        }

        activity.invalidateOptionsMenu();
    }

    /**
     * Registered on the activity's location label in this class. Zoom is capped at 15 and the move
     * is animated, which raises anything lower to 15, so the result is always zoom 15.
     */
    @Override
    public void onClick(View view) {
        Place mock = overlayManager.mockLocation;
        if(mock != null) {
            if(zoom > 15f) {
                zoom = 15f;
            }

            moveTo(new LatLng(mock.lat, mock.lng), zoom);
        }
    }


    @Override
    public void onBottomClick(View view) {
        Log.e("####", "value : " + view.getId());
        switch (view.getId()) {
            case R.id.btn_set:
                // In mode 1000 the button toggles the single mock location: a selected location
                // with kind 1 is released, any other is applied.
                if(overlayManager.mode == 1000) {
                    if(overlayManager.selectedLocation.kind == 1) {
                        applyMockLocation(false, true);
                    }else {
                        applyMockLocation(true, true);
                    }
                }else {
                    // In route mode the stored move flag decides between stopping the route and
                    // starting it.
                    if(locationSettings.isMoveEnabled()) {
                        setMoveLocation(false);
                    }else {
                        // A route needs at least two points. With fewer, the toolbar is reset and
                        // the method returns early, skipping the updateMode at the end.
                        if(overlayManager.routes.size() < 2) {
                            updateMode(0);
                            Toast.makeText(getActivity(), R.string.vm_toast_under_point, Toast.LENGTH_SHORT).show();
                            return;
                        }else {
                            setMoveLocation(true);
                        }
                    }
                }
                break;
            case R.id.btn_add:
                // The first point is added with duration 0 without asking; later points prompt for
                // a duration.
                if(overlayManager.routes == null || overlayManager.routes.size() == 0) {
                    overlayManager.addRoutePoint(0);
                    Toast.makeText(getActivity(), R.string.vm_add_point, Toast.LENGTH_SHORT).show();
                }else if(overlayManager.routes.size() == 10) {
                    String errorString = String.format(getActivity().getResources().getString(R.string.vm_add_limit), 10);
                    Toast.makeText(getActivity(), errorString, Toast.LENGTH_SHORT).show();
                }else {
                    // Builds the duration dialog in code: a padded layout holding one numeric
                    // field that DurationClickListener reads when OK is pressed.
                    LinearLayout linearLayout = new LinearLayout(activity);
                    // 20dp converted to pixels for the current screen density.
                    int padding = (int) CoordinateFormatter.dpToPx(activity, 20f);
                    linearLayout.setPadding(padding, padding, padding, padding);

                    EditText editName = new EditText(activity);
                    editName.setLayoutParams(new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                            , ViewGroup.LayoutParams.WRAP_CONTENT));

                    linearLayout.addView(editName);
                    editName.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.vm_popup_duration_title)
                            .setMessage(R.string.vm_popup_duration_msg)
                            .setPositiveButton(R.string.string_ok, new DurationClickListener(this, editName))

                            .setView(linearLayout);


                    // Any tracked dialog is dismissed first so that only one stays open.
                    if(dialog != null) {
                        dialog.dismiss();
                    }

                    dialog = builder.create();
                    dialog.show();
                }
                break;
            case R.id.btn_favorite:
                // Favorite is stored as an int, with 1 meaning favorite, so the button flips it.
                if(overlayManager.selectedLocation.favorite == 1) {
                    overlayManager.toggleFavorite(false);
                }else {
                    overlayManager.toggleFavorite(true);
                }
                break;

        }

        // Every path except the early return above ends in mode 0, including ids no case handles.
        updateMode(0);
    }

    /**
     * Same as applyMoveLocation with its toast shown.
     */
    public void setMoveLocation(boolean enable) {
        applyMoveLocation(enable, true);
    }

    /**
     * Gated by checkMockLocation in the same way as applyMockLocation. Enabling saves the move
     * flag and starts VLService with the moving-location action. Disabling sends the release
     * action and refreshes the overlays.
     */
    public void applyMoveLocation(boolean enable, boolean showPopup) {
        if(checkMockLocation()) {
            int message = enable ? R.string.set_move_location : R.string.release_move_location;
            if(enable) {
                activity.setMoveEnabled(true);
                locationSettings.setMoveEnabled(true);

                Intent intent = new Intent(getActivity(), VLService.class);
                intent.setAction("com.bravitra.maxxgreen.app.virtuallocation.SET_MOVING_LOCATION");
                getActivity().startService(intent);
            }else {
                activity.setMoveEnabled(false);
                Intent intent = new Intent(getActivity(), VLService.class);
                intent.setAction("com.bravitra.maxxgreen.app.virtuallocation.RELESE_LOCATION");
                getActivity().startService(intent);

                overlayManager.refresh(false);
            }

            if(showPopup)    {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }


            updateMode(0);
        }
    }

    /**
     * Keeps zoom in step with user gestures, so saveZoom stores the zoom actually on screen.
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        this.zoom = cameraPosition.zoom;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        updateMode(2);
    }

    /**
     * Returning true consumes the click, so the map's default marker behavior of centering and
     * opening the info window does not run.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        if(overlayManager.findByMarker(marker, true) != null) {
            updateMode(2);
        }
        return true;
    }

    /**
     * The order matters: configureMap registers the listeners, setMoveMode needs overlayManager,
     * and the camera is restored last. The camera goes to the mock location if one exists,
     * otherwise to the last saved view. isAnimate is false, so a saved zoom below 15 is kept. The
     * root view becomes visible only at this point.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;

        configureMap();

        boolean moveEnabled = locationSettings.isMoveEnabled();
        overlayManager = new MapLocationManager(getActivity(), this.googleMap);

        setMoveMode(moveEnabled);

        activity.setMoveEnabled(moveEnabled);

        overlayManager.redraw();

        if(overlayManager.mockLocation != null) {
            String address = overlayManager.mockLocation.address;
            String name = overlayManager.mockLocation.place;

            if(name != null && name.length() > 0) {
                address = name;
            }

            activity.locationText.setText(address);
            activity.locationText.setOnClickListener(this);
            activity.setMockEnabled(true);

            zoom = (float) locationSettings.getLastViewZoom();
            moveCamera(new LatLng(overlayManager.mockLocation.lat, overlayManager.mockLocation.lng), zoom, false);
        }else {
            LatLng lastViewLocation = locationSettings.getLastViewLocation();
            zoom = (float) locationSettings.getLastViewZoom();

            moveCamera(new LatLng(lastViewLocation.latitude, lastViewLocation.longitude), zoom, false);
        }

        rootView.setVisibility(View.VISIBLE);
    }


    /**
     * The listeners are registered here, so map callbacks begin only after onMapReady calls this.
     */
    protected void configureMap() {
        googleMap.setMyLocationEnabled(false);
        googleMap.getUiSettings().setCompassEnabled(false);
        googleMap.getUiSettings().setRotateGesturesEnabled(false);
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        googleMap.setBuildingsEnabled(true);
        googleMap.getUiSettings().setZoomControlsEnabled(true);
        googleMap.setOnCameraChangeListener(this);
        googleMap.setOnMapLongClickListener(this);
        googleMap.setOnMapClickListener(this);
        googleMap.setOnMarkerClickListener(this);
        googleMap.setOnInfoWindowClickListener(this);

        // Resets the default locale to the language alone, dropping country and variant; for
        // example, en_US becomes en.
        String language = Locale.getDefault().getLanguage();
        Locale.setDefault(new Locale(language));
    }

    /**
     * Stores the camera target and zoom for the next onMapReady. It is skipped if the map never
     * became ready.
     */
    protected void saveZoom() {
        if(googleMap != null) {
            LocationPrefs prefs = new LocationPrefs(getActivity());
            prefs.saveLastViewLocation(googleMap.getCameraPosition().target);
            prefs.saveLastViewZoom(zoom);
        }
    }

    /**
     * On Android M and later it checks the mock-location app-op for this package; earlier versions
     * read the global allow-mock-location setting. Any exception counts as not granted. When the
     * permission is missing, it releases the location in VLService, clears both indicators and the
     * stored fake flag, shows a dialog leading to developer settings and returns false.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public boolean checkMockLocation() {
        boolean result = true;

        int messageId = R.string.mockgps_off_msg;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            messageId = R.string.mockgps_off_msg_high;
        }

        boolean isMockGranted;
        try {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                AppOpsManager opsManager = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
                // checkOp requires a package owned by the calling uid; a mismatch throws, and the
                // catch below treats that as not granted.
                int mode = opsManager.checkOp(AppOpsManager.OPSTR_MOCK_LOCATION, android.os.Process.myUid(), "com.bravitra.maxxgreen.app.virtuallocation");
                isMockGranted = mode == AppOpsManager.MODE_ALLOWED;
            }else {
                // The default of 0 makes a missing setting count as denied.
                isMockGranted = Settings.Secure.getInt(activity.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, 0) != 0;
            }

        }catch (Exception e) {
            isMockGranted = false;
        }

        if(!isMockGranted) {
            Intent intent = new Intent(activity, VLService.class);
            intent.setAction("com.bravitra.maxxgreen.app.virtuallocation.RELESE_LOCATION");
            activity.startService(intent);
            activity.setMockEnabled(false);
            activity.setMoveEnabled(false);

            // Clearing the stored flag keeps it from claiming an active location after the service
            // was told to release it.
            locationSettings.setFakeEnabled(false);

            AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                    .setTitle(R.string.mockgps_off)
                    .setMessage(messageId)
                    .setPositiveButton(R.string.string_ok, new DevSettingsClickListener(this));

            if(dialog != null) {
                dialog.dismiss();
            }

            dialog = builder.create();
            dialog.show();

            result = false;
        }

        return result;
    }

    /**
     * Picking a new point is blocked while a moving route is enabled in preferences.
     */
    @Override
    public void onMapLongClick(LatLng latLng) {
        if(!locationSettings.isMoveEnabled()) {
            selectLocation(latLng.latitude, latLng.longitude);
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // A plain tap on the map resets the toolbar to mode 0.
        updateMode(0);
    }

    @Override
    public void onPause() {
        // The camera target and zoom are saved every time the fragment pauses.
        saveZoom();
        super.onPause();
    }

    /**
     * Called from MapInitTask's background thread. It returns true even when findFragmentById
     * finds nothing, which is why MapInitTask tests mapFragment rather than this result.
     */
    final boolean findMapFragment() {
        boolean result = false;
        try {
            mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
            result = true;
        }catch (Exception e) {
            // map fragment not available yet
        }
        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Until the warning is agreed, each resume shows a warning that cannot be cancelled. After
        // agreement, each resume rechecks the permission, which catches a change made in settings
        // while the app was in the background.
        if(!locationSettings.isWarningAgreed()) {
            // Only a dialog that is still showing needs dismissing before it is replaced.
            if(dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            dialog = new AlertDialog.Builder(activity).setTitle(R.string.warning)
                    .setMessage(R.string.warning_body)
                    .setCancelable(false)
                    .setNegativeButton(R.string.disagree, new ExitClickListener(this))
                    .setPositiveButton(R.string.agree, new ConfirmClickListener(this))
                    .create();

            dialog.show();
        }else {
            if(!checkMockLocation()) {
                setMockLocation(false);
            }
        }
    }

    @Override
    public void onTopClick(View view) {
        // Only btn_change_name is handled. It opens a name dialog prefilled with the current
        // custom name, and PlaceNameClickListener saves the result.
        switch (view.getId()) {
            case R.id.btn_change_name:
                View messageView = getActivity().getLayoutInflater().inflate(R.layout.popup_place_name, null);
                EditText editName = (EditText) messageView.findViewById(R.id.input_placename);

                if(overlayManager.selectedLocation.place != null && overlayManager.selectedLocation.place.length() > 0) {
                    editName.setText(overlayManager.selectedLocation.place);
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.placeNameTitle)
                        .setPositiveButton(R.string.string_ok, new PlaceNameClickListener(this, editName))
                        .setNegativeButton(R.string.string_cancel, null)
                        .setView(messageView);

                if(dialog != null) {
                    dialog.dismiss();
                }

                dialog = builder.create();
                dialog.show();
                break;
            default:
                break;
        }
    }
}
