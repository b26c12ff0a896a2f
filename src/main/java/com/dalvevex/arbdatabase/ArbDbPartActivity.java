/*
 * Builds sections of main-menu buttons or check boxes from parallel arrays of GUIDs and names, and
 * routes button clicks back to the activity. restartButtonMain allocates the shared button and
 * check-box tables and resets both counters. Each getPartMain call then inflates a titled section
 * and adds one control for each non-empty GUID, taking the next slot in the matching table. A
 * button's tag is its slot number. The click listener uses that number to look up the stored GUID
 * and name and pass them to clickPart.
 */
package com.dalvevex.arbdatabase;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ArbDbPartActivity extends ArbDbStyleActivity
{
    /**
     * One button slot. getPartMain fills guid and name when it creates the button.
     */
    public class TButton
    {
        public String guid = "";
        public int num = 0;
        public String name = "";
    }

    public class ButtonPart
    {
        public int count = 0;
        public String[] guid;
        public int[] icon;
        public String[] name;
    }


    /**
     * Both tables are indexed by the counters below. They stay null until restartButtonMain runs,
     * so building a part before that throws, and the part comes back null.
     */
    private TButton buttons[];
    private CheckBox checkBox[];
    /**
     * Index of the last slot used. -1 means none yet, so the first control gets slot 0.
     */
    private int indexButton = -1;
    private int indexCheck = -1;

    public void restartButtonMain()
    {
        try
        {
            indexButton = -1;
            indexCheck = -1;
            // Capacity is 255 buttons per reset. A further button throws inside getPartMain, which
            // then returns null for that whole part.
            buttons = new TButton[255];
            checkBox = new CheckBox[255];
            for (int i = 0; i < buttons.length; i++)
            {
                buttons[i] = new TButton();

                buttons[i].num = 0;
                buttons[i].guid = "";
                buttons[i].name = "";
            }
            for (int i = 0; i < 25; i++)
            {
                checkBox[i] = null;
            }
        }
        catch (Exception e)
        {
            ArbDbGlobal.addError("0093", e);
        }
    }

    /**
     * The id becomes the button's tag and must equal its slot in buttons, because the click
     * listener looks it up there. A name of exactly "-" gets the border layout. Icons apply only
     * to normal buttons, and only when icons are enabled and ico is nonzero.
     */
    public View getButtonMain(String name, int id, int ico)
    {
        View view;
        try
        {
            if (name.equals("-"))
            {
                LayoutInflater in = getLayoutInflater();
                view = in.inflate(R.layout.arb_db_main_border, null);
                Button button = (Button) view.findViewById(R.id.arb_db_button_border);

                button.setText(name);
                button.setTag(id);
                button.setOnClickListener(new button_clicker());
            }
            else
            {
                LayoutInflater in = getLayoutInflater();
                view = in.inflate(R.layout.arb_db_main_button, null);
                ArbDbButton button = (ArbDbButton) view.findViewById(R.id.arb_db_button_main);

                button.setText(name);
                button.setTag(id);
                button.setOnClickListener(new button_clicker());
                if (ArbDbSetting.isShowIcon && ico != 0)
                    button.setImage(this, ico);
            }
        }
        catch (Exception e)
        {
            ArbDbGlobal.addError("0094", e);
            view = null;
        }
        return view;
    }

    /**
     * Writes into the slot at indexCheck, so the caller must advance indexCheck first. Boxes start
     * checked and keep their GUID as the tag.
     */
    private View getCheckMain(String guid, String name)
    {
        View view;
        try
        {
            LayoutInflater in = getLayoutInflater();
            view = in.inflate(R.layout.arb_db_main_check, null);
            checkBox[indexCheck] = (CheckBox) view.findViewById(R.id.arb_db_check_main);
            checkBox[indexCheck].setText(name);
            checkBox[indexCheck].setTag(guid);
            checkBox[indexCheck].setChecked(true);
        }
        catch (Exception e)
        {
            ArbDbGlobal.addError("0095", e);
            view = null;
        }
        return view;
    }

    /**
     * Returns true at the first entry that is neither empty nor "-". For example, {"", "-",
     * "Sales"} gives true and {"", "-"} gives false. A null array or null entry is logged and
     * gives false.
     */
    public boolean checkPartMain(String[] but)
    {
        try
        {
            for (int i = 0; i < but.length; i++)
            {
                if (!but[i].equals("") && !but[i].equals("-"))
                {
                    return true;
                }
            }
        }
        catch (Exception e)
        {
            ArbDbGlobal.addError("0096", e);
        }
        return false;
    }

    /**
     * Icon id 0 means no icon. The array matches butGUID's length because the full overload reads
     * ico[i] at every index.
     */
    public View getPartMain(String title, String[] butGUID, String[] butName)
    {
        try
        {
            int[] ico = new int[butGUID.length];
            for (int i = 0; i < ico.length; i++)
            {
                ico[i] = 0;
            }
            return getPartMain(title, butGUID, butName, true, ico);
        }
        catch (Exception e)
        {
            ArbDbGlobal.addError("0097", e);
            return null;
        }
    }

    public View getPartMain(String title, String[] butGUID, String[] butName, int[] ico)
    {
        try
        {
            return getPartMain(title, butGUID, butName, true, ico);
        }
        catch (Exception e)
        {
            ArbDbGlobal.addError("0098", e);
            return null;
        }
    }

    public View getPartMain(String title, String[] butGUID, String[] butName, boolean isButton)
    {
        try
        {
            int[] ico = new int[butGUID.length];
            for (int i = 0; i < ico.length; i++)
            {
                ico[i] = 0;
            }
            return getPartMain(title, butGUID, butName, isButton, ico);
        }
        catch (Exception e)
        {
            ArbDbGlobal.addError("0099", e);
            return null;
        }
    }

    /**
     * butName and ico must be at least as long as butGUID. Entries with an empty GUID are skipped
     * without using a slot: if the last slot used was n, GUIDs {"a", "", "b"} get buttons in slots
     * n+1 and n+2.
     */
    public View getPartMain(String title, String[] butGUID, String[] butName, boolean isButton, int[] ico)
    {
        View view;
        try
        {
            LayoutInflater in = getLayoutInflater();
            view = in.inflate(R.layout.arb_db_main_part, null);
            TextView text = (TextView) view.findViewById(R.id.arb_db_text_part);
            text.setText(title.toUpperCase());
            LinearLayout layout1 = (LinearLayout) view.findViewById(R.id.arb_db_layout_part);
            // Width 0 with weight 1 lets sibling parts in a horizontal LinearLayout share the
            // width equally. -1 is MATCH_PARENT for the height.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, -1);
            params.weight = 1;
            layout1.setLayoutParams(params);

            for (int i = 0; i < butGUID.length; i++)
            {
                if (isButton)
                {
                    if (!butGUID[i].equals(""))
                    {
                        LinearLayout layout2 = (LinearLayout) view.findViewById(R.id.layout_button);
                        indexButton++;
                        layout2.addView(getButtonMain(butName[i], indexButton, ico[i]));
                        // The slot is filled after the button is created, but the button's tag
                        // already holds this same indexButton.
                        buttons[indexButton].guid = butGUID[i];
                        buttons[indexButton].name = butName[i];
                    }
                }
                else
                {
                    if (!butGUID[i].equals(""))
                    {
                        LinearLayout layout2 = (LinearLayout) view.findViewById(R.id.layout_button);
                        indexCheck++;
                        View v = getCheckMain(butGUID[i], butName[i]);
                        if (v != null)
                            layout2.addView(v);
                    }
                }
            }
        }
        catch (Exception e)
        {
            ArbDbGlobal.addError("0109", e);
            view = null;
        }

        return view;
    }

    /**
     * Matches on the box's displayed text, ignoring case, and returns the first hit. It returns
     * null if nothing matches or if restartButtonMain has not run.
     */
    public CheckBox getCheckBoxPart(String name)
    {
        try
        {
            for (int i = 0; i < checkBox.length; i++)
            {
                if (checkBox[i] != null)
                    if (checkBox[i].getText().toString().toLowerCase().equals(name.toLowerCase()))
                    {
                        return checkBox[i];
                    }
            }
        }
        catch (Exception e)
        {
            ArbDbGlobal.addError("0101", e);
        }
        return null;
    }

    public void startPart()
    {

    }

    /**
     * The default only shows the slot number. but carries the GUID and name stored for that slot.
     */
    public void clickPart(TButton but, int id)
    {
        try
        {
            showMes(Integer.toString(id));
        }
        catch (Exception e)
        {
            ArbDbGlobal.addError("0103", e);
        }
    }

    private class button_clicker implements View.OnClickListener
    {
        public void onClick(View v)
        {
            try
            {
                // The tag was set to the slot index in getButtonMain, so it maps straight back
                // into buttons.
                int id = (Integer) v.getTag();
                clickPart(buttons[id], id);
            }
            catch (Exception e)
            {
                ArbDbGlobal.addError("0102", e);
            }
        }
    }
}
