/*
 * Builds an alert out of plain views and adds it to the given layout. alert creates a full-size
 * dimmed cover, centers a fixed-width box in it, and stacks the title, message and OK button. Each
 * call adds its own cover, so several alerts stack with the newest on top. If building fails, the
 * error is logged and nothing is added.
 */
package com.tencent.slugsdk.minprogram;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.slugsdk.util.SlugLog;
import com.tencent.slugsdk.util.SlugUtil;

/**
 * An alert drawn inside the mini program's own layout: a dimmed cover over the pages with a box of
 * title, message and OK. OK removes it and then calls the callback.
 */
public class MinProgramDialog {
    private static final String TAG = "MinProgramDialog";
    private final Activity activity;
    /**
     * The layout the cover is added to; the OK handler removes the cover from this same layout.
     */
    private final RelativeLayout wrap;

    /**
     * Implementations run only after the cover has been removed.
     */
    public interface dialogAlertCallback {
        void callback();
    }

    public MinProgramDialog(Activity activity, RelativeLayout wrap) {
        this.activity = activity;
        this.wrap = wrap;
    }

    public void alert(String title, String msg, final dialogAlertCallback cb) {
        try {
            SlugLog.i(TAG, "alert:" + title + "|" + msg);
            final RelativeLayout cover = new RelativeLayout(activity);
            // Alpha 128 out of 255 is half-transparent black, so the page below shows through
            // dimmed.
            cover.setBackgroundColor(Color.argb(128, 0, 0, 0));
            // Taps on the cover stay on it, so the page below can't be used until OK.
            cover.setClickable(true);

            LinearLayout box = new LinearLayout(activity);
            box.setOrientation(LinearLayout.VERTICAL);
            box.setBackground(SlugUtil.getDrawableResource(activity, "slugsdk_bg_corners_dialog"));
            // The box is 280 scaled by densityPx for the screen, and its height follows its
            // content.
            RelativeLayout.LayoutParams boxLP = new RelativeLayout.LayoutParams(
                    SlugUtil.densityPx(activity, 280), RelativeLayout.LayoutParams.WRAP_CONTENT);
            boxLP.addRule(RelativeLayout.CENTER_IN_PARENT);
            cover.addView(box, boxLP);

            // One padding value is used throughout. The title has no bottom padding, so only the
            // message's top padding separates the two.
            int padding = SlugUtil.densityPx(activity, 16);
            TextView titleView = new TextView(activity);
            titleView.setText(title);
            titleView.setTextSize(17);
            titleView.setTextColor(Color.BLACK);
            titleView.setGravity(Gravity.CENTER);
            titleView.setPadding(padding, padding, padding, 0);
            box.addView(titleView);

            TextView msgView = new TextView(activity);
            msgView.setText(msg);
            msgView.setTextSize(15);
            msgView.setTextColor(Color.DKGRAY);
            msgView.setGravity(Gravity.CENTER);
            msgView.setPadding(padding, padding, padding, padding);
            box.addView(msgView);

            Button ok = new Button(activity);
            ok.setText("确定");
            ok.setTextColor(Color.parseColor("#B49C72"));
            ok.setBackground(SlugUtil.getDrawableResource(activity, "slugsdk_bg_border_top_dialog"));
            box.addView(ok, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, SlugUtil.densityPx(activity, 48)));
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cover is removed before the callback runs, so a callback that opens
                    // another alert adds it to a layout this one has already left.
                    wrap.removeView(cover);
                    // A null callback is allowed; OK then only closes the alert.
                    if (cb != null) {
                        cb.callback();
                    }
                }
            });

            // Because the cover is added last, a failure in any earlier step leaves the layout
            // untouched. MATCH_PARENT on both axes makes the cover fill the whole layout.
            wrap.addView(cover, new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }
}
