/*
 * Adapter for favourite cameras that draws each row with the camera list's name-and-thumbnail
 * binding and forwards row taps to an optional listener.
 */
package com.melvolor.vmsReview.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melvolor.vmsReview.DataObject.MobileCameraInfo;
import com.melvolor.vmsReview.Interfaces.OnListItemSelectedListener;

import java.util.ArrayList;
import java.util.List;

/** Rows of the favourite cameras; a tap goes to the click callback. */
public class FavoriteCamerasArrayAdapter extends ArrayAdapter<MobileCameraInfo> {

    private OnListItemSelectedListener onClickCallback = null;

    public FavoriteCamerasArrayAdapter(Context context, int resource, List<MobileCameraInfo> objects) {
        super(context, resource, objects);
    }

    public void setOnClickCallback(OnListItemSelectedListener onClickCallback) {
        this.onClickCallback = onClickCallback;
    }

    public void updateObjectsList(ArrayList<MobileCameraInfo> cameras) {
        // Clear followed by addAll replaces the rows with exactly the given cameras, in their
        // order.
        clear();
        addAll(cameras);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MobileCameraInfo camera = getItem(position);
        View row = CamerasArrayAdapters.bindRow((TextView) super.getView(position, convertView, parent), camera);
        // A new listener per bind replaces the one on a reused row and carries this bind's camera
        // and position; with no callback set, the tap does nothing.
        row.setOnClickListener(v -> {
            if (onClickCallback != null) {
                onClickCallback.onListItemSelected(camera, position);
            }
        });
        return row;
    }
}
