/*
 * Inflates the home layout and hands its music, article, recommendation text and horizontal scroll
 * views to the HomeFragmentAbs fields. It then sets up the slides and calls load, which live in
 * the base class.
 */
package com.solderio.parent.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solderio.common.fragment.HomeFragmentAbs;
import com.solderio.parent.R;

/**
 * The home tab: banners, today's recommended songs and the articles.
 */
public class HomeFragment extends HomeFragmentAbs {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        // The inflater and the views below are stored before initSlide and load run, since those
        // base-class methods may read these fields.
        this.inflater = inflater;
        View view = inflater.inflate(R.layout.fgt_home, container, false);
        musicLayout = (LinearLayout) view.findViewById(R.id.music_layout);
        articleLayout = (LinearLayout) view.findViewById(R.id.article_layout);
        recommendTxt = (TextView) view.findViewById(R.id.recommend_text);
        horizontalScrollView = (HorizontalScrollView) view.findViewById(R.id.horizontalScrollView);
        initSlide(view);
        load();
        return view;
    }

    /**
     * Clicks reaching this listener are ignored.
     */
    @Override
    public void onClick(View v) {
    }
}
