/*
 * Feeds a list view with one centered text row for each entry of a string list the caller
 * supplies, and highlights the row whose position equals the selected index. Rows are rebuilt on
 * every getView call. When the selected row is built, the adapter passes the first two characters
 * of its text to the registered OnSelectListener. setSelectedItem only changes the stored index,
 * so the highlight and the callback move only when the list redraws its rows.
 */
package com.tencent.slugsdk.stable.webview.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tencent.slugsdk.util.SlugLog;
import com.tencent.slugsdk.util.SlugUtil;

import java.util.List;

public class DefinitionItemAdapter extends BaseAdapter {
    private String TAG = "DefinitionItemAdapter";
    private Context context;
    /**
     * Position of the highlighted row. It is compared directly with getView's position, so a value
     * outside 0..size-1 highlights no row.
     */
    private int selectedItem;
    private List<String> defnInfos;
    private OnSelectListener listener = null;


    /**
     * Receives a two-character prefix of the selected entry each time that row is drawn.
     */
    public interface OnSelectListener {
        void onSelect(String info);
    }

    public DefinitionItemAdapter(Context context, int selectedItem,
                                 List<String> list) {
        try {
            this.context = context;
            this.selectedItem = selectedItem;
            defnInfos = list;
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    @Override
    public int getCount() {
        try {
            SlugLog.i(TAG, "start getCount");
            // A null list counts as empty and gives zero rows.
            if (null != defnInfos) {
                return defnInfos.size();
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed, not the list entry at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new TextView is made on every call, and convertView is not reused. Any failure inside
        // the try is logged, and this view is still returned, possibly only partly set up.
        TextView textView = new TextView(context);
        try {
            textView.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(0, SlugUtil.dp2px(context, 28), 0,
                    SlugUtil.dp2px(context, 28));
            String itemText = defnInfos.get(position);
            textView.setText(itemText);
            textView.setTextSize(14.0f);
            // This branch runs on every redraw of the selected row, not only when the selection
            // changes. For an entry "720P HD" the listener gets "72".
            if (selectedItem == position) {
                // Report the first two characters of the selected definition
                listener.onSelect(itemText.subSequence(0, 2).toString());
                textView.setTextColor(Color.rgb(85, 149, 255));
            } else {
                textView.setTextColor(Color.rgb(255, 255, 255));
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        return textView;
    }

    public void setSelectedItem(int position) {
        selectedItem = position;
    }

    public void setListener(OnSelectListener listener) {
        this.listener = listener;
    }
}
