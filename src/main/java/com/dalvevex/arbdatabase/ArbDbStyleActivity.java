/*
 * Base activity that applies display settings from ArbDbSetting when it is created and offers
 * helpers that realign text inside LinearLayout trees. onCreate calls reloadOrientation. With
 * auto-rotate off, that method locks the screen to landscape. With it on, it pins a non-main
 * activity to whichever orientation getOrientation reads from the display size. The gravity
 * helpers take a layout id or a dialog, check the isUseRightAutoLang setting, and walk the
 * layout's children. Exceptions are passed to ArbDbGlobal.addError or swallowed, so callers get
 * false instead of a throw.
 */
package com.dalvevex.arbdatabase;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dalvevex.billing.ArbBillingAccounting;

public class ArbDbStyleActivity extends ArbBillingAccounting {
    /**
     * When true and auto-rotate is on, reloadOrientation requests no orientation at all, so this
     * activity keeps the system's default rotation behavior.
     */
    public boolean isMainActivity = false;

    /**
     * With auto-rotate off, the activity is always locked to sensor landscape. With it on, a
     * non-main activity is locked to the orientation it has right now; for example, a 1080x1920
     * display locks to sensor portrait. The sensor variants still allow the 180-degree flip within
     * that orientation.
     */
    public  void    reloadOrientation() {
        try {
            if (!ArbDbSetting.isAutoRotate) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                if (!isMainActivity) {
                    if (getOrientation() == OrientationScreen.LANDSCAPE) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    }
                }
            }
        } catch (Exception e) {
            ArbDbGlobal.addError("0104", e);
        }
    }

    /**
     * Reports LANDSCAPE whenever auto-rotate is off, whatever the real display is. Otherwise it
     * compares the current display metrics, so a square display with equal width and height counts
     * as PORTRAIT.
     */
    public OrientationScreen getOrientation() {
        OrientationScreen res  = OrientationScreen.PORTRAIT;
        if (!ArbDbSetting.isAutoRotate) {
            res  = OrientationScreen.LANDSCAPE;
        } else {
            if (this.getResources().getDisplayMetrics().widthPixels >
                this.getResources().getDisplayMetrics().heightPixels) {
                res = OrientationScreen.LANDSCAPE;
            } else {
                res = OrientationScreen.PORTRAIT;
            }
        }
        return res;
    }

    public enum OrientationScreen {
        LANDSCAPE,  PORTRAIT
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // reloadOrientation catches its own exceptions, and the keep-screen step has its own try,
        // so a failure in either still lets hideKeyboardStart run.
        reloadOrientation();
        try {
            if (ArbDbSetting.isKeepScreen) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        } catch (Exception e) {
            ArbDbGlobal.addError("0104", e);
        }
        hideKeyboardStart();
    }

    public class menu_click implements View.OnClickListener {
        public void onClick(View v) {
            finish();
        }
    }

    /**
     * Uses the isUseRightAutoLang setting as the enable flag, so it returns false while that
     * setting is off.
     */
    public boolean gravityTextView(Dialog dlg, int layoutID) {
        try {
            return gravityTextView(dlg, layoutID,
                    ArbDbSetting.isUseRightAutoLang);
        } catch (Exception e) {
            ArbDbGlobal.addError("0045", e);
        }
        return false;
    }

    /**
     * Returns true whenever isEnable is true and the cast succeeds, even if the id is not in the
     * dialog. A null layout makes the LinearLayout overload throw, but that overload swallows its
     * own exception.
     */
    public boolean gravityTextView(Dialog dlg, int layoutID, boolean isEnable) {
        try {
            if (isEnable) {
                LinearLayout layout = (LinearLayout) dlg.findViewById(layoutID);
                gravityTextView(layout);
                return true;
            }
        } catch (Exception e) {
            ArbDbGlobal.addError("0045", e);
        }
        return false;
    }

    /**
     * Same as the dialog overload, but it searches this activity's content view. A view with this
     * id that is not a LinearLayout fails the cast, is logged through addError, and the method
     * returns false.
     */
    public boolean gravityTextView(int layoutID) {
        try {
            if (ArbDbSetting.isUseRightAutoLang) {
                LinearLayout layout =
                        (LinearLayout) findViewById(layoutID);
                gravityTextView(layout);
                return true;
            }
        } catch (Exception e) {
            ArbDbGlobal.addError("0045", e);
        }
        return false;
    }

    /**
     * Recurses into nested LinearLayouts. Radio buttons and check boxes are aligned right, plain
     * TextViews are aligned left, and Buttons and EditTexts keep their gravity. The instanceof
     * order matters: RadioButton and CheckBox are Buttons, and Button and EditText are TextViews,
     * so each subclass must be tested before its parent. Any exception ends the walk silently, and
     * children already handled stay changed.
     */
    public void gravityTextView(LinearLayout layout) {
        try {
            int     i = 0;
            int     count = layout.getChildCount();

            while (i < count) {
                View    vwC = layout.getChildAt(i);
                if (vwC instanceof LinearLayout) {
                    LinearLayout layoutHold = (LinearLayout) vwC;
                    gravityTextView(layoutHold);
                } else {
                    if (vwC instanceof RadioButton) {
                        RadioButton radioButton =
                                (RadioButton) vwC;
                        radioButton.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                    } else {
                        if (vwC instanceof CheckBox) {
                            CheckBox checkBox =
                                    (CheckBox) vwC;
                            checkBox.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                        } else {
                            if (vwC instanceof Button) {
                            } else {
                                if (vwC instanceof EditText) {
                                } else {
                                    if (vwC instanceof TextView) {
                                        TextView    textView = (TextView) vwC;
                                        textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                                    } else {
                                    }
                                }
                            }
                        }
                    }
                }
                i++;
            }
        } catch (Exception e) {}
    }

    /**
     * Sets the root layout to LEFT before handling its direct LinearLayout children. Returns true
     * only when the setting is on and both the lookup and the cast succeed.
     */
    public boolean gravityLayoutView(int layoutID) {
        try {
            if (ArbDbSetting.isUseRightAutoLang) {
                LinearLayout layout =
                        (LinearLayout) findViewById(layoutID);
                layout.setGravity(Gravity.LEFT);
                gravityLayoutView(layout);
                return true;
            }
        } catch (Exception e) {
            ArbDbGlobal.addError("0045", e);
        }
        return false;
    }

    /**
     * Only direct LinearLayout children get LEFT gravity. Their contents are then handled by
     * gravityTextView, not by this method, so deeper layouts keep their own gravity while the text
     * views inside them are still realigned.
     */
    public void gravityLayoutView(LinearLayout layout) {
        try {
            int     i = 0;
            int     count = layout.getChildCount();

            while (i < count) {
                View    vwC = layout.getChildAt(i);
                if (vwC instanceof LinearLayout) {
                    LinearLayout layoutHold = (LinearLayout) vwC;
                    layoutHold.setGravity(Gravity.LEFT);
                    gravityTextView(layoutHold);
                } else {
                }
                i++;
            }
        } catch (Exception e) {}
    }

    public void setEndHistory() {
    }
}
