/*
 * Builds each screen's action bar from one layout. initAppBar inflates it, asks the subclass for
 * the title and the drawable array, shows or hides the four image slots and installs the result as
 * the bar's full-size custom view. Clicks on shown slots come back through onAppBarClick with the
 * slot number. A subclass answers the three abstract methods and calls initAppBar once its support
 * action bar exists.
 */
package com.example.unique.phr.activity;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.unique.phr.R;

/**
 * Base of the app's screens: a custom view in the support action bar with a title and four image
 * slots, 0 and 1 left of the title, 2 and 3 right of it.
 */
public abstract class CustomAppBarActivity extends AppCompatActivity {
    /**
     * Index i here is the slot number used by the show flags, the drawable array and onAppBarClick
     * alike.
     */
    private static final int[] SLOT_IDS = {R.id.app_bar_iv0, R.id.app_bar_iv1, R.id.app_bar_iv2, R.id.app_bar_iv3};
    private TextView titleTV;

    /**
     * Slot i shows setAppBarDrawableRes()[i] when show_i is true and the array holds an entry other
     * than -1 there; a click on it calls onAppBarClick(i). titleColorRes -1 keeps the layout's colour.
     */
    protected void initAppBar(boolean show0, boolean show1, boolean show2, boolean show3, int colorRes, int titleColorRes) {
        // Inflated without a parent; the bar's size comes from the MATCH_PARENT params given to
        // setCustomView below.
        View bar = LayoutInflater.from(this).inflate(R.layout.custom_app_bar, null);
        titleTV = bar.findViewById(R.id.app_bar_title);
        titleTV.setText(setAppBarTitle());
        if (titleColorRes != -1)
            titleTV.setTextColor(ContextCompat.getColor(this, titleColorRes));
        boolean[] shows = {show0, show1, show2, show3};
        int[] drawables = setAppBarDrawableRes();
        for (int i = 0; i < SLOT_IDS.length; i++) {
            ImageView slot = bar.findViewById(SLOT_IDS[i]);
            // Example: all four flags true and drawables {a, -1}. Slot 0 shows a, slot 1 is hidden
            // for its -1, and slots 2 and 3 are hidden because the array is too short.
            if (shows[i] && i < drawables.length && drawables[i] != -1) {
                final int index = i;
                slot.setImageResource(drawables[i]);
                // index is a final copy of i because the lambda can't capture the changing loop
                // variable.
                slot.setOnClickListener((view) -> onAppBarClick(index));
            } else {
                // INVISIBLE rather than GONE keeps the slot's space in the layout.
                slot.setVisibility(View.INVISIBLE);
            }
        }
        // getSupportActionBar is null when the theme gives no action bar, and the next line would
        // then throw.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, colorRes)));
        // Hides the bar's own title so only the custom view's title shows.
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(bar, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    protected TextView getTitleTV() {
        return titleTV;
    }

    protected abstract String setAppBarTitle();

    protected abstract int[] setAppBarDrawableRes();

    protected abstract void onAppBarClick(int index);
}
