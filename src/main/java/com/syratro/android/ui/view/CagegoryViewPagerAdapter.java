/*
 * Hands a list of prebuilt views to a ViewPager. instantiateItem attaches the view at a position
 * and returns that same view as the page key, isViewFromObject matches keys by identity, and
 * destroyItem detaches the view again. Views are reused rather than recreated, so each must have
 * no other parent when it is attached.
 */
package com.syratro.android.ui.view;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/** Pages a fixed list of views, one per page. */
public class CagegoryViewPagerAdapter extends PagerAdapter {
    private final List<View> mViews;

    public CagegoryViewPagerAdapter(List<View> views) {
        mViews = views;
    }

    @Override
    public int getCount() {
        return mViews.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = mViews.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
