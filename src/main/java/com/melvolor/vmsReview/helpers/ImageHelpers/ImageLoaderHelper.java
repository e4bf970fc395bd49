package com.melvolor.vmsReview.helpers.ImageHelpers;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.melvolor.vmsReview.DataObject.MobileCameraInfo;
import com.melvolor.vmsReview.DataObject.MobileStillImageInfo;
import com.melvolor.vmsReview.NextivaApplication;
import com.melvolor.vmsReview.models.CameraModel;
import com.melvolor.vmsReview.services.EventService;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * Loads the cameras' still images on a background thread, one at a time while processing is on,
 * caches them by camera id and publishes "CameraImageLoaded" on the main thread.
 */
public class ImageLoaderHelper {

    private static ImageLoaderHelper instance;
    // A camera id maps to null while its image is queued or loading.
    private final HashMap<String, Bitmap> cache = new HashMap<>();
    private final LinkedList<MobileCameraInfo> queue = new LinkedList<>();
    private boolean processing = true;

    public static synchronized ImageLoaderHelper getInstance() {
        if (instance == null) {
            instance = new ImageLoaderHelper();
            Thread loader = new Thread(instance::processQueue, "ImageLoader");
            loader.setDaemon(true);
            loader.start();
        }
        return instance;
    }

    /** The cached image, or null; a camera with no image is queued once. Demo mode asks nothing. */
    public synchronized Bitmap getImage(MobileCameraInfo camera) {
        if (NextivaApplication.getInstance().isDemoMode()) {
            return null;
        }
        if (!cache.containsKey(camera.get_Id())) {
            cache.put(camera.get_Id(), null);
            queue.add(camera);
            notifyAll();
        }
        return cache.get(camera.get_Id());
    }

    public synchronized void startProcessingImages() {
        processing = true;
        notifyAll();
    }

    public synchronized void stopProcessingImages() {
        processing = false;
    }

    public synchronized void clearCache() {
        cache.clear();
        queue.clear();
    }

    private synchronized MobileCameraInfo nextCamera() throws InterruptedException {
        while (!processing || queue.isEmpty()) {
            wait();
        }
        return queue.removeFirst();
    }

    private void processQueue() {
        while (true) {
            MobileCameraInfo camera;
            try {
                camera = nextCamera();
            } catch (InterruptedException e) {
                return;
            }
            Bitmap image = null;
            try {
                image = CameraModel.getStillImage(camera);
            } catch (IOException e) {
                e.printStackTrace();
            }
            synchronized (this) {
                // A failed load is asked for again when its row is next shown; a load that ends
                // after clearCache is dropped.
                if (image == null || !cache.containsKey(camera.get_Id())) {
                    cache.remove(camera.get_Id());
                    continue;
                }
                cache.put(camera.get_Id(), image);
            }
            MobileStillImageInfo loaded = new MobileStillImageInfo(camera, image);
            new Handler(Looper.getMainLooper()).post(() -> EventService.getInstance().publish("CameraImageLoaded", loaded));
        }
    }
}
