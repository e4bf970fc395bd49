/*
 * Immutable pair of a camera and its decoded bitmap, built once a still image has loaded and
 * passed to "CameraImageLoaded" subscribers.
 */
package com.melvolor.vmsReview.DataObject;

import android.graphics.Bitmap;

/** A camera's still image, as the "CameraImageLoaded" event carries it. */
public class MobileStillImageInfo {
    private final MobileCameraInfo mobileCameraInfo;
    private final Bitmap bitmap;

    public MobileStillImageInfo(MobileCameraInfo mobileCameraInfo, Bitmap bitmap) {
        this.mobileCameraInfo = mobileCameraInfo;
        this.bitmap = bitmap;
    }

    public MobileCameraInfo getMobileCameraInfo() {
        return mobileCameraInfo;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
