/*
 * A bottom popup for typing a short chat message, limited to MAX_LEN characters, with a keyboard
 * shown shortly after it opens. Every way of closing goes through onDismiss: a tap on the empty
 * area, the IME Done action, a resize of the container, or the IME Send action, which alone
 * reports through onSendText while the others report through onComplete. onDismiss reads the text,
 * with outer whitespace trimmed and then passed through TextUitl.delSpace, before clearing the
 * field, so the next show starts empty unless a draft is passed in.
 */
package com.tencent.slugsdk.shortvideo.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.slugsdk.R;
import com.tencent.slugsdk.util.SoftUitl;
import com.tencent.slugsdk.util.TextUitl;

public class ChatPopwindow {

    public PopupWindow popWindow;
    private View view;
    /**
     * This popup's length limit, set by its constructor.
     */
    public int MAX_LEN = 20;
    private Context mActivity;
    private OnCallback callback;
    public EditText editText;
    private View mEmptyView;
    private Handler mHandler;

    public ChatPopwindow(Context mActivity, int maxLen) {
        this.mActivity = mActivity;
        MAX_LEN = maxLen;
        view = LayoutInflater.from(mActivity).inflate(R.layout.slugsdk_svideo_chat_window, null);
        popWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        editText = view.findViewById(R.id.edit_text);
        editText.setHintTextColor(mActivity.getResources().getColor(R.color.slugsdk_input_text_hint));
        // The length filter also applies to setText, so a draft passed to show(View, String) is
        // cut to MAX_LEN characters.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_LEN)});
        mEmptyView = view.findViewById(R.id.empty_view);
        popWindow.setFocusable(true);
        popWindow.setBackgroundDrawable(new BitmapDrawable());
        // Resize mode makes the window change size when the keyboard opens or closes, which is
        // what the container's resize listener below reacts to.
        popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mEmptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDismiss(false);
            }
        });

        final ResizeLinerlayout resizeLinerlayout = view.findViewById(R.id.pop_chat_tainer);

        if (mHandler == null) {
            mHandler = new Handler();
        }
        // The resize listener is attached only 500 ms after construction; from then on any resize
        // of the container closes the window as a completion, not a send.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                resizeLinerlayout.setOnResizeRelativeListener(new ResizeLinerlayout.OnResizeRelativeListener() {
                    @Override
                    public void OnResizeRelative(int l, int t, int r, int b) {
                        onDismiss(false);
                    }
                });
            }
        }, 500);

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Send and Done both close the window but pick different callbacks; returning
                // false leaves the editor's default handling of the action in place.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    onDismiss(true);
                }
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onDismiss(false);
                }
                return false;
            }
        });
    }

    /**
     * With no callback set, the text is still discarded and the window still closes.
     */
    public void onDismiss(boolean send) {
        String chatContent = TextUitl.delSpace(editText.getText().toString().trim());
        if (this.callback != null) {
            if (send) {
                this.callback.onSendText(chatContent);
            }else {
                this.callback.onComplete(chatContent);
            }
        }
        // The text has already been read above, so clearing it here only resets the field for the
        // next show.
        editText.clearFocus();
        editText.setText("");
        popWindow.dismiss();
    }

    public void show(View view) {
        // Anchored to the bottom of the given view's window with a vertical offset of -500.
        popWindow.showAtLocation(view, Gravity.BOTTOM, 0, -500);
        // The keyboard is requested 150 ms later through the popup's own content view, giving the
        // window time to attach and take focus first.
        this.view.postDelayed(new Runnable() {
            @Override
            public void run() {
                SoftUitl.showSoftKeyBroad(mActivity, editText);
            }
        }, 150);
    }

    public void show(View v,String text) {
        // A call while the window is open is ignored, so a draft being typed is never overwritten.
        if(popWindow.isShowing()){
            return;
        }
        show(v);
        if(!TextUtils.isEmpty(text)){
            editText.setText(text);
            // When the draft reaches the limit the cursor goes to MAX_LEN-1; with MAX_LEN 20 and a
            // 25-character draft, the field holds 20 characters and the cursor sits before the
            // last one.
            if(text.length()>=MAX_LEN){
                editText.setSelection(MAX_LEN-1);
            }else{
                editText.setSelection(text.length());
            }
        }
    }

    public void setCallback(OnCallback callback) {
        this.callback = callback;
    }

    public interface OnCallback {
        void onComplete(String chatContent);

        void onSendText(String chatContent);
    }
}
