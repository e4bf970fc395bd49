package com.melvolor.vmsReview.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melvolor.vmsReview.DataObject.MobileBaseInfo;
import com.melvolor.vmsReview.DataObject.MobileCameraInfo;
import com.melvolor.vmsReview.helpers.ImageHelpers.ImageLoaderHelper;
import com.melvolor.vmsReview.managers.FavoriteListService;

import java.util.List;

/** Rows of groups and cameras; a camera row shows its still image once loaded. */
public class CamerasArrayAdapters extends ArrayAdapter<MobileBaseInfo> {

    private boolean isCameraSelectionMode = false;

    public CamerasArrayAdapters(Context context, int resource, List<MobileBaseInfo> objects) {
        super(context, resource, objects);
    }

    /** In selection mode a tap on a camera row adds the camera to the favourites. */
    public void setCameraSelectionMode(boolean cameraSelectionMode) {
        isCameraSelectionMode = cameraSelectionMode;
    }

    public void clearCache() {
        ImageLoaderHelper.getInstance().clearCache();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MobileBaseInfo item = getItem(position);
        // ArrayAdapter reuses a passed row view, so the row is rebound in place.
        View row = bindRow((TextView) super.getView(position, convertView, parent), item);
        if (isCameraSelectionMode) {
            row.setOnClickListener(v -> {
                if (!item.get_isGroup()) {
                    FavoriteListService.addFavoriteCamera((MobileCameraInfo) item);
                }
            });
        }
        return row;
    }

    static View bindRow(TextView row, MobileBaseInfo item) {
        row.setText(item.get_Name());
        Bitmap image = item.get_isGroup() ? null : ImageLoaderHelper.getInstance().getImage((MobileCameraInfo) item);
        row.setCompoundDrawablesWithIntrinsicBounds(image == null ? null : new BitmapDrawable(row.getResources(), image), null, null, null);
        return row;
    }
}
