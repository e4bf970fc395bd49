/*
 * A group node; its only difference from the base is that get_isGroup answers true.
 */
package com.melvolor.vmsReview.DataObject;

public class MobileCameraGroupInfo extends MobileBaseInfo {
    @Override
    public boolean get_isGroup() {
        return true;
    }
}
