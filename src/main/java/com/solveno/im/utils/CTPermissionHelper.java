/*
 * Requests runtime permissions through a headless fragment attached to a FragmentActivity and
 * passes the results to a callback. requestPermissions runs doRequest directly on the main thread
 * and otherwise posts it through ThreadUtils. doRequest answers at once with all-granted results
 * when every permission is already held; otherwise it adds the fragment, flushes the transaction,
 * and asks through that fragment. The fragment forwards the result for its request code to the
 * callback and then removes itself.
 */
package com.solveno.im.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.Arrays;

public class CTPermissionHelper {

    private static final String PERMISSION_REQUEST_TAG = "CTPermissionHelper_RequestPermission";

    private static final int PERMISSION_REQUEST_CODE = 1992;

    public interface CTPermissionCallback {
        void onPermissionCallback(String[] permissions, int[] grantResults);
    }

    private static void doRequest(final Activity requestHost, final String[] permissions,
                                  final CTPermissionCallback callback) {
        try {
            // A null or empty list, or a null or destroyed host, returns without ever calling the
            // callback.
            if (null == permissions || permissions.length == 0) {
                return;
            }
            if (null == requestHost || requestHost.isDestroyed()) return;
            if (requestHost instanceof FragmentActivity) {
                Activity currentActivity = requestHost;
                //如果已经被授权过了不需要在次申请,也不需要提示用户
                boolean allHasPermission = true;
                // The first permission not granted ends the scan, and then the whole array is
                // requested, including ones already held.
                for (String permission : permissions) {
                    if (ActivityCompat.checkSelfPermission(currentActivity, permission)
                            != PackageManager.PERMISSION_GRANTED) {
                        allHasPermission = false;
                        break;
                    }
                }
                if (allHasPermission) {
                    if (null != callback) {
                        if (null != permissions) {
                            // Builds a result array of the same length with every entry
                            // PERMISSION_GRANTED, matching the shape of a real system result.
                            int[] allGranted = new int[permissions.length];
                            Arrays.fill(allGranted, PackageManager.PERMISSION_GRANTED);
                            callback.onPermissionCallback(permissions, allGranted);
                        }
                    }
                    return;
                }
                PermissionInnerFragment fragment = new PermissionInnerFragment();
                fragment.setPermissionCallback(callback);
                FragmentManager fragmentManager = ((FragmentActivity) requestHost)
                        .getSupportFragmentManager();
                // commitAllowingStateLoss lets the add go through even after the activity saved
                // its state; executePendingTransactions attaches the fragment now, which
                // Fragment.requestPermissions requires.
                fragmentManager.beginTransaction()
                        .add(fragment, PERMISSION_REQUEST_TAG)
                        .commitAllowingStateLoss();
                fragmentManager.executePendingTransactions();
                fragment.requestPermissions(permissions, PERMISSION_REQUEST_CODE);
            } else {
                // Thrown inside the try, so it is only printed and the callback never fires for a
                // plain Activity.
                throw new RuntimeException("CTPermissionHelper need FragmentActivity");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void requestPermissions(final Activity requestHost, final String[] permissions,
                                          final CTPermissionCallback callback) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            doRequest(requestHost, permissions, callback);
        } else {
            ThreadUtils.INSTANCE.post(new Runnable() {
                @Override
                public void run() {
                    doRequest(requestHost, permissions, callback);
                }
            });
        }
    }

    public static class PermissionInnerFragment extends Fragment {

        CTPermissionCallback callback;

        public void setPermissionCallback(CTPermissionCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                               int[] grantResults) {
            try {
                // Results with another request code are ignored, and the fragment then stays
                // attached.
                if (requestCode == PERMISSION_REQUEST_CODE) {
                    if (null != callback) {
                        if (null != permissions) {
                            callback.onPermissionCallback(permissions, grantResults);
                        }
                    }
                    // Removing itself after forwarding means each request leaves no fragment
                    // behind.
                    FragmentManager fragmentManager = getFragmentManager();
                    if (null != fragmentManager) {
                        fragmentManager.beginTransaction().remove(this).commitAllowingStateLoss();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
