/*
 * Adapts an RxJava Observer to an ObserverResponseListener and can drive a progress dialog through
 * a ProgressDialogHandler. onSubscribe stores the Disposable and posts message 1 to show the
 * dialog, and onComplete and onError post message 2. onNext checks BaseResponse codes to trigger
 * logout, recharge prompts or a clock-offset update, then passes the value on. The handler is
 * given this object as its cancel listener, and onCancelProgress disposes the stored subscription.
 */
package com.syratro.android.utils.progress;

import android.content.Context;
import android.os.Message;

import com.blankj.utilcode.util.ActivityUtils;
import com.syratro.android.R;
import com.syratro.android.base.BaseResponse;
import com.syratro.android.model.user.UserDao;
import com.syratro.android.ui.activity.login.OneKeyLoginActivity;
import com.syratro.android.utils.EXTKt;
import com.syratro.android.utils.ExceptionHandle;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.HttpException;

public class ProgressObserver<T> implements Observer<T>,
        ProgressCancelListener {

    private ProgressDialogHandler mProgressDialogHandler;
    /**
     * 回调接口
     */
    private ObserverResponseListener listener;
    /**
     * 注入上下文，用来初始化对话框
     */
    private Context context;

    private Disposable disposable;

    public ProgressObserver(Context context, ObserverResponseListener listener, boolean showProgress, boolean isCancel) {
        this.listener = listener;
        this.context = context;
        if (showProgress) {
            // Without showProgress the handler stays null, so the show and hide helpers below do
            // nothing.
            mProgressDialogHandler = new ProgressDialogHandler(context, this, isCancel);
        }
    }

    /**
     * 显示加载框
     */
    private void showProgressDialog() {
        if (mProgressDialogHandler != null) {
            Message message = mProgressDialogHandler.obtainMessage(1);
            message.sendToTarget();
        }
    }

    /**
     * 隐藏加载框
     */
    private void dismissProgressDialog() {
        if (mProgressDialogHandler != null) {
            Message message = mProgressDialogHandler.obtainMessage(2);
            message.sendToTarget();
            // Dropping the handler makes any later dismiss or show a no-op, so the hide message is
            // sent at most once.
            mProgressDialogHandler = null;
        }
    }

    /**
     * 订阅开始时调用
     */
    @Override
    public void onSubscribe(Disposable disposable) {
        this.disposable = disposable;
        showProgressDialog();
    }

    @Override
    public void onNext(T t) {
        if (t instanceof BaseResponse) {
            BaseResponse result = (BaseResponse) t;
            if (result.getCode() == 401) {
                //未登录
                if (!(ActivityUtils.getTopActivity() instanceof OneKeyLoginActivity)) {
                    // Skipped when the login screen is already on top, so a 401 arriving there
                    // does not trigger logout.
                    UserDao.INSTANCE.logout(context, false);
                }
            } else if (result.getCode() == 10164) {
                EXTKt.showRechargeCoin(context);
            } else if (result.getCode() == 10130) {
                EXTKt.showVipRechargePopup(context, result.message, 0);
            } else {
                int now = 0;
                // System.currentTimeMillis() / 1000 is long division that already truncates, so
                // floor changes nothing; the stored offset is local minus server seconds, e.g.
                // local 1000 and getTime() 990 store 10.
                now = (int) Math.floor(System.currentTimeMillis() / 1000);
                UserDao.INSTANCE.setTimeDecStr(now - result.getTime());
            }
        }
        listener.onNext(t);
    }

    @Override
    public void onError(Throwable e) {
        dismissProgressDialog();

        if (e instanceof ExceptionHandle.ResponeThrowable) {
            listener.onError((ExceptionHandle.ResponeThrowable) e);
        } else {
            // Other throwables are wrapped with code 1000, so the listener always receives a
            // ResponeThrowable.
            listener.onError(new ExceptionHandle.ResponeThrowable(e, 1000));
        }
        // These checks test the original e, not the wrapped value; any type other than these four
        // shows no toast.
        if (e instanceof UnknownHostException) {
            EXTKt.showCustomToast(R.mipmap.icon_toast_failed, "网络异常");
        } else if (e instanceof SocketTimeoutException || e instanceof HttpException) {
            EXTKt.showCustomToast(R.mipmap.icon_toast_failed, "请求超时");
        } else if (e instanceof ConnectException) {
            EXTKt.showCustomToast(R.mipmap.icon_toast_failed, "连接失败");
        }
    }

    /**
     * 完成，隐藏进度条
     */
    @Override
    public void onComplete() {
        dismissProgressDialog();
    }

    /**
     * 取消对话框
     */
    @Override
    public void onCancelProgress() {
        // Requires onSubscribe to have run first; before that, disposable is null and this line
        // throws NullPointerException.
        if (!this.disposable.isDisposed()) {
            this.disposable.dispose();
        }
    }
}
