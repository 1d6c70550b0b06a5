/*
 * Shows a spinning image as a loading indicator over a page and, when loading fails, a dialog
 * whose only button closes the host activity. The constructor decodes and scales an embedded
 * bitmap and stores the new instance in a static field. The static start(), cancel(), isLoading(),
 * showErrorDialog() and destroy() all act on that one stored instance, so they do nothing until a
 * view has been constructed and again after destroy(). A typical sequence is: construct,
 * addViewToGroup(), start() while loading, then cancel() on success or showErrorDialog() on
 * failure.
 */
package com.tencent.slugsdk.newest.webview;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tencent.slugsdk.util.SlugLog;

/**
 * Being an ImageView, the indicator is just the bitmap turned about its centre by the rotation
 * animator.
 */
public class LoadingView extends ImageView {
    private final static String TAG = "LoadingView";

    /**
     * True from start() until cancel(); showError() only acts while it is set.
     */
    private boolean loading;

    /**
     * Most recently constructed instance; each new constructor call replaces it and destroy()
     * clears it.
     */
    private static LoadingView loadingView;

    /**
     * Created on the first start() and reused by later calls; while it is still null, cancel()
     * skips its whole body.
     */
    private ObjectAnimator animator;

    /**
     * Dialog title, message prefix and button label used by showError(); the URL is appended
     * directly after MESSAGE.
     */
    private final static String TITLE = "提示";
    private final static String MESSAGE = "页面加载失败，请尝试重新打开 ";
    private final static String OK = "确定";
    /**
     * Used as the value of the two centering rules in addViewToGroup(); RelativeLayout treats any
     * non-zero value for those rules as switched on.
     */
    private final static int WEBVIEW_ID = 1;
    /**
     * Activity used to build the error dialog, and the one finished when the dialog button is
     * pressed or the dialog fails.
     */
    private Activity ctx;

    public LoadingView(Activity context) {
        super(context);
        try {
            ctx = context;
            // Registering here is what lets the static methods reach this view.
            loadingView = this;
            byte[] bytes = Base64.decode(BASE64IMG, Base64.DEFAULT);
            // Scale is relative to a density of 3, so the image is 135 px there and proportionally
            // smaller on lower densities.
            float scale = getResources().getDisplayMetrics().density / 3f;
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            // Rounds to the nearest pixel. At density 2 the scale is 0.667, so 135 * 0.667 + 0.5 =
            // 90.5, which is cast to 90 px. At density 1.5 it is 67.5 + 0.5 = 68 px. Width and
            // height always stay equal.
            bitmap = Bitmap.createScaledBitmap(bitmap, (int) (135 * scale + 0.5f), (int) (135 * scale + 0.5f), true);
            setImageBitmap(bitmap);
        } catch (Exception e) {
            // If decoding or scaling fails, the view is still constructed and registered, only
            // without an image.
            SlugLog.e(TAG, e);
        }
    }

