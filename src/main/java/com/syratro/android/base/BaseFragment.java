/*
 * Base for the app's fragments. It inflates the layout named by getLayoutId once and keeps that
 * root view when the view is recreated, and it runs init after the host activity is created. When
 * a subclass returns true from useEventBus, it registers with the default EventBus for the view's
 * lifetime. Hosts must be BaseActivity instances, since both onAttach and onCreateView cast to
 * that type.
 */
package com.syratro.android.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.syratro.android.utils.EXTKt;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseFragment extends Fragment {

    public BaseActivity mActivity;

    protected Bundle savedInstanceState;

    protected ViewGroup mRootView;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (BaseActivity) context;
    }

    protected boolean useEventBus() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The root is inflated only the first time. Later calls return the same view, which
        // onDestroyView has detached from its old parent so it can be added again.
        if (mRootView == null) {
            mRootView = (ViewGroup) inflater.inflate(getLayoutId(), container, false);
        }

        mActivity = (BaseActivity) getActivity();
        // Registration here is paired with the unregister in onDestroyView, so subscriptions
        // follow the view lifecycle rather than the fragment's.
        if (useEventBus()){
            EventBus.getDefault().register(this);
        }

        this.savedInstanceState = savedInstanceState;

        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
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
        // A view can have only one parent, so the kept root must be removed from its container
        // before the next onCreateView hands it back.
        if (mRootView != null && mRootView.getParent() != null) {
            ((ViewGroup) mRootView.getParent()).removeView(mRootView);
        }

        if (useEventBus()) {
            EventBus.getDefault().unregister(this);
        }

    }


}
