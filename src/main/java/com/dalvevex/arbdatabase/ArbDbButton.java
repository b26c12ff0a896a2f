/*
 * Button that shows an icon beside its text, on the left or, when isRight1 is set, on the right.
 * setImage loads and sizes the drawable, applies it through refresh and setButton, and registers a
 * text-change listener once so that each text change applies the icon again. setButton leaves the
 * icon off when ArbDbSetting disables icons, or when the app mode is Account or Business1 on a
 * non-tablet device in portrait.
 */
package com.dalvevex.arbdatabase;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatButton;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;

import com.dalvevex.arbstandard.ArbGlobal;

public class ArbDbButton extends AppCompatButton {

    private ArbDbStyleActivity act;

    /**
     * Read from ArbDbSetting.isUseRightLang when the button is created; later changes to the
     * setting do not reach buttons that already exist.
     */
    public boolean isRight1 = ArbDbSetting.isUseRightLang; //значок справа
    public Drawable bmpButton = null;

    /**
     * Stays zero until setImage runs, and setButton does nothing while it is zero, so act is
     * already set when the mode checks use it.
     */
    private int imageID = 0;

	public ArbDbButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public ArbDbButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public ArbDbButton(Context context) {
		super(context);
	}



	public void setButton() {

        if (imageID != 0){

            //проверяем режим
			if (!ArbDbSetting.isShowIcon) {
				return;
			}
			if ((ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Account || ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1)) {
				if (!ArbGlobal.isTab(act)) {
					if (act.getOrientation() == ArbDbStyleActivity.OrientationScreen.PORTRAIT) {
						return;
					}
				}
			}

            // Public and overridable, so a subclass can supply another drawable.
            Drawable bmp = getBitmap();
            if (bmp != null) {

                if (!isRight1) {
                    // Keeps the other three compound drawables. setCompoundDrawables draws only
                    // drawables with bounds, which setImage sets.
                    this.setCompoundDrawables(bmp, getCompoundDrawables()[1], getCompoundDrawables()[2], getCompoundDrawables()[3] );
                } else {
                    this.setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], bmp, getCompoundDrawables()[3]);
                }
            }
        }
    }
	public Drawable getBitmap() {
        return bmpButton;
    }

	public void setImage(ArbDbStyleActivity act, int imageID) {

        try {
            this.act = act;
            this.imageID = imageID;

            // Icon edge length in pixels, used for both width and height.
            int size = (int) ArbDbGlobal.activity.getResources().getDimension(R.dimen.button_main_icon);

            bmpButton = getResources().getDrawable(this.imageID);
            bmpButton.setBounds(0,0,size,size);

            refresh();

            startSettingEvent();
        } catch (Exception e) {
            ArbDbGlobal.addError("0143", e);
        }
	}




    public void refresh() {
        //Обновить значок
        setButton();
    }

    /**
     * Stops a second set of listeners from being added when setImage is called again.
     */
    private boolean isStartEvent = true;

    private void startSettingEvent() {
        if (isStartEvent) {
            isStartEvent = false;

            addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    refresh();
                }
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                @Override
                public void afterTextChanged(Editable editable) {
                }
            });

            addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right,
                                           int bottom, int oldLeft, int oldTop, int oldRight,
                                           int oldBottom) {
                }
            });
        }
    }

}
