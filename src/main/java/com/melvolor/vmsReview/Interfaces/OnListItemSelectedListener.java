/*
 * Callback for a tapped list row, given the row's item and its adapter position.
 */
package com.melvolor.vmsReview.Interfaces;

public interface OnListItemSelectedListener {
    void onListItemSelected(Object item, int position);
}
