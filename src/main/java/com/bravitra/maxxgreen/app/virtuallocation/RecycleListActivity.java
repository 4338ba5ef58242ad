/*
 * Shows either the saved favorites or the location history as a list and returns a picked place to
 * the caller. onCreate reads the type extra (0 favorites, 1 history), loads the matching rows from
 * PlaceDatabase, colors the toolbar and fills a PlaceListAdapter. In normal mode a tap returns the
 * place as the result. A long press or the select item enters select mode, where taps toggle check
 * marks and the delete item asks for confirmation before running DeleteItemsTask. Back and the
 * home arrow first leave select mode, and only finish the activity from normal mode.
 */
package com.bravitra.maxxgreen.app.virtuallocation;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.bravitra.maxxgreen.app.virtuallocation.adapter.PlaceActionListener;
import com.bravitra.maxxgreen.app.virtuallocation.adapter.PlaceListAdapter;
import com.bravitra.maxxgreen.app.virtuallocation.model.Place;
import com.bravitra.maxxgreen.app.virtuallocation.db.PlaceDatabase;

import java.util.ArrayList;

public class RecycleListActivity extends AppCompatActivity implements PlaceActionListener {

    private RecyclerView recyclerView;
    private AdView adView;
    private TextView emptyView;

    /**
     * Set to the activity itself; DeleteConfirmListener passes it to DeleteItemsTask for the
     * progress dialog and its message string.
     */
    Context context;
    private Toolbar toolbar;
    /**
     * True in multi-select mode; it decides what a tap does and which menu items are shown.
     */
    private boolean selectMode = false;
    /**
     * Result code sent back to the caller: 0 for favorites and 1 for history, and it keeps its
     * default of 0 for an unknown type.
     */
    private int resultCode;

    PlaceDatabase dbHelper;
    PlaceListAdapter adapter;
    /**
     * 0 for favorites, 1 for history; DeleteItemsTask reads it to choose which table to delete
     * from and reload.
     */
    int listType;

    /**
     * Colors the toolbar, and on Lollipop and later the status bar as well; the status bar color
     * only takes effect when the system-bar background flag is set.
     */
    @SuppressLint("NewApi")
    private void applyThemeColor(int colorResId) {

        toolbar.setBackgroundColor(ContextCompat.getColor(this, colorResId));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(
                    ContextCompat.getColor(this, colorResId));
        }
    }

    /**
     * Shows either the empty text or the list, never both at once.
     */
    final void showEmptyState(boolean showEmpty) {

        if(showEmpty) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
        else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    /**
     * The result carries no place, but its code still tells the caller which list was open.
     */
    private void finishWithResult() {
        Intent returnIntent = new Intent();
        setResult(resultCode, returnIntent);
        finish();
    }

    @Override
    public void onPlaceClick(Place place, int position) {
        // In normal mode the tapped place goes back in the "response" extra and the activity
        // closes; in select mode the tap only flips that place's check mark.
        if(!selectMode) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("response", place);
            setResult(resultCode, returnIntent);
            finish();
        }
        else {
            place.checked = !place.checked;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPlaceLongClick(Place place, int position) {
        // A long press in normal mode enters select mode with the pressed place already checked;
        // in select mode it does nothing.
        if(!selectMode) {
            setSelectMode(true);
            place.checked = true;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Invalidating the menu makes onPrepareOptionsMenu swap the select and delete items. Check
     * marks are not cleared here: callers that leave select mode clear them, or DeleteItemsTask
     * replaces the whole list.
     */
    public void setSelectMode(boolean value) {
        selectMode = value;
        adapter.setSelectionMode(selectMode);
        adapter.notifyDataSetChanged();
        invalidateOptionsMenu();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recycle_list);

        context = this;

        // Setup RecyclerView
        recyclerView = (RecyclerView) findViewById(R.id.list);

        // use a linear layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // DB Helper
        dbHelper = new PlaceDatabase(this);

        // Setup toolbar
        setupToolbar();

        // Get list type
        Intent intent = getIntent();
        listType = intent.getIntExtra("type", 0);

        // Stays null for an unknown type, which leads to the empty view being shown below.
        ArrayList<Place> places = null;
        boolean enableNameEdit = false;

        // 0: favorites, 1: history
        switch(listType) {
            case 0:
                places = (ArrayList<Place>)dbHelper.getFavorites();
                applyThemeColor(R.color.list_favorite_actionbar);
                getSupportActionBar().setTitle(R.string.action_favorite);
                resultCode = 0;
                // Only the favorites list allows the place name to be edited.
                enableNameEdit = true;
                break;
            case 1:
                places = (ArrayList<Place>)dbHelper.getHistory();
                applyThemeColor(R.color.list_history_actionbar);
                getSupportActionBar().setTitle(R.string.action_history);
                resultCode = 1;
                break;
            default:
                break;
        }

        // Specify an adapter
        adapter = new PlaceListAdapter(this, places, enableNameEdit);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);

        getSupportActionBar().setDisplayShowTitleEnabled(true);

        // Get empty text
        emptyView = (TextView) findViewById(R.id.emptyText);

        // This has to come after emptyView is found, because showEmptyState changes both views.
        if(places != null && places.size() > 0)
            showEmptyState(false);
        else
            showEmptyState(true);

        // Load Ad
        adView = AdBannerHelper.loadBannerAd(this, (RelativeLayout)findViewById(R.id.admobView));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_list, menu);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // In select mode, back clears every check mark and stays on the list; otherwise it
                // finishes with no place. The key counts as handled in both cases.
                if(selectMode) {
                    setSelectMode(false);

                    for(int i=0; i<adapter.getItemCount(); i++) {
                        Place place = adapter.getPlace(i);
                        place.checked = false;
                    }
                    adapter.notifyDataSetChanged();
                }
                else {
                    finishWithResult();
                }
                break;
            default:
                ret = super.onKeyDown(keyCode, event);
                break;
        }

        return ret;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean ret = true;
        switch (item.getItemId()) {
            case R.id.action_delete:
                // Only the yes button starts the deletion; no simply closes the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.menu_delete)
                        .setMessage(R.string.popup_delete_desc)
                        .setPositiveButton(R.string.popup_btn_yes, new DeleteConfirmListener(this))
                        .setNegativeButton(R.string.popup_btn_no, null);
                AlertDialog dialog = builder.create();
                dialog.show();
                break;
            case R.id.action_select:
                setSelectMode(true);
                break;
            case android.R.id.home:
                // Behaves like the back key, except that the superclass also receives the item and
                // its return value is used.
                if(selectMode) {
                    setSelectMode(false);

                    for(int i=0; i<adapter.getItemCount(); i++) {
                        Place place = adapter.getPlace(i);
                        place.checked = false;
                    }
                    adapter.notifyDataSetChanged();
                }
                else {
                    finishWithResult();
                }
                ret = super.onOptionsItemSelected(item);
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }

        return ret;
    }

    @Override
    protected void onDestroy() {
        // The banner created in onCreate is released along with the activity; onPause and onResume
        // forward to it in the same way.
        adView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        adView.pause();
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        MenuItem selectItem = menu.findItem(R.id.action_select);
        MenuItem deleteItem = menu.findItem(R.id.action_delete);
        // Exactly one of the two items is visible: select in normal mode, delete in select mode.
        selectItem.setVisible(!selectMode);
        deleteItem.setVisible(selectMode);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        adView.resume();
        super.onResume();
    }
}
