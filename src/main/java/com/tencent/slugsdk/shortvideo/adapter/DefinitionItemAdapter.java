/*
 * A list adapter that shows each definition key as a centered TextView whose text is looked up in
 * ShortVideoConstants.QUALITY_MAP; keys missing from the map show empty text. The row at
 * selectedItem is drawn yellow and the others white, and each time that row is built its key is
 * reported through OnSelectListener, so setListener has to be called before the list renders.
 * Exceptions are caught and logged instead of being thrown to the list.
 */
package com.tencent.slugsdk.shortvideo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tencent.slugsdk.shortvideo.ShortVideoConstants;
import com.tencent.slugsdk.util.SlugLog;
import com.tencent.slugsdk.util.SlugUtil;

import java.util.List;

public class DefinitionItemAdapter extends BaseAdapter {

    private String    TAG     = "DefinitionItemAdapter";
    private Context   context;
    private int       selectedItem;
    private List<String> defnInfos;
    private OnSelectListener listener     = null;

    public DefinitionItemAdapter(Context context, int selectedItem, List<String> defnInfos) {
        super();
        try {
            this.context = context;
            this.selectedItem = selectedItem;
            this.defnInfos=defnInfos;
        }catch (Exception e){
            SlugLog.e(TAG, e);
        }
    }

    @Override
    public int getCount() {
        try {
            // A null list counts as zero rows, so getView is never asked for a position in it.
            return defnInfos != null ? defnInfos.size() : 0;
        }catch (Exception e){
            SlugLog.e(TAG, e);
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the key string; callers needing the key must read it
        // from their own list.
        return position;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // A fresh TextView is built on every call and the recycled view argument is ignored, so
        // each row is always restyled from scratch.
        TextView item = new TextView(context);
        try {
            item.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            item.setGravity(Gravity.CENTER);
            item.setPadding(0, SlugUtil.dp2px(context,28), 0, SlugUtil.dp2px(context,28));

            String value = ShortVideoConstants.QUALITY_MAP.get(defnInfos.get(position));

            item.setText(value != null ? value : "");
            item.setTextSize(16);

            if (selectedItem == position) {
                // This fires every time the selected row is rebuilt (scrolling,
                // notifyDataSetChanged), so the listener may get the same key many times; a key
                // missing from the map is reported as an empty string.
                listener.onSelect(value != null ? defnInfos.get(position) : "");
                item.setTextColor(Color.parseColor("#FFED57"));
            } else {
                item.setTextColor(Color.parseColor("#FFFFFF"));
            }


        }catch (Exception e){
            SlugLog.e(TAG, e);
        }
        return item;
    }

    /**
     * Only stores the index; the highlight moves once the list rebuilds its rows, for example
     * after notifyDataSetChanged.
     */
    public void setSelectedItem(int selectedItem) {
        this.selectedItem = selectedItem;
    }

    public void setListener(OnSelectListener listener) {
        this.listener = listener;
    }

    public interface OnSelectListener {
        void onSelect(String text);
    }
}
