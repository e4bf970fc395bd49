/*
 * Hosts the two-tab list screen, where tabs carry no content and each tab change swaps a list
 * fragment into one container after clearing the back stack. Outside demo mode the tabs go up only
 * when the capabilities request answers, whether it succeeds or fails. Until then tabHost stays
 * null. A tap on a group pushes a nested list, and a tap on a camera retitles the activity. The
 * options menu publishes Add and log-out events.
 */
package com.melvolor.vmsReview;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TabHost;

import com.melvolor.vmsReview.DataObject.MobileBaseInfo;
import com.melvolor.vmsReview.DataObject.MobileCameraGroupInfo;
import com.melvolor.vmsReview.Interfaces.OnListItemSelectedListener;
import com.melvolor.vmsReview.communication.ServiceResponse;
import com.melvolor.vmsReview.fragments.deviceFragments.CameraListFragment;
import com.melvolor.vmsReview.fragments.deviceFragments.FavouriteListFragment;
import com.melvolor.vmsReview.managers.CapabilitiesService;
import com.melvolor.vmsReview.services.EventService;

/** The start: tabs Cameras and Favorites, each showing its list in one container. */
public class MainActivity extends BaseActivity implements OnListItemSelectedListener {

    public static final int MENU_ADD = 1;
    public static final int MENU_LOG_OUT = 2;

    /**
     * Null until setUpTabs runs, which onPrepareOptionsMenu checks before reading the current tab.
     */
    private TabHost tabHost = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Demo mode sends no capabilities request, so the tabs go up at once.
        if (((NextivaApplication) getApplication()).isDemoMode()) {
            setUpTabs();
            return;
        }
        // The lists read the server's capabilities when they are created.
        CapabilitiesService.getInstance().loadCapabilities(new ServiceResponse<Boolean>() {
            @Override
            public void OnResult(Boolean result) {
                setUpTabs();
            }

            @Override
            public void OnError(Exception e) {
                // A failed load still shows the tabs, and CapabilitiesService then leaves
                // server-side search off.
                e.printStackTrace();
                setUpTabs();
            }
        });
    }

    private void setUpTabs() {
        if (isFinishing()) {
            return; // left before the capabilities came
        }
        tabHost = findViewById(android.R.id.tabhost);
        tabHost.setup();
        // Each tab gets an empty placeholder view; the visible list is the fragment in
        // R.id.list_container.
        TabHost.TabContentFactory noContent = tag -> new View(this);
        tabHost.addTab(tabHost.newTabSpec("Cameras").setIndicator("Cameras").setContent(noContent));
        tabHost.addTab(tabHost.newTabSpec("Favorites").setIndicator("Favorites").setContent(noContent));
        // A recreated activity keeps the lists that it gets back, on their tab.
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.list_container);
        if (shown instanceof FavouriteListFragment) {
            // Set before the change listener is attached, so this switch does not call showTab and
            // replace the restored fragment.
            tabHost.setCurrentTabByTag("Favorites");
        }
        tabHost.setOnTabChangedListener(this::showTab);
        if (shown == null) {
            // Only a fresh start fills the container; a restored fragment is kept.
            showTab("Cameras");
        }
    }

    private void showTab(String tag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Opened groups and the favourites picker belong to the tab that is left.
        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fragmentManager.beginTransaction()
                .replace(R.id.list_container, tag.equals("Favorites") ? new FavouriteListFragment() : new CameraListFragment())
                .commit();
        // Re-runs onPrepareOptionsMenu so that Add shows only on the Favorites tab.
        invalidateOptionsMenu();
    }

    @Override
    public void onListItemSelected(Object item, int position) {
        if (item instanceof MobileCameraGroupInfo) {
            // A group opens a nested CameraListFragment rooted at it on the back stack, so back
            // returns to the parent list; showTab discards these when the tab changes.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.list_container, new CameraListFragment((MobileCameraGroupInfo) item))
                    .addToBackStack(null)
                    .commit();
        } else {
            // The live video player is outside this app; the selected camera is named in the title.
            setTitle(((MobileBaseInfo) item).get_Name());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_ADD, Menu.NONE, "Add").setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(Menu.NONE, MENU_LOG_OUT, Menu.NONE, "Log out");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Hidden while tabHost is null and on the Cameras tab; for example, tag "Cameras" gives
        // false.
        menu.findItem(MENU_ADD).setVisible(tabHost != null && "Favorites".equals(tabHost.getCurrentTabTag()));
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_ADD) {
            EventService.getInstance().publish("AddNewCameraToFavoritesPushed", null);
            return true;
        }
        if (item.getItemId() == MENU_LOG_OUT) {
            // Subscribers run synchronously here, before finish() starts closing the activity.
            EventService.getInstance().publish("LoggedOut", null);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
