/*
 * Supplies a list with one centered TextView per string in defnInfos, coloring the row at
 * selectedItem blue and every other row white. While it builds the selected row, getView also
 * passes the first two characters of that row's text to the registered OnSelectListener, so the
 * listener fires each time the list redraws that row, not only when setSelectedItem is called.
 * setSelectedItem only stores the index; the list has to be refreshed, for example through
 * notifyDataSetChanged, before the new color and callback appear.
 */
package com.tencent.slugsdk.newest.webview.adapter;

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

    private Context context;
    private List<String> defnInfos;
    private int selectedItem;
    private String TAG = "DefinitionItemAdapter";
    private OnSelectListener listener = null;

    public DefinitionItemAdapter(Context context, int selectedItem,List<String> defnInfos) {
        try {
            this.context = context;
            this.selectedItem = selectedItem;
            this.defnInfos = defnInfos;
        }catch(Exception e) {
           SlugLog.e(TAG,e);
        }

    }

    @Override
    public int getCount() {
        try {
            SlugLog.i(TAG, "start getCount");
            // A null list counts as empty, so the list shows no rows.
            if(defnInfos != null) {
                return defnInfos.size();
            }
        }catch(Exception e) {
            SlugLog.e(TAG,e);
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself as an Integer, not the string at that position.
        return position;
    }


    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is never reused; each call builds a fresh TextView, so all of the row
        // styling below is applied from scratch every time.
        TextView textView=new TextView(context);
        try {
            textView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT));
            textView.setGravity(Gravity.CENTER);
            // 28 dp of top and bottom padding sets each row's height around its text.
            textView.setPadding(0, SlugUtil.dp2px(context,28),0,SlugUtil.dp2px(context,28));
            String info =defnInfos.get(position);
            textView.setText(info);
            textView.setTextSize(14);
            if (selectedItem == position) {
                if (listener != null) {
                    // Only the first two characters are sent, so a row text of "1080P" gives "10";
                    // text shorter than two characters throws here, and the catch logs it, leaving
                    // the row with its text but no color set.
                    listener.onSelect(info.subSequence(0,2).toString());
                }
                textView.setTextColor(Color.rgb(85, 149, 255));
            }
            else {
                textView.setTextColor(Color.rgb(255, 255, 255));
            }
        }catch(Exception e) {
            SlugLog.e(TAG,e);
        }
        return textView;
    }

    public void setSelectedItem(int position) {
        selectedItem = position;
    }

    public interface OnSelectListener{
        void onSelect(String selected);
    }

    public void setListener(OnSelectListener listener){
        this.listener = listener;
    }

}
