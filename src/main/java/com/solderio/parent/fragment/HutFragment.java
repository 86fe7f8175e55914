package com.solderio.parent.fragment;

import com.solderio.common.fragment.BaseFragment;

/**
 * The hut tab's place among the tab fragments; the tab itself opens the albums (MainFragment).
 */
public class HutFragment extends BaseFragment {

    @Override
    protected void refresh(String... params) {
    }
}
