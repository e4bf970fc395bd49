package com.melvolor.vmsReview;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.melvolor.vmsReview.services.EventService;

import java.util.function.Function;

/** The shared search box with its close control, the keyboard and back handling of the app. */
public abstract class BaseActivity extends FragmentActivity {

    private final Function<Object, Void> onHideKeyboard = new Function<Object, Void>() {
        @Override
        public Void apply(Object o) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getSearchTextControl().getWindowToken(), 0);
            return null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventService.getInstance().addSubscription("HideKeyboard", onHideKeyboard);
    }

    @Override
    protected void onDestroy() {
        EventService.getInstance().removeSubscription("HideKeyboard", onHideKeyboard);
        super.onDestroy();
    }

    public EditText getSearchTextControl() {
        return findViewById(R.id.search_text);
    }

    /** The search box's close control (android:onClick in the layout). */
    public void onSearchClosePressed(View view) {
        getSearchTextControl().setText("");
        EventService.getInstance().publish("SearchClosed", null);
    }

    @Override
    public void onBackPressed() {
        // The lists set the flag: back is ignored on the top-level list.
        if (!((NextivaApplication) getApplication()).getShouldIgnoreBack()) {
            super.onBackPressed();
        }
    }
}
