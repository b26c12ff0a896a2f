package com.dalvevex.arbdatabase;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

/**
 * Base of the record screens. It tracks whether the form was edited since the last load, clear or
 * save (setChangeLayout, startChangeCard), asks to save on close, and shows the wait dialog of
 * long operations.
 */
public class ArbDbChangeActivity extends ArbDbStyleActivity {
    public Dialog dialogWait = null;
    // While false, edits are not counted (the screen is filling its own fields).
    public boolean isActiveChangeCard = true;
    // Permission to modify a record; most screens never restrict it.
    public boolean isModifiedHold = true;
    private boolean isChangeCard = false;

    /**
     * Wires up the screen; subclasses call it from onCreate after setContentView.
     */
    public void startSetting() {
    }

    public void close() {
        finish();
    }

    /**
     * Saves the edits when the user answers OK to the question in finish().
     */
    public void saveChange() {
    }

    public void startChangeCard() {
        setChangeCard(false);
    }

    public void setChangeCard(boolean isChange) {
        isChangeCard = isChange;
    }

    public boolean getChangeCard() {
        return isChangeCard;
    }

    /**
     * Every edit field under the layout counts as a change while isActiveChangeCard is true.
     */
    public void setChangeLayout(Activity activity, int layoutID) {
        try {
            setChangeLayout((ViewGroup) activity.findViewById(layoutID));
        } catch (Exception e) {
            ArbDbGlobal.addError("0300", e);
        }
    }

    private void setChangeLayout(ViewGroup layout) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            View v = layout.getChildAt(i);
            if (v instanceof EditText) {
                ((EditText) v).addTextChangedListener(new TextWatcher() {
                    public void afterTextChanged(Editable s) {
                        if (isActiveChangeCard)
                            setChangeCard(true);
                    }

                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }
                });
            } else if (v instanceof ViewGroup) {
                setChangeLayout((ViewGroup) v);
            }
        }
    }

    /**
     * The dialog is shown only while process display is on (ArbDbSetting.isShowProcesses);
     * callers may be on any thread.
     */
    public void showDialogWait(final int mesID) {
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    if (ArbDbSetting.isShowProcesses)
                        dialogWait = ProgressDialog.show(ArbDbChangeActivity.this, "", ArbDbGlobal.getLang(mesID), true);
                } catch (Exception e) {
                    ArbDbGlobal.addError("0301", e);
                }
            }
        });
    }

    /**
     * Also disables the pressed view (which may be null) until closeDialogWait(view).
     */
    public void showDialogWait(final View view, final int mesID) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (view != null)
                    view.setEnabled(false);
            }
        });
        showDialogWait(mesID);
    }

    public void closeDialogWait() {
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    if (dialogWait != null)
                        dialogWait.dismiss();
                    dialogWait = null;
                } catch (Exception e) {
                    ArbDbGlobal.addError("0302", e);
                }
            }
        });
    }

    public void closeDialogWait(final View view) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (view != null)
                    view.setEnabled(true);
            }
        });
        closeDialogWait();
    }

    /**
     * With unsaved edits the user is asked: OK saves (saveChange), No closes without saving,
     * Cancel stays.
     */
    @Override
    public void finish() {
        try {
            if (!getChangeCard()) {
                quit();
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(ArbDbGlobal.getLang(R.string.meg_want_save_changes1));
            builder.setCancelable(false);
            builder.setPositiveButton(ArbDbGlobal.getLang(R.string.acc_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    saveChange();
                }
            });
            builder.setNeutralButton(ArbDbGlobal.getLang(R.string.acc_cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            builder.setNegativeButton(ArbDbGlobal.getLang(R.string.acc_no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    quit();
                }
            });
            builder.create().show();
        } catch (Exception e) {
            ArbDbGlobal.addError("0303", e);
        }
    }
}
