/*
 * Shows the camera groups and cameras under one group, or the top level when no group is given,
 * and lets the user filter them locally or search the server. onCreate fills the list from demo
 * data or from CameraModel. Every path that shows items ends in populateCamerasList, which puts
 * groups before cameras and orders each part by initial and name; these paths are the initial
 * load, the base class's text filter and the server search task. When the server supports search,
 * a footer row appears while filter text is present, and tapping it runs SearchCamerasTask, whose
 * result count is shown in the footer. In selection mode, list clicks are not passed to the host
 * activity and the adapter is put in its selection mode.
 */
package com.melvolor.vmsReview.fragments.deviceFragments;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melvolor.vmsReview.DataObject.MobileBaseInfo;
import com.melvolor.vmsReview.DataObject.MobileCameraGroupInfo;
import com.melvolor.vmsReview.DataObject.MobileCameraInfo;
import com.melvolor.vmsReview.Interfaces.OnListItemSelectedListener;
import com.melvolor.vmsReview.NextivaApplication;
import com.melvolor.vmsReview.R;
import com.melvolor.vmsReview.adapters.CamerasArrayAdapters;
import com.melvolor.vmsReview.communication.ServiceResponse;
import com.melvolor.vmsReview.managers.CapabilitiesService;
import com.melvolor.vmsReview.models.CameraModel;
import com.melvolor.vmsReview.services.EventService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

public class CameraListFragment extends DevicesListFramgnet<MobileBaseInfo> {

    /**
     * Set only when the attaching activity implements the listener; otherwise it stays null and
     * clicks are not forwarded.
     */
    OnListItemSelectedListener mCallback;
    /**
     * onCreate replaces this with false in demo mode, or with the capability reported by
     * CapabilitiesService. It gates the search footer and the SearchClosed handler.
     */
    private boolean isServerSideSearchSupported = true;

    /**
     * Rebuilt on every populateCamerasList call; the LoggedOut handler clears its cache.
     */
    private CamerasArrayAdapters adapter = null;
    private boolean isCameraSelectionMode = false;
    private MobileCameraGroupInfo root = null;

    /**
     * The group whose children are listed; null lists the top level. onCreate uses it to decide
     * whether back is honored. It and the selection mode are kept in the arguments, which a
     * recreated fragment gets back.
     */
    public CameraListFragment(MobileCameraGroupInfo root){
        super();
        this.root = root;
        // Both constructors set arguments, so getArguments is non-null in onCreate and in
        // setCameraSelectionMode.
        Bundle arguments = new Bundle();
        arguments.putSerializable("root", root);
        setArguments(arguments);
    }