    public void addViewToGroup(SlugLayout parentView) {
        try {
            // Wrap-content size, so the view takes the scaled bitmap's size.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, WEBVIEW_ID);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, WEBVIEW_ID);
            // Adds this view to the container returned by getView(); failures such as the view
            // already having a parent are logged, not thrown.
            parentView.getView().addView(this, layoutParams);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    public static void start() {
        if (loadingView != null) {
            try {
                // Built once and kept, so repeated start() calls reuse one animator instead of
                // stacking new ones.
                if (loadingView.animator == null) {
                    ObjectAnimator animator = new ObjectAnimator();
                    animator.setPropertyName("rotation");
                    animator.setTarget(loadingView);
                    // One linear turn from 0 to 360 degrees every 900 ms, restarting forever,
                    // gives a steady spin with no pause between turns.
                    animator.setFloatValues(0, 360);

                    animator.setDuration(900);
                    animator.setRepeatMode(ObjectAnimator.RESTART);
                    animator.setRepeatCount(ObjectAnimator.INFINITE);
                    animator.setInterpolator(new LinearInterpolator());
                    loadingView.animator = animator;
                }
                loadingView.animator.start();
                loadingView.loading = true;
                // Visibility must be restored here because cancel() leaves the view INVISIBLE.
                loadingView.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                SlugLog.e(TAG, e);
            }
        }

    }

    public static void cancel() {
        try {
            if (loadingView != null && loadingView.animator != null) {
                try {
                    // The animator is cancelled only while marked loading, but the flag is cleared
                    // and the view hidden either way.
                    if (loadingView.loading) {
                        loadingView.animator.cancel();
                    }
                    loadingView.loading = false;
                    // INVISIBLE rather than GONE keeps the view's space in the layout.
                    loadingView.setVisibility(View.INVISIBLE);
                } catch (Exception ignore) {
                }
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    public static void showErrorDialog(final String url) {
        try {
            if (loadingView != null) {
                // Delegates to the stored instance so the dialog is built from that instance's
                // activity.
                loadingView.showError(url);
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    public static boolean isLoading() {
        // False when no instance is registered.
        return loadingView == null ? false : loadingView.loading;
    }

    public static void destroy() {
        try {
            // Stops and hides first, then drops the static reference so later static calls become
            // no-ops.
            cancel();
            loadingView = null;
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    private void showError(final String url) {
        try {
            // Acts only while loading. cancel() clears the flag, so a second failure report after
            // the dialog appears does nothing.
            if (loading) {
                cancel();
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                    // Not cancelable, so the back key or an outside tap cannot dismiss it and the
                    // button is the only way out. The message is MESSAGE followed by the URL; a
                    // null url is appended as the text null.
                    Dialog alertDialog = builder.setTitle(TITLE).setMessage(MESSAGE + url)
                            .setPositiveButton(OK, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Finishing the activity closes the page that failed to load.
                                    ctx.finish();
                                }
                            }).setCancelable(false).create();
                    alertDialog.show();
                    builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            return true;
                        }
                    });
                } catch (Exception e) {
                    SlugLog.e(TAG, e);
                    // If the dialog cannot be built or shown, the activity is finished at once
                    // without asking.
                    ctx.finish();
                }


            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }


    // PNG image of the spinner, decoded and scaled in the constructor
    private final static String BASE64IMG = "iVBORw0KGgoAAAANSUhEUgAAADIAAAAyCAYAAAAeP4ixAAAACXBIWXMAAAsTAAALEwEAmpwYAAAKTWlDQ1BQaG90b3Nob3AgSUNDIHByb2ZpbGUAAHjanVN3WJP3Fj7f92UPVkLY8LGXbIEAIiOsCMgQWaIQkgBhhBASQMWFiApWFBURnEhVxILVCkidiOKgKLhnQYqIWotVXDjuH9yntX167+3t+9f7vOec5/zOec8PgBESJpHmomoAOVKFPDrYH49PSMTJvYACFUjgBCAQ5svCZwXFAADwA3l4fnSwP/wBr28AAgBw1S4kEsfh/4O6UCZXACCRAOAiEucLAZBSAMguVMgUAMgYALBTs2QKAJQAAGx5fEIiAKoNAOz0ST4FANipk9wXANiiHKkIAI0BAJkoRyQCQLsAYFWBUiwCwMIAoKxAIi4EwK4BgFm2MkcCgL0FAHaOWJAPQGAAgJlCLMwAIDgCAEMeE80DIEwDoDDSv+CpX3CFuEgBAMDLlc2XS9IzFLiV0Bp38vDg4iHiwmyxQmEXKRBmCeQinJebIxNI5wNMzgwAABr50cH+OD+Q5+bk4eZm52zv9MWi/mvwbyI+IfHf/ryMAgQAEE7P79pf5eXWA3DHAbB1v2upWwDaVgBo3/ldM9sJoFoK0Hr5i3k4/EAenqFQyDwdHAoLC+0lYqG9MOOLPv8z4W/gi372/EAe/tt68ABxmkCZrcCjg/1xYW52rlKO58sEQjFu9+cj/seFf/2OKdHiNLFcLBWK8ViJuFAiTcd5uVKRRCHJleIS6X8y8R+W/QmTdw0ArIZPwE62B7XLbMB+7gECiw5Y0nYAQH7zLYwaC5EAEGc0Mnn3AACTv/mPQCsBAM2XpOMAALzoGFyolBdMxggAAESggSqwQQcMwRSswA6cwR28wBcCYQZEQAwkwDwQQgbkgBwKoRiWQRlUwDrYBLWwAxqgEZrhELTBMTgN5+ASXIHrcBcGYBiewhi8hgkEQcgIE2EhOogRYo7YIs4IF5mOBCJhSDSSgKQg6YgUUSLFyHKkAqlCapFdSCPyLXIUOY1cQPqQ28ggMor8irxHMZSBslED1AJ1QLmoHxqKxqBz0XQ0D12AlqJr0Rq0Hj2AtqKn0UvodXQAfYqOY4DRMQ5mjNlhXIyHRWCJWBomxxZj5Vg1Vo81Yx1YN3YVG8CeYe8IJAKLgBPsCF6EEMJsgpCQR1hMWEOoJewjtBK6CFcJg4Qxwicik6hPtCV6EvnEeGI6sZBYRqwm7iEeIZ4lXicOE1+TSCQOyZLkTgohJZAySQtJa0jbSC2kU6Q+0hBpnEwm65Btyd7kCLKArCCXkbeQD5BPkvvJw+S3FDrFiOJMCaIkUqSUEko1ZT/lBKWfMkKZoKpRzame1AiqiDqfWkltoHZQL1OHqRM0dZolzZsWQ8ukLaPV0JppZ2n3aC/pdLoJ3YMeRZfQl9Jr6Afp5+mD9HcMDYYNg8dIYigZaxl7GacYtxkvmUymBdOXmchUMNcyG5lnmA+Yb1VYKvYqfBWRyhKVOpVWlX6V56pUVXNVP9V5qgtUq1UPq15WfaZGVbNQ46kJ1Bar1akdVbupNq7OUndSj1DPUV+jvl/9gvpjDbKGhUaghkijVGO3xhmNIRbGMmXxWELWclYD6yxrmE1iW7L57Ex2Bfsbdi97TFNDc6pmrGaRZp3mcc0BDsax4PA52ZxKziHODc57LQMtPy2x1mqtZq1+rTfaetq+2mLtcu0W7eva73VwnUCdLJ31Om0693UJuja6UbqFutt1z+o+02PreekJ9cr1Dund0Uf1bfSj9Rfq79bv0R83MDQINpAZbDE4Y/DMkGPoa5hpuNHwhOGoEctoupHEaKPRSaMnuCbuh2fjNXgXPmasbxxirDTeZdxrPGFiaTLbpMSkxeS+Kc2Ua5pmutG003TMzMgs3KzYrMnsjjnVnGueYb7ZvNv8jYWlRZzFSos2i8eW2pZ8ywWWTZb3rJhWPlZ5VvVW16xJ1lzrLOtt1ldsUBtXmwybOpvLtqitm63Edptt3xTiFI8p0in1U27aMez87ArsmuwG7Tn2YfYl9m32zx3MHBId1jt0O3xydHXMdmxwvOuk4TTDqcSpw+lXZxtnoXOd8zUXpkuQyxKXdpcXU22niqdun3rLleUa7rrStdP1o5u7m9yt2W3U3cw9xX2r+00umxvJXcM970H08PdY4nHM452nm6fC85DnL152Xlle+70eT7OcJp7WMG3I28Rb4L3Le2A6Pj1l+s7pAz7GPgKfep+Hvqa+It89viN+1n6Zfgf8nvs7+sv9j/i/4XnyFvFOBWABwQHlAb2BGoGzA2sDHwSZBKUHNQWNBbsGLww+FUIMCQ1ZH3KTb8AX8hv5YzPcZyya0RXKCJ0VWhv6MMwmTB7WEY6GzwjfEH5vpvlM6cy2CIjgR2yIuB9pGZkX+X0UKSoyqi7qUbRTdHF09yzWrORZ+2e9jvGPqYy5O9tqtnJ2Z6xqbFJsY+ybuIC4qriBeIf4RfGXEnQTJAntieTE2MQ9ieNzAudsmjOc5JpUlnRjruXcorkX5unOy553PFk1WZB8OIWYEpeyP+WDIEJQLxhP5aduTR0T8oSbhU9FvqKNolGxt7hKPJLmnVaV9jjdO31D+miGT0Z1xjMJT1IreZEZkrkj801WRNberM/ZcdktOZSclJyjUg1plrQr1zC3KLdPZisrkw3keeZtyhuTh8r35CP5c/PbFWyFTNGjtFKuUA4WTC+oK3hbGFt4uEi9SFrUM99m/ur5IwuCFny9kLBQuLCz2Lh4WfHgIr9FuxYji1MXdy4xXVK6ZHhp8NJ9y2jLspb9UOJYUlXyannc8o5Sg9KlpUMrglc0lamUycturvRauWMVYZVkVe9ql9VbVn8qF5VfrHCsqK74sEa45uJXTl/VfPV5bdra3kq3yu3rSOuk626s91m/r0q9akHV0IbwDa0b8Y3lG19tSt50oXpq9Y7NtM3KzQM1YTXtW8y2rNvyoTaj9nqdf13LVv2tq7e+2Sba1r/dd3vzDoMdFTve75TsvLUreFdrvUV99W7S7oLdjxpiG7q/5n7duEd3T8Wej3ulewf2Re/ranRvbNyvv7+yCW1SNo0eSDpw5ZuAb9qb7Zp3tXBaKg7CQeXBJ9+mfHvjUOihzsPcw83fmX+39QjrSHkr0jq/dawto22gPaG97+iMo50dXh1Hvrf/fu8x42N1xzWPV56gnSg98fnkgpPjp2Snnp1OPz3Umdx590z8mWtdUV29Z0PPnj8XdO5Mt1/3yfPe549d8Lxw9CL3Ytslt0utPa49R35w/eFIr1tv62X3y+1XPK509E3rO9Hv03/6asDVc9f41y5dn3m978bsG7duJt0cuCW69fh29u0XdwruTNxdeo94r/y+2v3qB/oP6n+0/rFlwG3g+GDAYM/DWQ/vDgmHnv6U/9OH4dJHzEfVI0YjjY+dHx8bDRq98mTOk+GnsqcTz8p+Vv9563Or59/94vtLz1j82PAL+YvPv655qfNy76uprzrHI8cfvM55PfGm/K3O233vuO+638e9H5ko/ED+UPPR+mPHp9BP9z7nfP78L/eE8/sl0p8zAAAAIGNIUk0AAHolAACAgwAA+f8AAIDpAAB1MAAA6mAAADqYAAAXb5JfxUYAAAQQSURBVHja3NpdiFVVFAfw39yZScsKKS3oQyvUyrAQlOhDyTII+5AeMsiHwHoohUghIq23lJ6UerCXEAoSrCc1hECKJgpiqiE1QUhwsiKTIlHxYxynh1lD18v5umfO9V78w4F79l5n7/Pfe6+1/nuf2zUyMqIKLHx5Q2PRk1iN+XHfj434bMyg7/21qkJNa/A2dmARroxrEXZGXeVoBZEnsC6jfl3MVscTWVPAZnXVnfYUWOvNYl4zNmX7a/SvnoLPXY4ZOIdfMDROsl1N2I2UmpEEAm9gefyGE/gAm1IIfR+OnYX+jLrJmIUp6MZJHMZBnC/jI73YhhfrSIgI9GqQ6U54blOBAUyzuREP4Pq6tifhDtyX0l8ukZU56/1RLEso34n1Gc+tD5uk2b8n452uwZ1liCwrMLLPpZS/iaX4MpbGyfj9VNQlYVrWiOfZ9GQsq1sLELkto25HXEUxuYBNdyztY0WJDOE0JuY0fKpCuTEurZS1tL4t8Pw3Fea0fwvYnMPxZolsyskXp/BehUQGC+SnQ2khOIvID3glllgjjuOFiO1V4Qx+xHBK/REcKJsQt0eCez5C30h09jGOtkCn/YU+zMS14dwnIiEezvKjIhLld2xw8XACA52yH7no6Frw0vrSirPVaEYZXzIzUu8jC0NyzI77/eHUX3fIu07HHEyN+6PYg1/riazEioTNzzxsweY2k5iPuQ1lN8Q1gP4aFiSQqMeKmK12YVoCiXrMxfRabJrKqtyLgbsL2Myp1flEFma3kcjUIjaXTNSqRXTKw/42vmMRKXS0hq0FDLe2kcjeIja1EGlbMoy2hE27MJijvQYwOJZHNmNfRKe7ouznmIm+DnCB/lDGc3BdnVLeG0QvyOx9HfLSWTMzmCoaq/qs0Elaq2nFWYUyrqq/S1L9Ji49oyeKi40eZ56OoLANf7Tona4K/XRT9H8knP1YWSI9WOv/T2dwNR7G/XgnDiiqxAw8gwl1ZTNxb5wf7CuzsVreQKIeE/GaYqeDRTEFzzaQGEMvno5V0RSRXjye0/EkPFYhkQej3zR046Fmidzswk8JaZhVIZFbxmPTM869fG08YbQhhF5W4JHemJnhokR+w9kCjR/M2RAtrhvFQ9gd++wk/IMrcvr7W8pJZNrIn8bnOY2ezbBZilW4PZx3QvxeFXVp4i8PP5WJWh+GcEzCObwbwi1pJpZktLskZfs6IONs1+iR6TdliJzBW/jI6LHpWFk/Xs8QmIsLjGySzXl8Eu2eqSsfwnfxHsNlM/sQPo2rO6uhhvOnsjbD+AJfxV69FjvE3M/hPU0EmWHVoatAX3821WAL/h20Jhw7CwewsdP/HbS7Ipu2E9mDXRn1uzJySctkfFlsjwT4SBMJcVz4bwCKKeK8pyjrfgAAAABJRU5ErkJggg==";


}
