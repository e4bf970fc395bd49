/*
 * Checks the main activity's list navigation under Robolectric, using the setup and polling
 * helpers of AppTestBase. Each test starts on the Cameras tab against a search-capable server,
 * taps rows or presses back, and waits for the shown list to settle before asserting. The
 * assertions cover row names, the title, the list's footer count and the background drawable.
 */
package com.melvolor.vmsReview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.ListFragment;
import android.widget.ListView;
import android.widget.TabHost;

import com.melvolor.vmsReview.fragments.deviceFragments.DevicesListFramgnet;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The activity's frame: groups, back, camera selection, the close control, orientation. */
public class MainActivityTest extends AppTestBase {

    /**
     * Finds the row by its displayed name and clicks it, passing the row's position as both
     * position and id.
     */
    private static void tap(ListFragment list, String name) {
        ListView listView = list.getListView();
        int position = names(list).indexOf(name);
        listView.performItemClick(listView.getChildAt(position), position, position);
    }

    @Test
    public void groupTapOpensItsChildrenAndBackReturnsOnlyFromAGroup() throws Exception {
        ListFragment top = startOnCameras(searchServer());
        // At the top level back must be swallowed: the activity keeps running and the same
        // fragment instance stays shown.
        controller.get().onBackPressed();
        assertFalse(controller.get().isFinishing());
        assertSame(top, shownList());

        tap(top, "Building A");
        // Opening a group may complete later, so poll until a different list with rows is shown.
        waitFor(() -> shownList() != top && !names(shownList()).isEmpty());
        assertEquals(Arrays.asList("Floor 1", "back Door", "Front Door"), names(shownList()));

        // The first back returns to the very same top fragment, and a second back is swallowed
        // again, as at the start.
        controller.get().onBackPressed();
        waitFor(() -> shownList() == top);
        controller.get().onBackPressed();
        assertFalse(controller.get().isFinishing());
        assertSame(top, shownList());
    }

    @Test
    public void openGroupStaysWhenTheActivityIsRecreated() throws Exception {
        tap(startOnCameras(searchServer()), "Building A");
        waitFor(() -> names(shownList()).contains("Floor 1"));
        // Recreation rebuilds the activity, so wait until the tab host has a current tab and the
        // list has rows again before checking that the group is still open.
        controller.recreate();
        waitFor(() -> ((TabHost) controller.get().findViewById(android.R.id.tabhost)).getCurrentTabTag() != null
                && !names(shownList()).isEmpty());
        assertEquals(Arrays.asList("Floor 1", "back Door", "Front Door"), names(shownList()));
        // Back still leads to the parent level after recreation, so the parent link survived too.
        controller.get().onBackPressed();
        waitFor(() -> names(shownList()).contains("Building A"));
    }

    @Test
    public void cameraTapNamesTheCameraInTheTitle() throws Exception {
        tap(startOnCameras(searchServer()), "Lobby Entrance");
        assertEquals("Lobby Entrance", controller.get().getTitle().toString());
    }

    @Test
    public void closeControlClearsTheBoxAndRemovesTheServerSearchFooter() throws Exception {
        ListFragment list = startOnCameras(searchServer());
        // Typing a filter adds exactly one footer to the list.
        controller.get().getSearchTextControl().setText("fence");
        assertEquals(1, list.getListView().getFooterViewsCount());

        // The close control must both empty the search box and drop that footer again.
        controller.get().findViewById(R.id.search_close).performClick();
        assertEquals("", controller.get().getSearchTextControl().getText().toString());
        assertEquals(0, list.getListView().getFooterViewsCount());
    }

    @Test
    public void listBackgroundFollowsTheOrientation() throws Exception {
        ListFragment list = startOnCameras(searchServer());
        // In portrait the list view's background comes from viewbackground.
        assertEquals(R.drawable.viewbackground, shadowOf(((DevicesListFramgnet<?>) list).m_view.getBackground()).getCreatedFromResId());

        // Adding the landscape qualifier and delivering the change keeps the fragment instance,
        // which must swap its background to the landscape drawable itself.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        assertSame(list, shownList());
        assertEquals(R.drawable.viewbackground_land, shadowOf(((DevicesListFramgnet<?>) list).m_view.getBackground()).getCreatedFromResId());
    }
}
