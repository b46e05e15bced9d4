/*
 * Base fragment that holds back loadData until two things are true: its view exists, and it has
 * been marked visible through setUserVisibleHint, as in a pager. The three flags hold that state.
 * lazyLoad is called from both onViewCreated and the hint setter, so whichever event comes second
 * triggers the single load. It also keeps the same reusable root view and EventBus pairing as
 * BaseFragment.
 */
package com.syratro.android.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.syratro.android.utils.EXTKt;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseLazyFragment extends Fragment {

    protected BaseActivity mActivity;
    protected Context mContext;
    protected Bundle savedInstanceState;
    protected ViewGroup mRootView;
    private boolean mIsPrepare = false;
    private boolean mIsVisible = false;
    /**
     * Starts true and is cleared after the first load. onDestroyView sets it back so a recreated
     * view loads again.
     */
    private boolean mIsFirstLoad = true;

    protected boolean useEventBus() {
        return false;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        mActivity = (BaseActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (mRootView == null) {
            mRootView = (ViewGroup) inflater.inflate(getLayoutId(), container, false);
        }

        mContext = getActivity();

        if (useEventBus()){
            EventBus.getDefault().register(this);
        }

        this.savedInstanceState = savedInstanceState;

        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mIsPrepare = true;
        lazyLoad();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Example: a true hint that arrives before the view exists only sets mIsVisible, and the
        // load then happens in onViewCreated. A true hint that arrives after the view exists does
        // the load here.
        if (isVisibleToUser) {
            mIsVisible = true;
            lazyLoad();
        } else {
            mIsVisible = false;
        }
    }

    private void lazyLoad() {
        // All three must hold. Since mIsVisible starts false, a fragment that never receives a
        // true hint never calls loadData.
        if (mIsPrepare && mIsVisible && mIsFirstLoad) {
            loadData();
            mIsFirstLoad = false;
        }
    }

    protected void loadData() {
    }


    public abstract int getLayoutId();

    public abstract void init();


    public void showMessage(String message) {

        EXTKt.showCenterToast(message);
    }



    public void showMessage(int msgId) {

        EXTKt.showCenterToast(msgId);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mRootView != null && mRootView.getParent() != null) {
            ((ViewGroup) mRootView.getParent()).removeView(mRootView);
        }

        // Resetting all three flags means the next view must again be both created and marked
        // visible before loadData runs. A hint received earlier does not carry over.
        mIsFirstLoad = true;
        mIsPrepare = false;
        mIsVisible = false;

        if (useEventBus()){
            EventBus.getDefault().unregister(this);
        }
    }


}
