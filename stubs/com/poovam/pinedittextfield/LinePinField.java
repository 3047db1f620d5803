// Stand-in for the pin-edittext-field library's LinePinField (not served here): an EditText that
// takes at most 4 digits and reports the code once the 4th digit is in.
package com.poovam.pinedittextfield;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;

public class LinePinField extends AppCompatEditText {
    /**
     * Fixed at 4, unlike the library, where an XML attribute sets the number of fields.
     */
    private static final int LENGTH = 4;

    public interface OnTextCompleteListener {
        boolean onTextComplete(@NonNull String enteredText);
    }

    private OnTextCompleteListener listener;

    public LinePinField(Context context) {
        super(context);
        init();
    }

    public LinePinField(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LinePinField(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setFilters(new InputFilter[]{
                DigitsKeyListener.getInstance("0123456789"), new InputFilter.LengthFilter(LENGTH)});
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The listener's return value is ignored, unlike the library, which closes the
                // keyboard when it returns true.
                if (s.length() == LENGTH && listener != null) listener.onTextComplete(s.toString());
            }
        });
    }

    public void setOnTextCompleteListener(OnTextCompleteListener listener) {
        this.listener = listener;
    }
}
