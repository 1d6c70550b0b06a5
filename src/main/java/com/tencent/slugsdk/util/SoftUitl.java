/*
 * Shows the soft keyboard for an EditText.
 */
package com.tencent.slugsdk.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class SoftUitl {
    public static void showSoftKeyBroad(Context context, EditText editText) {
        // The input method serves the focused view, so focus is taken first.
        editText.requestFocus();
        InputMethodManager manager =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
