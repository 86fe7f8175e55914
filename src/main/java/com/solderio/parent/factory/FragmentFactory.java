package com.solderio.parent.factory;

import android.support.v4.app.Fragment;

import com.solderio.parent.fragment.MainFragment;
import com.solderio.parent.ui.HomeActivity;

/**
 * The fragments of the home screen's centre, by id, kept in the activity once made.
 */
public class FragmentFactory {
    public static final String HOME = "HOME";

    public static Fragment getFragment(HomeActivity activity, String id) {
        Fragment fragment = activity.getFragments().get(id);
        if (fragment == null && HOME.equals(id)) {
            fragment = new MainFragment();
            activity.getFragments().put(id, fragment);
        }
        return fragment;
    }
}
