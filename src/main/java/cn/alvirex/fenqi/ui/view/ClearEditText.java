/*
 * Combines an EditText with a clear button, an optional leading icon, a password visibility
 * checkbox, a cancel label and an underline into one input widget. init inflates the layout and
 * wires the listeners, and the two attribute constructors then apply the styled textHint. Focus
 * changes drive both the clear button and the underline colour. The checkbox switches the field
 * between masked and plain password input. Most public methods forward straight to the inner
 * views, and focus requests on the frame are redirected to the EditText.
 */
package cn.alvirex.fenqi.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.alvirex.fenqi.R;

/**
 * 可清除的输入框
 */
public class ClearEditText extends FrameLayout {
    private EditText mEtContent;
    private ImageView mImgClean;
    private ImageView mIconImage;
    private CheckBox mCbPassword;
    private TextView mCancelText;
    private View mLine;
    /**
     * Holds only the most recently added watcher; earlier ones stay registered on the EditText.
     */
    private TextWatcher watcher;

    public ClearEditText(Context context) {
        super(context);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        // Runs after init, so mEtContent already exists; an empty or absent textHint keeps the
        // layout's own hint.
        TypedArray a = getContext().obtainStyledAttributes(attrs,
                R.styleable.YMJ_CleanEdittext);
        String textValue = a.getString(R.styleable.YMJ_CleanEdittext_textHint);
        if (!TextUtils.isEmpty(textValue)) {
            mEtContent.setHint(textValue);
        }
        a.recycle();
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
        TypedArray a = getContext().obtainStyledAttributes(attrs,
                R.styleable.YMJ_CleanEdittext);
        String textValue = a.getString(R.styleable.YMJ_CleanEdittext_textHint);
        if (!TextUtils.isEmpty(textValue)) {
            mEtContent.setHint(textValue);
        }
        a.recycle();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.ymj_view_clean_edittext, this, true);
        mEtContent = (EditText) findViewById(R.id.view_clean_edit);
        mImgClean = (ImageView) findViewById(R.id.view_clean_img);
        mIconImage = (ImageView) findViewById(R.id.input_icon_image);
        mCbPassword = (CheckBox) findViewById(R.id.view_password_checkbox);
        mCancelText = (TextView) findViewById(R.id.view_cancel_text);
        mLine = findViewById(R.id.view_clean_line);
        // Both start hidden; setPasswordType, setPasswordButtonVisible, setCleanButton or gaining
        // focus with text shows them later.
        mCbPassword.setVisibility(GONE);
        mImgClean.setVisibility(GONE);

        mImgClean.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEtContent != null) {
                    // Clearing the text does not hide this button; it stays until focus changes or
                    // setCleanButton is called.
                    mEtContent.setText("");
                }
            }
        });
        mEtContent.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The clear button is decided only when focus changes, not while typing. Gaining
                // focus with text shows it; empty text or losing focus hides it. The underline
                // takes the selected colour only while focused.
                if (hasFocus) {
                    if (!TextUtils.isEmpty(mEtContent.getText().toString())) {
                        mImgClean.setVisibility(VISIBLE);
                    } else {
                        mImgClean.setVisibility(GONE);
                    }
                    mLine.setBackgroundResource(R.color.ymj_edittext_bg_line_select);
                } else {
                    mImgClean.setVisibility(GONE);
                    mLine.setBackgroundResource(R.color.ymj_edittext_bg_line);
                }
            }
        });
        mCbPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Unchecked masks the text; checked shows it as a visible password.
                if (!isChecked) {//暗文
                    mEtContent.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

                } else {//明文
                    mEtContent.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

                }
                // After the input type changes, the cursor is moved to the end of any existing
                // text.
                if (!TextUtils.isEmpty(mEtContent.getText().toString()))
                    mEtContent.setSelection(mEtContent.getText().length());
            }
        });
    }

    public void showCancelText() {
        mCancelText.setVisibility(VISIBLE);
    }

    public void setCancelText(String str) {
        mCancelText.setText(str);
    }

    public void setCancelText(int resid) {
        mCancelText.setText(resid);
    }

    public void setCancelClick(OnClickListener listener) {
        mCancelText.setOnClickListener(listener);
    }

    public void setImageIcon(int resId) {
        mIconImage.setImageResource(resId);
    }

    public void setImageIconVisible(int visible) {
        mIconImage.setVisibility(visible);
    }

    public EditText getEditText() {
        return mEtContent;
    }

    public void setTextHint(int resid) {
        mEtContent.setHint(resid);
    }

    public void setText(String text) {
        mEtContent.setText(text);
    }

    public void setTextHint(String text) {
        mEtContent.setHint(text);
    }

    public String getContent() {
        // Both branches give the current text, and for an empty field that is "".
        return TextUtils.isEmpty(mEtContent.getText().toString()) ? "" : mEtContent.getText().toString();
    }

    public boolean isEmpty() {
        return TextUtils.isEmpty(mEtContent.getText().toString());
    }

    public void setCleanButton(boolean isShow) {
        if (isShow) {
            mImgClean.setVisibility(VISIBLE);
        } else {
            mImgClean.setVisibility(GONE);
        }
    }

    public void setPasswordButtonVisible(int visibility) {
        mCbPassword.setVisibility(visibility);
    }

    /**
     * Forcing the box checked selects plain-text mode. CompoundButton only calls the listener on a
     * real change, so a box that is already checked keeps the current input type.
     */
    public void setPasswordType(boolean isPassword) {
        if (isPassword) {
            mCbPassword.setVisibility(VISIBLE);
        } else {
            mCbPassword.setVisibility(GONE);
        }
        mCbPassword.setChecked(true);
    }

    /**
     * Adds rather than replaces, so each call registers one more watcher.
     */
    public void setOnTextChangeListener(TextWatcher watcher) {
        this.watcher = watcher;
        mEtContent.addTextChangedListener(watcher);
    }

    public void setInputType(int type) {
        mEtContent.setInputType(type);
    }

    public boolean isEditTextFocused() {
        return mEtContent.isFocused();
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        // Returns the EditText's result, so this path never gives focus to the frame itself.
        return mEtContent.requestFocus(direction, previouslyFocusedRect);
    }

    @Override
    public void setFocusable(boolean focusable) {
        // Only the inner EditText's focusability changes; the frame keeps its own.
        mEtContent.setFocusable(focusable);
    }

    /**
     * 设置edittext光标,横线等错误状态
     */
    public void setEditError() {
        // View.requestFocus() ends in the override above, so the EditText gets focus, and the
        // underline switches to the selected colour to mark the error.
        requestFocus();
        mLine.setBackgroundResource(R.color.ymj_edittext_bg_line_select);
    }

    /**
     * 设置横线不显示
     */
    public void setLineGone() {
        mLine.setVisibility(GONE);
    }

}