    public CameraListFragment(){
        this(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fields are reread from the arguments, so a selection mode set through
        // setCameraSelectionMode before this point is kept.
        root = (MobileCameraGroupInfo) getArguments().getSerializable("root");
        isCameraSelectionMode = getArguments().getBoolean("cameraSelectionMode");
        // Demo mode fills the list from local sample data and never asks the server, so it offers
        // no server search.
        boolean isDemoMode = ((NextivaApplication)this.getActivity().getApplication()).isDemoMode();

        ((NextivaApplication)this.getActivity().getApplication()).setShouldIgnoreBack(!isCameraSelectionMode);
        // Back is ignored only for the top-level list outside selection mode; showing a group or
        // picking cameras honors it. onDestroyView sets it back to ignored.
        if (root != null)
            ((NextivaApplication)this.getActivity().getApplication()).setShouldIgnoreBack(false);

        if (isDemoMode) {
            isServerSideSearchSupported = false;
            // getDemoData also stores the samples in camerasList, so the local filter works on
            // them.
            populateCamerasList(getDemoData(), false);
        } else {
            // Loading is asynchronous, and the list stays empty until OnResult calls
            // populateCamerasList.
            getCameras();
            isServerSideSearchSupported = CapabilitiesService.getInstance().getServerSideSearchSupported();
        }
    }

    private void getCameras(){

        new CameraModel(root).getCameraGroupsInfo(new ServiceResponse<ArrayList<MobileBaseInfo>>() {
            @Override
            public void OnResult(ArrayList<MobileBaseInfo> result) {
                // A null result is shown as an empty list, so filtering and sorting always get a
                // list.
                if (result == null){
                    result = new ArrayList<MobileBaseInfo>();
                }
                // The text filter searches camerasList. populateCamerasList reorders this same
                // list in place, so it ends up in display order.
                camerasList = result;
                populateCamerasList(camerasList, false);
            }

            @Override
            public void OnError(Exception e) {
                e.printStackTrace();
                // The fragment may be detached by the time the error arrives; then no toast is
                // shown.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "Cameras could not be loaded", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Created by addFooter. footerText and progressBar point into it and are used by the search
     * task.
     */
    View footerView = null;
    TextView footerText = null;
    ProgressBar progressBar = null;

    private void getSearchCameraResults(String filter){
        // Only one search runs at a time; a running one is cancelled before the new one starts.
        CancelSearch();
        // progressBar exists only after addFooter, and this method is reached from the footer's
        // click listener.
        progressBar.setVisibility(View.VISIBLE);
        // An AsyncTask runs only once, so each search needs a new instance.
        task = new SearchCamerasTask();
        task.execute(filter);
    }

    /**
     * The running server search, or null when none is running.
     */
    SearchCamerasTask task = null;

    private void CancelSearch(){

        if (task != null){
            // true interrupts the worker thread, so a blocking wait in doInBackground throws and
            // returns null. onCancelled then runs instead of onPostExecute.
            task.cancel(true);
            task = null;
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Handles the SearchClosed event. Without server search there is no footer or task to clear.
     */
    Function<Object, Void> onSearchClosed = new Function<Object, Void>(){

        @Override
        public Void apply(Object t){
            if (isServerSideSearchSupported) {
                removeFooter();
                CancelSearch();
            }
            return null;
        }
    };


    public boolean isCameraSelectionMode() {
        return isCameraSelectionMode;
    }

    /**
     * Must be called before onCreate, which reloads the field from the arguments; keeping it there
     * also survives recreation.
     */
    public void setCameraSelectionMode(boolean cameraSelectionMode) {
        isCameraSelectionMode = cameraSelectionMode;
        getArguments().putBoolean("cameraSelectionMode", cameraSelectionMode);
    }

    @Override
    public void onAttach(Activity activity) {
        if (activity instanceof OnListItemSelectedListener){
            mCallback = (OnListItemSelectedListener)activity;
        }
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The base class inflates m_view, so the message view can only be looked up after this
        // call.
        super.onCreateView(inflater, container, savedInstanceState);
        if (isCameraSelectionMode){
            TextView tv = m_view.findViewById(R.id.tvAddFavoritesMessage);
            tv.setVisibility(View.VISIBLE);
        }

        // Subscriptions are made each time a view is created and removed in onDestroyView.
        registerNotifications();
        return m_view;
    }

    @Override
    public void onResume() {
        // The watcher has to exist before initFilter attaches it to the activity's search field.
        initTextWatcher();
        initFilter("filter Cameras");
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Detaches the watcher from the shared search field, so typing elsewhere no longer filters
        // this list.
        setFilter(null);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // In selection mode the item is not passed to the activity; only the superclass handling
        // runs.
        if (!isCameraSelectionMode) {
            if (mCallback != null) {
                Object item = l.getAdapter().getItem(position);

                if (item != null) {
                    mCallback.onListItemSelected(item, position);
                }
            }
        }

        super.onListItemClick(l, v, position, id);
    }

    @Override
    protected void populateCamerasList(ArrayList<MobileBaseInfo> list, boolean filtered) { //populate results to listview
        FragmentActivity activity = this.getActivity();
        if (activity == null) {
            return;
        }
        // A copy is needed because the passed list is cleared and refilled; callers see it
        // reordered in place.
        ArrayList<MobileBaseInfo> duplicatedList = new ArrayList<>(list);
        list.clear();
        // Groups are listed before cameras, and each part is sorted separately.
        ArrayList<MobileBaseInfo> groupsList = filterGroups(duplicatedList, true);
        ArrayList<MobileBaseInfo> cameraList = filterGroups(duplicatedList, false);

        groupsList = getSortedDistinctGroups(groupsList);
        cameraList = getSortedDistinctGroups(cameraList);
        list.addAll(groupsList);
        list.addAll(cameraList);

        // A new adapter is built over the reordered list each time.
        adapter = new CamerasArrayAdapters(activity, android.R.layout.simple_list_item_1, list);
        if (isCameraSelectionMode) {
            adapter.setCameraSelectionMode(true);
        }
        //populate cameras list
        setListAdapter(adapter);
        // Only the base class's text filter passes filtered=true. The footer is shown while the
        // text is non-blank, so a tap can widen the search to the server; blank text removes it.
        if (filtered && isServerSideSearchSupported) {
            if (!filter.getText().toString().trim().equalsIgnoreCase("")) {
                addFooter();
            } else {
                removeFooter();
            }
        }
    }

    /**
     * Returns the entries whose name starts with exactly the one-character key, case-sensitive,
     * sorted in String natural order; null or empty names are skipped. For example, "Camera 10"
     * sorts before "Camera 2".
     */
    private ArrayList<MobileBaseInfo> sublistByChar(ArrayList<MobileBaseInfo> list, String key){
        ArrayList<MobileBaseInfo> sublist = new ArrayList<>();

        for (int i = 0; i < list.size();i ++ ){
            if (isValid(list.get(i).get_Name())) {
                if (list.get(i).get_Name().substring(0,1).equals(key)) {
                    sublist.add(list.get(i));
                }
            }
        }
        sublist.sort(Comparator.comparing(MobileBaseInfo::get_Name));

        return sublist;
    }

    // Sorted upper-case initials, each followed by its lower-case form when it differs
    private ArrayList<String> getSortedDistinctCaseGroups(List<MobileBaseInfo> list){
        // Example: names "bravo", "Alpha", "apple" and "7 lobby" give keys "B", "A", "7", sorted
        // to "7", "A", "B". caseKeys become "7", "A", "a", "B", "b"; digits have no case, so they
        // appear once.
        ArrayList<String> keys = new ArrayList<>();
        ArrayList<String> caseKeys = new ArrayList<>();

        list.forEach( v->{
            String initial = "";
            if (isValid(v.get_Name())) {
                initial = v.get_Name().substring(0, 1).toUpperCase();
                if (!keys.contains(initial)) {
                    keys.add(initial);
                }
            }
        } );

        Collections.sort(keys);

        keys.forEach(key->{
            caseKeys.add(key.toUpperCase());
            if (!(key.toUpperCase().equals(key.toLowerCase()))){
                caseKeys.add(key.toLowerCase());
            }
        } );

        return caseKeys;
    }

    /**
     * Concatenates the per-key sublists in key order, so upper-case initials precede their
     * lower-case forms; the example above yields "7 lobby", "Alpha", "apple", "bravo". Null or
     * empty names match no key and are dropped, and entries themselves are not deduplicated.
     */
    private ArrayList<MobileBaseInfo> getSortedDistinctGroups(ArrayList<MobileBaseInfo> list){
        ArrayList<MobileBaseInfo> caseDistinct = new ArrayList<>();

        getSortedDistinctCaseGroups(list).forEach(key -> {
            ArrayList<MobileBaseInfo> sublist = sublistByChar(list, key);
            caseDistinct.addAll(sublist);
        });

        return caseDistinct;
    }

    /**
     * Keeps the entries whose get_isGroup equals the flag, in their original order.
     */
    private ArrayList<MobileBaseInfo> filterGroups(ArrayList<MobileBaseInfo> list, boolean isGroup){
        ArrayList<MobileBaseInfo> result = new ArrayList<>();

        list.forEach(v->{
            if (v.get_isGroup() == isGroup){
                result.add(v);
            }
        });

        return result;
    }

    private boolean isValid(String s){
        return ((s != null) && (s.length() > 0));
    }

    /**
     * Thirty cameras named "Camera 0" to "Camera 29". After sorting they show in String order:
     * "Camera 0", "Camera 1", "Camera 10" … "Camera 19", "Camera 2", and so on.
     */
    private ArrayList<MobileBaseInfo> getDemoData(){
        camerasList = new ArrayList<>();
        for (int i = 0; i < 30; i++) {
            MobileCameraInfo mobileCameraInfo = new MobileCameraInfo();
            mobileCameraInfo.set_Name("Camera " + i);
            camerasList.add(mobileCameraInfo);
        }
        return camerasList;
    }

    private void registerNotifications() {
        // A fresh list each time the view is created; unregisterNotifications walks this list.
        registeredFunctions = new ArrayList<>();
        Function<Object, Void> onLoggedOut = new Function<Object, Void>() {
            @Override
            public Void apply(Object o) {
                if (adapter != null) {
                    adapter.clearCache();
                }
                return null;
            }
        };

        // onCameraImageLoaded comes from the base class and redraws the visible row of that
        // camera.
        registerFunc("CameraImageLoaded", onCameraImageLoaded);
        registerFunc("LoggedOut", onLoggedOut);
        registerFunc("SearchClosed", onSearchClosed);

    }
    @Override
    public void onDestroyView() {
        ((NextivaApplication)this.getActivity().getApplication()).setShouldIgnoreBack(true);
        // Drops the subscriptions made in onCreateView, so events no longer reach a fragment
        // without a view.
        unregisterNotifications();
        super.onDestroyView();
    }

    /**
     * Nothing to do here, because populateCamerasList builds the adapter whenever the list
     * changes.
     */
    @Override
    protected void initializeAdapter() {

    }

    private void addFooter() {
        // The footer is inflated once and reused until removeFooter. Later calls only reset its
        // text, replacing a result count or failure message.
        if (footerView == null) {
            ListView list = this.getListView();
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            footerView = inflater.inflate(R.layout.footer_listview_layout, null, false);
            footerText = footerView.findViewById(R.id.footer_text);
            footerText.setText("Continue to search on Server");
            progressBar = footerView.findViewById(R.id.progressBarLogin);
            list.addFooterView(footerView);

            footerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (filter.getText() != null) {
                        // The server search gets the filter text lower-cased.
                        getSearchCameraResults(filter.getText().toString().toLowerCase());
                    }
                }
            });
        } else {
            footerText.setText("Continue to search on Server");
        }
    }

    /**
     * Clearing footerView makes the next addFooter inflate and attach a new footer.
     */
    private void removeFooter() {
        if (footerView != null) {
            ListView list = this.getListView();
            list.removeFooterView(footerView);
            footerView.setOnClickListener(null);
            footerView = null;
        }
    }



    @Override
    protected void searchTextChanged() {
        // Any edit of the search text cancels a running server search, so results for older text
        // are not shown.
        CancelSearch();
    }

    class SearchCamerasTask extends AsyncTask<String, Integer, ArrayList<MobileBaseInfo>> {
        /**
         * Captures the root when the task is created, so the search is limited to the shown group.
         */
        final CameraModel cameraModel = new CameraModel(CameraListFragment.this.root);
        /**
         * Two threads let the group and camera queries run at the same time; each task owns its
         * pool.
         */
        ExecutorService threadPool = Executors.newFixedThreadPool(2);

        @Override
        protected void onCancelled() {
            threadPool.shutdown();
        }

        @Override
        protected ArrayList<MobileBaseInfo> doInBackground(String... filter) {

            // Only the first argument is used; getSearchCameraResults passes exactly one.
            String filterString = filter[0];
            ArrayList<MobileBaseInfo> results = new ArrayList<>();
            class GetCameraGroupsTask implements Callable<ArrayList<MobileBaseInfo>> {

                @Override
                public ArrayList<MobileBaseInfo> call() {
                    return cameraModel.GetCameraGroupsByFilterSync(filterString);
                }
            }

            Future<ArrayList<MobileBaseInfo>> groupsTask = threadPool.submit(new GetCameraGroupsTask());

            class GetCamerasTask implements Callable<ArrayList<MobileBaseInfo>> {

                @Override
                public ArrayList<MobileBaseInfo> call() {
                    return cameraModel.GetCamerasByFilterSync(filterString);
                }
            }

            Future<ArrayList<MobileBaseInfo>> camerasTask = threadPool.submit(new GetCamerasTask());

            try {

                // shutdown lets the two submitted queries finish but accepts no more.
                // awaitTermination waits at most 30 seconds, and the get calls then wait for each
                // result.
                threadPool.shutdown();
                threadPool.awaitTermination(30, TimeUnit.SECONDS);

                // Every failure ends in the catch: an exception in a query, an interrupt from
                // cancel(true), or a null list from either query, which makes addAll throw.
                ArrayList<MobileBaseInfo> groups = groupsTask.get();
                ArrayList<MobileBaseInfo> cameras = camerasTask.get();

                // Groups are added first, though populateCamerasList sorts the list again.
                results.addAll(groups);
                results.addAll(cameras);
            } catch (Exception e1) {
                e1.printStackTrace();
                return null; // a failed search is not shown as results
            }
            return results;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(ArrayList<MobileBaseInfo> result) {
            // Example: 3 groups and 5 cameras give "Search returned 8 results".
            footerText.setText(result == null ? "Search on Server failed"
                    : "Search returned " + result.size() + " results");
            // filtered=false leaves the footer in place so it can show the result count. The list
            // then holds only the server results, ordered as in populateCamerasList; a failed
            // search leaves it as it was.
            if (result != null) {
                populateCamerasList(result, false);
            }
            // Publishing HideKeyboard asks subscribers to close the keyboard once results are in.
            EventService.getInstance().publish("HideKeyboard", null);
            progressBar.setVisibility(View.GONE);
        }
    }

}
