/*
 * Shared base for the device list screens. It inflates the common list layout, picks the
 * background for the current orientation and pauses image loading while the list flings. It keeps
 * the loaded items in camerasList and filters them by the text in the activity's shared search
 * field, passing each match set to the subclass's populateCamerasList with filtered=true.
 * Subclasses subscribe to events through registerFunc, which records each pair so
 * unregisterNotifications can remove them all. The watcher must be built with initTextWatcher
 * before initFilter or setFilter attaches it.
 */
package com.melvolor.vmsReview.fragments.deviceFragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.melvolor.vmsReview.BaseActivity;
import com.melvolor.vmsReview.DataObject.MobileBaseInfo;
import com.melvolor.vmsReview.DataObject.MobileCameraInfo;
import com.melvolor.vmsReview.DataObject.MobileStillImageInfo;
import com.melvolor.vmsReview.R;
import com.melvolor.vmsReview.helpers.ImageHelpers.ImageLoaderHelper;
import com.melvolor.vmsReview.services.EventService;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public abstract class DevicesListFramgnet<G extends MobileBaseInfo> extends ListFragment {
    /**
     * Filled by registerFunc; a subclass must create the list before its first registerFunc call.
     */
    protected List<Pair<String, Function<Object, Void>>> registeredFunctions = null;
    /**
     * The unfiltered items. Filtering only reads it, and image events are ignored while it is
     * null.
     */
    public ArrayList<G> camerasList;
    protected EditText filter = null;
    protected TextWatcher textWatcher = null;
    protected abstract void populateCamerasList(ArrayList<G> list, boolean filtered);
    protected abstract void initializeAdapter();

    public View m_view;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        m_view = inflater.inflate(R.layout.fragment_deviceslist, container, false);

        setBackgroudByOrientation(getResources().getConfiguration().orientation);

        ListView listView = m_view.findViewById(android.R.id.list);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // During a fling, image work stops. In any other scroll state it resumes and
                // visible rows are redrawn to pick up images skipped during the fling.
                if (scrollState == SCROLL_STATE_FLING) {
                    ImageLoaderHelper.getInstance().stopProcessingImages();
                } else {
                    ImageLoaderHelper.getInstance().startProcessingImages();
                    view.invalidateViews();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        return m_view;
    }

    private void setBackgroudByOrientation(int orientation){
        if (orientation == Configuration.ORIENTATION_PORTRAIT)
            m_view.setBackgroundResource(R.drawable.viewbackground);
        else
            m_view.setBackgroundResource(R.drawable.viewbackground_land);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setBackgroudByOrientation(newConfig.orientation);
    }

    protected void registerFunc(String type, Function<Object, Void> fn) {
        EventService.getInstance().addSubscription(type, fn);
        registeredFunctions.add(new Pair<String, Function<Object, Void>>(type, fn));
    }
    /**
     * Removes every recorded subscription. The list itself is not emptied; subclasses replace it
     * when they register again.
     */
    protected void unregisterNotifications() {
        for (Pair<String, Function<Object, Void>> v : registeredFunctions) {
            EventService.getInstance().removeSubscription(v.first, v.second);
        }
    }

    protected Function<Object, Void> onCameraImageLoaded = new Function<Object, Void>() {
        @Override
        public Void apply(Object o) {
            if (!(o instanceof MobileStillImageInfo)) {
                return null;
            }
            MobileStillImageInfo stillImageInfo = (MobileStillImageInfo) o;
            if (camerasList == null) {
                return null;
            }
            MobileCameraInfo camera = stillImageInfo.getMobileCameraInfo();

            // Example: first=5 and last=12 with a match at position 7 gives child index 2. Calling
            // getView with that child as convertView rebinds just that row.
            ListView camerasListView = getListView();
            int first = camerasListView.getFirstVisiblePosition();
            int last = camerasListView.getLastVisiblePosition();

            // Refresh only the visible row showing this camera
            for (int i = first; i <= last; i++) {
                // Matching uses MobileCameraInfo.equals, and only the first matching row is
                // refreshed.
                if (camera.equals(camerasListView.getItemAtPosition(i))) {
                    View listItem = camerasListView.getChildAt(i - first);
                    camerasListView.getAdapter().getView(i, listItem, camerasListView);
                    break;
                }
            }

            return null;
        }
    };

    protected void setFilter(EditText filter) {
        // null detaches the watcher from the current field and forgets the field.
        if (filter == null) {
            if (this.filter != null)
                this.filter.removeTextChangedListener(textWatcher);
            this.filter = filter;
            return;
        }
        // Attaching does not detach from a previous field; the subclasses call setFilter(null) in
        // onPause before onResume attaches again.
        this.filter = filter;
        filter.addTextChangedListener(textWatcher);
    }

    protected void initFilter(String hint) {
        // The activity must be a BaseActivity. Its single search field is shared by whichever list
        // is resumed.
        EditText filterText = ((BaseActivity) getActivity()).getSearchTextControl();
        setFilter(filterText);
        filterText.setHint(hint);
    }

    /**
     * Hook run first on every text change; CameraListFragment cancels its server search here.
     */
    protected void searchTextChanged(){

    }

    protected void initTextWatcher() {
        textWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                searchTextChanged();
                ArrayList<G> fltered = new ArrayList<G>();
                if (filter.getText() == null) {
                    return;
                }
                int filterLen = filter.getText().length();
                if (camerasList == null) {
                    return;
                }
                for (int i = 0; i < camerasList.size(); i++) {
                    // Case-insensitive substring match; the length check skips names shorter than
                    // the text. "ra 1" matches "Camera 1" and "Camera 12" but not "Camera 2".
                    // Empty text matches every name, so the whole list comes back.
                    if (filterLen <= camerasList.get(i).get_Name().length() &&
                            camerasList.get(i).get_Name().toLowerCase().contains(filter.getText().toString().toLowerCase())) {
                        fltered.add(camerasList.get(i));
                    }
                }
                // The matches go into a new list, so camerasList keeps every item.
                populateCamerasList(fltered, true);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
    }
}
