/*
 * Opens the accounting patterns chooser. In POS mode it goes straight to the POS pattern screen.
 * Otherwise it shows a dialog whose buttons each carry an integer tag. On a click, one listener
 * class reads the tag, opens the matching pattern screen through Global.act.showActivityReconnect
 * and dismisses the dialog. All of this happens in the constructor, so creating an instance shows
 * the screen.
 */
package com.taldavik.accapp;

import android.view.View;
import android.widget.Button;

import com.dalvevex.arbdatabase.ArbDbDialog;
import com.dalvevex.arbdatabase.ArbDbTypeApp;

public class AppPatterns {
    /**
     * Stays null in POS mode, where no buttons are wired, so onClick only runs when a dialog
     * exists.
     */
    private ArbDbDialog dialog;

    private class patterns_clicker implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            try {
                // The tag is the Integer boxed by setTag(int) in the constructor; a view without a
                // tag makes the cast throw, and that is logged below.
                int tag = (int) view.getTag();
                // Tags 9 and 8 come only from the HR buttons, 7 and 6 from the POS buttons, 5 and
                // 4 from bill patterns with types 1 and 2, and 3 to 1 from bond patterns for smart
                // input, general bonds and fund movement.
                if (tag == 9)
                    Global.act.showActivityReconnect(CardBondsPatterns.class, Global.act.getParameterInt("Type", Const.typeMovementEmployee));
                if (tag == 8)
                    Global.act.showActivityReconnect(CardBondsPatterns.class, Global.act.getParameterInt("Type", Const.typeBondEmployee));
                else if (tag == 7)
                    Global.act.showActivityReconnect(CardPosPatterns.class);
                else if (tag == 6)
                    Global.act.showActivityReconnect(CardBondsPatterns.class, Global.act.getParameterInt("Type", Const.typeBondPos));
                else if (tag == 5)
                    Global.act.showActivityReconnect(CardBillsPatterns.class, Global.act.getParameterInt("Type", 1));
                else if (tag == 4)
                    Global.act.showActivityReconnect(CardBillsPatterns.class, Global.act.getParameterInt("Type", 2));
                else if (tag == 3)
                    Global.act.showActivityReconnect(CardBondsPatterns.class, Global.act.getParameterInt("Type", Const.typeBondSmart));
                else if (tag == 2)
                    Global.act.showActivityReconnect(CardBondsPatterns.class, Global.act.getParameterInt("Type", Const.typeBondGeneral));
                else if (tag == 1)
                    Global.act.showActivityReconnect(CardBondsPatterns.class, Global.act.getParameterInt("Type", Const.typeBondMovement));
                // Runs after whatever branch was taken, so the cancel button's tag 0, which
                // matches no branch, only dismisses the dialog.
                dialog.dismiss();
            } catch (Exception e) {
                Global.addError("487", e);
            }
        }
    }

    public AppPatterns() {
        try {
            // POS mode skips the dialog and opens the POS pattern screen directly.
            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.POS) {
                Global.act.showActivityReconnect(CardPosPatterns.class);
            } else {
                dialog = new ArbDbDialog(Global.act, R.layout.patterns, R.string.accounting_patterns_management);
                // The employee rows are shown and wired only when the HR part is enabled;
                // otherwise their visibility stays as the layout sets it.
                if (Setting.isPartHR) {
                    Button butMovementEmployee = (Button) dialog.findViewById(R.id.buttonMovementEmployee);
                    butMovementEmployee.setTag(9);
                    butMovementEmployee.setOnClickListener(new patterns_clicker());

                    Button butEmployeeBonds = (Button) dialog.findViewById(R.id.buttonEmployeeBonds);
                    butEmployeeBonds.setTag(8);
                    butEmployeeBonds.setOnClickListener(new patterns_clicker());
                    dialog.findViewById(R.id.layoutMovementEmployee).setVisibility(View.VISIBLE);
                    dialog.findViewById(R.id.layoutEmployeeBonds).setVisibility(View.VISIBLE);
                }

                // Business1 hides the POS layouts, but their buttons below are still tagged and
                // wired.
                if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1) {
                    dialog.findViewById(R.id.layoutPos).setVisibility(View.GONE);
                    dialog.findViewById(R.id.layoutBondsPos).setVisibility(View.GONE);
                }


                // Each button gets its own stateless listener, and the tag alone picks the action,
                // so these tag numbers must match the checks in onClick.
                Button butPos = (Button) dialog.findViewById(R.id.buttonPos);
                butPos.setTag(7);
                butPos.setOnClickListener(new patterns_clicker());

                Button butBondsPos = (Button) dialog.findViewById(R.id.buttonBondsPos);
                butBondsPos.setTag(6);
                butBondsPos.setOnClickListener(new patterns_clicker());

                Button butBills = (Button) dialog.findViewById(R.id.buttonBills);
                butBills.setTag(5);
                butBills.setOnClickListener(new patterns_clicker());

                Button butStandardBills = (Button) dialog.findViewById(R.id.buttonStandardBills);
                butStandardBills.setTag(4);
                butStandardBills.setOnClickListener(new patterns_clicker());

                Button butSmartInput = (Button) dialog.findViewById(R.id.buttonSmartInput);
                butSmartInput.setTag(3);
                butSmartInput.setOnClickListener(new patterns_clicker());

                Button butBonds = (Button) dialog.findViewById(R.id.buttonBonds);
                butBonds.setTag(2);
                butBonds.setOnClickListener(new patterns_clicker());

                Button butMovementFund = (Button) dialog.findViewById(R.id.buttonMovementFund);
                butMovementFund.setTag(1);
                butMovementFund.setOnClickListener(new patterns_clicker());

                Button butCancel = (Button) dialog.findViewById(R.id.buttonCancel);
                butCancel.setTag(0);
                butCancel.setOnClickListener(new patterns_clicker());

                // Touching outside closes the dialog without opening any screen.
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }
        } catch (Exception e) {
            // Errors while building the dialog, such as a view not found in the layout, are
            // logged, and the dialog is not shown.
            Global.addError("222", e);
        }
    }

}
