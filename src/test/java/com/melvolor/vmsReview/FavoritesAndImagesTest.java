/*
 * Covers the search box filter in demo mode, a camera row's thumbnail and its removal on log-out,
 * and adding a camera to the favourites through the Add picker and then tapping it there.
 */
package com.melvolor.vmsReview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.melvolor.vmsReview.DataObject.MobileCameraInfo;
import com.melvolor.vmsReview.helpers.ImageHelpers.ImageLoaderHelper;

import org.junit.Test;

import java.util.Arrays;

/** The search box filter, camera thumbnails, log-out and the favourites. */
public class FavoritesAndImagesTest extends AppTestBase {

    private static View row(ListFragment list, String name) {
        // Child index is the adapter position minus the first visible position; a missing or
        // scrolled-out name gives an index with no child, so getChildAt returns null and waitFor
        // can poll for it.
        return list.getListView().getChildAt(names(list).indexOf(name) - list.getListView().getFirstVisiblePosition());
    }

    @Test
    public void searchBoxNarrowsTheListBySubstringIgnoringCase() throws Exception {
        start(searchServer(), true);
        waitFor(() -> shownList() != null && names(shownList()).size() == 30);
        // The match is a case-insensitive substring: "ERA 2" keeps Camera 2 and Camera 20 to 29,
        // but not Camera 12.
        controller.get().getSearchTextControl().setText("ERA 2");
        assertEquals(Arrays.asList("Camera 2", "Camera 20", "Camera 21", "Camera 22", "Camera 23", "Camera 24",
                "Camera 25", "Camera 26", "Camera 27", "Camera 28", "Camera 29"), names(shownList()));
        assertEquals("filter Cameras", controller.get().getSearchTextControl().getHint().toString());
    }

    @Test
    public void cameraRowGetsItsThumbnailAndLogOutEmptiesTheCache() throws Exception {
        ImageLoaderHelper.getInstance().clearCache(); // images that earlier tests loaded
        start(searchServer(), false);
        // Index 0 of getCompoundDrawables is the left drawable, where bindRow puts the loaded
        // image.
        waitFor(() -> shownList() != null && row(shownList(), "Lobby Entrance") != null
                && ((TextView) row(shownList(), "Lobby Entrance")).getCompoundDrawables()[0] != null);
        MobileCameraInfo camera = (MobileCameraInfo) shownList().getListAdapter().getItem(names(shownList()).indexOf("Lobby Entrance"));
        assertNotNull(ImageLoaderHelper.getInstance().getImage(camera));

        shadowOf(controller.get()).clickMenuItem(MainActivity.MENU_LOG_OUT);
        // A surviving cached bitmap would be returned here; a missing id yields null and is queued
        // again.
        assertNull(ImageLoaderHelper.getInstance().getImage(camera));
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void cameraPickedInTheAddPickerShowsInFavoritesAndItsTapReachesTheActivity() throws Exception {
        MainActivity activity = start(searchServer(), false);
        waitFor(() -> shownList() != null);
        ((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTabByTag("Favorites");
        // The hint "filter Favorites" is taken as the sign that the Favorites list is in place.
        waitFor(() -> shownList() != null && "filter Favorites".equals(activity.getSearchTextControl().getHint().toString()));
        ListFragment favorites = shownList();

        shadowOf(activity).clickMenuItem(MainActivity.MENU_ADD);
        // The picker is expected in the tabhost container, not in the tab's list container.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(android.R.id.tabhost) != null);
        ListFragment picker = (ListFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.tabhost);
        assertEquals(View.VISIBLE, picker.getView().findViewById(R.id.tvAddFavoritesMessage).getVisibility());
        waitFor(() -> row(picker, "parking Gate") != null);
        row(picker, "parking Gate").performClick();

        waitFor(() -> activity.getSupportFragmentManager().getBackStackEntryCount() == 0);
        assertTrue(names(favorites).contains("parking Gate"));
        waitFor(() -> row(favorites, "parking Gate") != null);
        row(favorites, "parking Gate").performClick();
        // The tap goes through FavoriteCamerasArrayAdapter to MainActivity.onListItemSelected,
        // which sets a camera's name as the title.
        assertEquals("parking Gate", activity.getTitle().toString());

        // A picker closed with back leaves the search box filtering the favourites again.
        shadowOf(activity).clickMenuItem(MainActivity.MENU_ADD);
        waitFor(() -> activity.getSupportFragmentManager().getBackStackEntryCount() == 1);
        // This goes through BaseActivity.onBackPressed, so the ignore flag must be off at this
        // point.
        activity.onBackPressed();
        waitFor(() -> activity.getSupportFragmentManager().getBackStackEntryCount() == 0);
        activity.getSearchTextControl().setText("lobby");
        // Only parking Gate is a favourite, so "lobby" emptying the list shows the filter applies
        // to the favourites again.
        assertTrue(names(shownList()).isEmpty());
    }
}
