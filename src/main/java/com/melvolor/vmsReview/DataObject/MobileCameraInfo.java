/*
 * A camera node that adds nothing; its class alone sets it apart from a group.
 */
package com.melvolor.vmsReview.DataObject;

public class MobileCameraInfo extends MobileBaseInfo {
}
