/*
 * Static in-memory favourites list; readers get copies, and each add announces the new list on
 * "FavoriteCamerasUpdated".
 */
package com.melvolor.vmsReview.managers;

import com.melvolor.vmsReview.DataObject.MobileCameraInfo;
import com.melvolor.vmsReview.services.EventService;

import java.util.ArrayList;

/** The favourite cameras, kept in memory. */
public class FavoriteListService {

    private static final ArrayList<MobileCameraInfo> favoriteCameras = new ArrayList<>();

    public static ArrayList<MobileCameraInfo> getFavoriteCameras() {
        return new ArrayList<>(favoriteCameras);
    }

    public static void addFavoriteCamera(MobileCameraInfo camera) {
        // contains uses MobileBaseInfo.equals, so a camera with the same id and name is not added
        // twice; the event is still published.
        if (!favoriteCameras.contains(camera)) {
            favoriteCameras.add(camera);
        }
        EventService.getInstance().publish("FavoriteCamerasUpdated", getFavoriteCameras());
    }
}
