/*
 * Pager adapter over a list that builds each page view once through the abstract getView and
 * caches it by position in a map. instantiateItem returns the view itself as the page key, which
 * is why isViewFromObject is an identity check. destroyItem only detaches the view, so the cached
 * copy can be added back later.
 */
package com.syratro.android.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BasePagerAdapter<T> extends PagerAdapter {


    protected List<T> data;
    protected LayoutInflater inflater;
    protected Context context;

    private Map<Integer,View> pagerViews;

    public BasePagerAdapter(List<T> data, Context context) {
        this.context = context;
        this.inflater=LayoutInflater.from(context);
        this.data = data;
        pagerViews = new HashMap<>();
    }

    public void setData(List<T> data) {
        this.data = data;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, giving zero pages.
        return data!=null?data.size():0;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view==o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View pagerView = pagerViews.get(position);
        if(pagerView == null){
            pagerView =this.getView(container,position);
            pagerViews.put(position,pagerView);
        }
        container.addView(pagerView);
        return pagerView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view stays in the map after removal, so the next instantiateItem for this position
        // reuses it instead of calling getView.
        container.removeView(pagerViews.get(position));
    }

    /**
     * 获取ViewPager中的布局
     * */
    public abstract View getView(ViewGroup container, int position);

}
