/*
 * Builds TextWatchers that police an EditText while the user types. Rejected input, a surrogate
 * character when emoji is true or a space when isPass is true, is undone by writing back the text
 * snapshotted in beforeTextChanged. Otherwise the text is capped at 30 characters with the
 * remainder shown in count_tv, and showView is shown or hidden by whether any text is present.
 * Every setText here runs on the same field and re-enters this watcher, so the written text passes
 * through the same checks.
 */
package com.mellelia.ue.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/**
 * textBeforeChange is static, so every watcher built here shares one value.
 */
public class TextChangeUtil {
    private static String textBeforeChange = "";

    /**
     * 
     * @param edit  输入框
     * @param count_tv 字符统计提示框
     * @param emoji true则不允许输入emoji表情，false则允许输入emoji表情
     * @param isPass true则为密码输入框，即不允许输入空格，false则为正常输入框
     * @param showView 有文字时显示、无文字时隐藏的控件
      */
    public static TextWatcher MyWatcher(final EditText edit,final TextView count_tv, boolean emoji, boolean isPass, final View showView) {
        return new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (emoji) {
                    for (char c : s.toString().toCharArray()) {
                        // Any character outside the Basic Multilingual Plane, most emoji
                        // included, makes the field revert to textBeforeChange.
                        if (Character.getType(c) == Character.SURROGATE) {
                            edit.setText(textBeforeChange);
                            return;
                        }
                    }
                }

                // Password mode returns here in every case, so with isPass true count_tv and
                // showView are never updated.
                if (isPass) {
                    for (char c : s.toString().toCharArray()) {
                        if (c == ' ') {
                            edit.setText(textBeforeChange);
                            return;
                        }
                    }
                    return;
                }
                if (count_tv != null) {
                    String text = s.toString();
                    // Example: 12 characters show "18个字符"; pasting 31 keeps the first 30 and shows
                    // "0个字符".
                    if (text.length() <= 30) {
                        count_tv.setText(30 - text.length() + "个字符");
                    } else {
                        edit.setText(text.substring(0, 30));
                        count_tv.setText("0个字符");
                    }
                }
                if (showView != null && showView.getVisibility() != View.VISIBLE) {
                    showView.setVisibility(View.VISIBLE);
                }

                // Net effect of the two checks: the view is visible with any text and INVISIBLE,
                // still taking layout space, when the field is empty.
                if (s.toString().length() == 0 && showView != null && showView.getVisibility() == View.VISIBLE) {
                    showView.setVisibility(View.INVISIBLE);
                }

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                textBeforeChange = s.toString();
            }

            public void afterTextChanged(Editable s) {
            }
        };
    }
}
