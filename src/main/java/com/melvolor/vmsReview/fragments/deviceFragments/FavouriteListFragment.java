/*
 * Shows the favorite cameras from FavoriteListService and filters them through the shared search
 * field. On AddNewCameraToFavoritesPushed it adds a CameraListFragment in selection mode over the
 * tab host, and filter changes are ignored while that picker is open. On FavoriteCamerasUpdated it
 * pops the back stack and shows the new list. Subscriptions last from onCreateView to
 * onDestroyView.
 */
package com.melvolor.vmsReview.fragments.deviceFragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvolor.vmsReview.DataObject.MobileCameraInfo;
import com.melvolor.vmsReview.Interfaces.OnListItemSelectedListener;
import com.melvolor.vmsReview.R;
import com.melvolor.vmsReview.adapters.FavoriteCamerasArrayAdapter;
import com.melvolor.vmsReview.managers.FavoriteListService;

import java.util.ArrayList;
import java.util.function.Function;

public class FavouriteListFragment extends DevicesListFramgnet<MobileCameraInfo>{

    OnListItemSelectedListener mCallback;
    /**
     * Replaced on each populateCamerasList call; handleFavoriteListUpdated updates whichever
     * instance is current.
     */
    protected FavoriteCamerasArrayAdapter adapter = null;

    /**
     * True from opening the picker until the back stack empties or a new favorite list arrives.
     */
    private boolean isFavoritesAddFragmentOpen = false;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        registerNotifications();

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        if (activity instanceof OnListItemSelectedListener){
            mCallback = (OnListItemSelectedListener)activity;
        }
        super.onAttach(activity);
    }
    @Override
    public void onPause() {
        super.onPause();
        setFilter(null);
    }

    @Override
    public void onResume() {
        initTextWatcher();
        initFilter("filter Favorites");
        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The list is loaded once the activity exists. The adapter is created on first use and
        // given the new list afterwards.
        camerasList = FavoriteListService.getFavoriteCameras();
        initializeAdapter();
        if(adapter != null) {
            setListAdapter(adapter);
        }
    }

    @Override
    protected void initializeAdapter() {
        if(adapter == null) {
            adapter = new FavoriteCamerasArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, camerasList);
        } else {
            adapter.updateObjectsList(camerasList);
        }
        // mCallback may be null when the activity does not implement the listener.
        adapter.setOnClickCallback(mCallback);
    }

    public void handleFavoriteListUpdated(Object data){
        // The event payload must be an ArrayList of MobileCameraInfo, and adapter must already
        // exist, which onActivityCreated ensures.
        camerasList = (ArrayList<MobileCameraInfo>) data;
        adapter.updateObjectsList(camerasList);
        setListAdapter(adapter);
        // Clearing the flag lets filter changes rebuild this list again.
        isFavoritesAddFragmentOpen = false;
    }

    @Override
    protected void populateCamerasList(ArrayList<MobileCameraInfo> list, boolean filtered) {
        // While the picker is open, filter changes leave this list as it is; the filtered flag is
        // not used here.
        if (isFavoritesAddFragmentOpen)
            return;
        adapter = new FavoriteCamerasArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, list);
        if (mCallback != null) {
            adapter.setOnClickCallback(mCallback);
        }

        setListAdapter(adapter);
    }

    private void registerNotifications(){
        registeredFunctions = new ArrayList<>();

        Function<Object, Void> onFavoritesUpdated = new Function<Object, Void>() {
            @Override
            public Void apply(Object o) {
                // Pops every back stack entry, closing the picker and anything opened on top of
                // it, before showing the new list.
                FragmentManager fragmentManager = getFragmentManager();
                fragmentManager.popBackStackImmediate();
                while (fragmentManager.getBackStackEntryCount() >= 1) {
                    fragmentManager.popBackStackImmediate();
                }
                handleFavoriteListUpdated(o);
                return null;
            }
        };

        Function<Object, Void> onAddToFavoritesPushed = new Function<Object, Void>() {
            @Override
            public Void apply(Object o) {

                CameraListFragment favoritesCameraList = new CameraListFragment();
                // Set before the transaction, so the picker's onCreate reads selection mode from
                // its arguments.
                favoritesCameraList.setCameraSelectionMode(true);
                isFavoritesAddFragmentOpen = true;
                final FragmentManager fragmentManager = getFragmentManager();
                // Once the picker leaves the back stack, by back or by an update, filtering updates
                // this list again.
                fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
                    @Override
                    public void onBackStackChanged() {
                        if (fragmentManager.getBackStackEntryCount() == 0) {
                            isFavoritesAddFragmentOpen = false;
                            fragmentManager.removeOnBackStackChangedListener(this);
                        }
                    }
                });
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.slide_up, R.anim.slide_up, R.anim.slide_down, R.anim.slide_down);

                // add, not replace, keeps this fragment underneath. The named back stack entry
                // lets back remove the picker with the slide-down animation.
                fragmentTransaction.add(android.R.id.tabhost, favoritesCameraList);
                fragmentTransaction.addToBackStack("AddCameraToFavorite");
                fragmentTransaction.commit();
                return null;
            }
        };

        registerFunc("FavoriteCamerasUpdated", onFavoritesUpdated);
        registerFunc("AddNewCameraToFavoritesPushed", onAddToFavoritesPushed);
        registerFunc("CameraImageLoaded", onCameraImageLoaded);
    }

    @Override
    public void onDestroyView() {
        // Drops the three subscriptions made in onCreateView.
        unregisterNotifications();
        super.onDestroyView();
    }

}
