// Stand-in for RxPermissions 0.10 (com.tbruyelle.rxpermissions2): runtime permission requests as an Observable.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

/**
 * Only isGranted and request exist here; RxPermissions also offers requestEach, ensure, ensureEach
 * and shouldShowRequestPermissionRationale.
 */
public class RxPermissions {
    private static final String TAG = "RxPermissions";
    private final FragmentActivity activity;

    public RxPermissions(@NonNull FragmentActivity activity) {
        this.activity = activity;
    }

    public boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Emits true once when every permission is granted, false otherwise. */
    public Observable<Boolean> request(final String... permissions) {
        return Observable.create(emitter -> {
            List<String> missing = new ArrayList<>();
            for (String p : permissions) if (!isGranted(p)) missing.add(p);
            // An empty permission list emits true in this stub, while RxPermissions throws
            // IllegalArgumentException when no permission is given.
            if (missing.isEmpty()) {
                emitter.onNext(true);
                emitter.onComplete();
                return;
            }
            headless().ask(missing.toArray(new String[0]), emitter);
        });
    }

    private RequestFragment headless() {
        RequestFragment f = (RequestFragment) activity.getSupportFragmentManager().findFragmentByTag(TAG);
        if (f == null) {
            f = new RequestFragment();
            activity.getSupportFragmentManager().beginTransaction().add(f, TAG).commitAllowingStateLoss();
        }
        return f;
    }

    /** A view-less fragment that asks the platform and answers from onRequestPermissionsResult. */
    public static class RequestFragment extends Fragment {
        private final List<Object[]> pending = new ArrayList<>();
        private final List<ObservableEmitter<Boolean>> waiting = new ArrayList<>();

        void ask(String[] permissions, ObservableEmitter<Boolean> emitter) {
            if (isAdded()) send(permissions, emitter);
            else pending.add(new Object[]{permissions, emitter});
        }

        @SuppressWarnings({"unchecked", "deprecation"})
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            for (Object[] p : pending) send((String[]) p[0], (ObservableEmitter<Boolean>) p[1]);
            pending.clear();
        }

        @SuppressWarnings("deprecation")
        private void send(String[] permissions, ObservableEmitter<Boolean> emitter) {
            waiting.add(emitter);
            requestPermissions(permissions, waiting.size() - 1 + 42);
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            int i = requestCode - 42;
            if (i < 0 || i >= waiting.size() || waiting.get(i) == null) return;
            boolean all = grantResults.length > 0;
            for (int r : grantResults) all &= r == PackageManager.PERMISSION_GRANTED;
            ObservableEmitter<Boolean> e = waiting.set(i, null);
            e.onNext(all);
            e.onComplete();
        }
    }
}
