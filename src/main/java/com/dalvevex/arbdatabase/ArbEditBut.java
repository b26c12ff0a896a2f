/*
 * Provides an edit field with a button drawable inside it: at the left edge when isRight1 is set,
 * otherwise at the right. A tap released over that area calls clickButton, and text changes and
 * focus changes call clickAfterText and clickFocus; all three are empty hooks for subclasses.
 * Every constructor runs reloadSetting, which attaches the listeners once and sizes the button
 * square to the view height. Text and layout changes run it again. Typed getters parse the text
 * and fall back to 0, while setters format the value and then refresh the button.
 */
package com.dalvevex.arbdatabase;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dalvevex.arbstandard.ArbConvert;

public class ArbEditBut extends AppCompatEditText {
    public Drawable bmpButton;
    /**
     * Copied from the setting when the object is built; a later change to the setting does not
     * affect existing fields.
     */
    public boolean isRight1 = ArbDbSetting.isUseRightLang;
    public boolean isReadOnly = false;

    public ArbEditBut(Context context) {
        super(context);
        reloadSetting(0);
    }

    public ArbEditBut(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        reloadSetting(1);
    }

    public ArbEditBut(Context context, AttributeSet attrs) {
        super(context, attrs);
        reloadSetting(2);
    }

    /**
     * Called from the text watcher on every text change, so the button drawable is reapplied after
     * each edit.
     */
    public void refresh() {
        reloadSetting(10);
        setButton();
    }

    private void reloadSetting(int id) {
        startSettingEvent();
        reloadButton();
    }

    private boolean isStartButton = true;

    /**
     * Before layout the height is 0, so a 32-pixel square is used and the flag stays set so the
     * next call tries again. Once a real height is seen, for example 48, the bounds become 48 by
     * 48 and later calls skip resizing.
     */
    private void reloadButton() {
        if (isStartButton == true) {
            reloadImage();
            int h = getHeight();
            if (h == 0) {
                h = 32;
            } else {
                isStartButton = false;
            }
            bmpButton.setBounds(0, 0, h, h);
            setButton();
        }
    }

    private boolean isStartEvent = true;

    /**
     * The flag makes sure that repeated calls from refresh and layout changes do not stack
     * duplicate listeners.
     */
    private void startSettingEvent() {
        if (isStartEvent) {
            isStartEvent = false;
            setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    // The hit zone is a square as wide as the view is tall, placed next to the
                    // padding. With width 300, right padding 10 and height 48, a right-side button
                    // responds to x greater than 242.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (isRight1) {
                            if (event.getX() < getHeight() + getPaddingLeft()) {
                                clickButton();
                            }
                        } else {
                            if (event.getX() > getWidth() - getPaddingRight() - getHeight()) {
                                clickButton();
                            }
                        }
                    }
                    // Returning false lets the normal edit-text handling, such as cursor placement
                    // and the keyboard, run after the button check.
                    return false;
                }
            });
            addTextChangedListener(new TextWatcher() {
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    refresh();
                }

                public void afterTextChanged(Editable s) {
                    clickAfterText();
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }
            });
            setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View arg0, boolean arg1) {
                    clickFocus(arg1);
                }
            });
            addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Layout changes are what give reloadButton a real height after the first
                    // 32-pixel guess.
                    reloadSetting(11);
                }
            });
        }
    }

    /**
     * Falls back to an empty string if reading the text throws.
     */
    public String getStr() {
        String r = "";
        try {
            r = getText().toString();
            if (r == null) r = "";
        } catch (Exception e) {
        }
        return r;
    }

    /**
     * Any parse failure is caught and gives 0, so an empty field and an invalid number read the
     * same.
     */
    public int getInt() {
        int r = 0;
        try {
            r = ArbConvert.StrToInt(getStr());
        } catch (Exception e) {
        }
        return r;
    }

    public double getDouble() {
        double r = 0;
        try {
            r = ArbConvert.StrToDouble(getStr());
        } catch (Exception e) {
        }
        return r;
    }

    public void setStr(String txt) {
        setText(txt);
        refresh();
    }

    public void setInt(int txt) {
        setStr(Integer.toString(txt));
    }

    public void setDouble2(double txt) {
        setStr(Double.toString(txt));
    }

    public void setPrice(double txt) {
        setStr(ArbDbFormat.price(txt));
    }

    public void setQty(double txt) {
        setStr(ArbDbFormat.qty(txt));
    }

    public void setPrice(String txt) {
        setStr(ArbDbFormat.price(txt));
    }

    public void setQty(String txt) {
        setStr(ArbDbFormat.qty(txt));
    }

    public void clickButton() {
    }

    public void clickAfterText() {
    }

    public void clickFocus(boolean hasFocus) {
    }

    /**
     * The default drawable is loaded only when none is set, so a subclass or caller can assign
     * bmpButton first to use its own image.
     */
    public void reloadImage() {
        if (bmpButton == null) {
            bmpButton = getResources().getDrawable(R.drawable.arb_remove);
        }
    }

    /**
     * Keeps the top and bottom drawables and the side opposite the button. In read-only mode the
     * button side is set to null, so the button is removed.
     */
    public void setButton() {
        if (isReadOnly == true) {
            setCompoundDrawables(isRight1 ? null : getCompoundDrawables()[0]
                    , getCompoundDrawables()[1]
                    , isRight1 ? getCompoundDrawables()[2] : null
                    , getCompoundDrawables()[3]);
        } else {
            if (isRight1) {
                setCompoundDrawables(getBitmap()
                        , getCompoundDrawables()[1]
                        , getCompoundDrawables()[2]
                        , getCompoundDrawables()[3]);
            } else {
                setCompoundDrawables(getCompoundDrawables()[0]
                        , getCompoundDrawables()[1]
                        , getBitmap()
                        , getCompoundDrawables()[3]);
            }
        }
    }

    public Drawable getBitmap() {
        return bmpButton;
    }

    /**
     * Clears the key listener so typing has no effect. The button disappears only on the next
     * setButton call, which refresh or any text change triggers.
     */
    public void setReadOnly() {
        setKeyListener(null);
        isReadOnly = true;
    }
}
