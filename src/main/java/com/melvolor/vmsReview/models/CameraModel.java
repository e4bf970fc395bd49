/*
 * Fetches the children of one group, or of the top level when root is null, and searches groups
 * and cameras below it. Each turns the server's JSON array into group and camera objects. A
 * separate static method loads one camera's still image as a bitmap.
 */
package com.melvolor.vmsReview.models;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.melvolor.vmsReview.DataObject.MobileBaseInfo;
import com.melvolor.vmsReview.DataObject.MobileCameraGroupInfo;
import com.melvolor.vmsReview.DataObject.MobileCameraInfo;
import com.melvolor.vmsReview.communication.ServerClient;
import com.melvolor.vmsReview.communication.ServiceResponse;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/** The groups and cameras below root (the top level for null). */
public class CameraModel {

    private final MobileCameraGroupInfo root;

    public CameraModel(MobileCameraGroupInfo root) {
        this.root = root;
    }

    /** The children of root, fetched off the main thread and answered on it. */
    public void getCameraGroupsInfo(ServiceResponse<ArrayList<MobileBaseInfo>> response) {
        // Uses an empty filter; runAsync delivers the reply on the main thread.
        ServerClient.runAsync(() -> getList("/children", ""), response);
    }

    /**
     * Blocks the calling thread; a network or JSON error comes back unchecked as a
     * RuntimeException.
     */
    public ArrayList<MobileBaseInfo> GetCameraGroupsByFilterSync(String filter) {
        return getListSync("/search/groups", filter);
    }

    public ArrayList<MobileBaseInfo> GetCamerasByFilterSync(String filter) {
        return getListSync("/search/cameras", filter);
    }

    public static Bitmap getStillImage(MobileCameraInfo camera) throws IOException {
        try (InputStream image = ServerClient.get("/still", "camera", camera.get_Id())) {
            // The stream is closed on return; decodeStream gives null for data it cannot decode.
            return BitmapFactory.decodeStream(image);
        }
    }

    private ArrayList<MobileBaseInfo> getListSync(String path, String filter) {
        try {
            return getList(path, filter);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private ArrayList<MobileBaseInfo> getList(String path, String filter) throws Exception {
        // Example: a root with id "7" and filter "lob" sends group=7&filter=lob, while a null root
        // sends an empty group value. Each element needs isGroup, id and name, or a JSONException
        // ends the call.
        JSONArray items = new JSONArray(ServerClient.getText(path, "group", root == null ? "" : root.get_Id(), "filter", filter));
        ArrayList<MobileBaseInfo> result = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            // The server's isGroup flag picks the subclass, and array order is kept.
            MobileBaseInfo info = item.getBoolean("isGroup") ? new MobileCameraGroupInfo() : new MobileCameraInfo();
            info.set_Id(item.getString("id"));
            info.set_Name(item.getString("name"));
            result.add(info);
        }
        return result;
    }
}
