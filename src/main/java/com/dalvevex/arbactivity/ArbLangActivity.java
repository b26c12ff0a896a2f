/*
 * Translates the visible text of an activity's layout, and single strings, through an ArbLang
 * dictionary held in lang. setLayoutLang swaps in a new dictionary and then, on the UI thread,
 * starts a recursive walk. In that walk the setElement overloads call one another through
 * LinearLayout, ScrollView, FrameLayout, TabHost and TabWidget containers. Every Button or
 * TextView reached inside a LinearLayout gets its text replaced by lang.langToLang of that text.
 * The getLang overloads translate one string or string resource and return the untranslated value
 * when lang is null or translation throws; every failure goes to ArbLangGlobal.addError and is not
 * rethrown.
 */
package com.dalvevex.arbactivity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

// Start Language
//Class for language work, and layout setting and draw.
public class ArbLangActivity extends ArbBaseActivity {

    /**
     * Dictionary used by every getLang and setElement call; onCreate creates it and setLayoutLang
     * replaces it. While it is null, the string getLang overloads return their input, and
     * getLang(int) returns the resource string.
     */
    public ArbLang lang;

    //Method for creation page.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lang = new ArbLang(this);
    }

    //Method for set layout language used it.
    public void setLayoutLang(ArbLang newLang, final LinearLayout layout) {
        lang = newLang;
        // View text may only be changed on the UI thread, so the walk is posted there, and it runs
        // at once when the caller is already on that thread. lang is assigned before posting, so
        // the walk uses the new dictionary.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setElement(layout);
            }
        });
    }

    //Method for get language string.
    public String getLang(String text) {
        try {
            // Any failure in translation is logged and the untranslated text is returned, so
            // callers always get a string back.
            if (lang != null)
                text = lang.langToLang(text);
        } catch (Exception ex) {
            ArbLangGlobal.addError("ArbActivity 016", ex);
        }
        return text;
    }

    //Method for get language string.
    public String getLang(int idString) {
        String text;
        try {
            // Without a dictionary, or if translation throws, the plain resource string for
            // idString is returned instead.
            if (lang == null)
                text = getString(idString);
            else
                text = lang.langToLang(idString);
        } catch (Exception ex) {
            ArbLangGlobal.addError("ArbActivity 017", ex);
            text = getString(idString);
        }
        return text;
    }
    /**
     * Same fallbacks as getLang(String), with convertType passed through to langToLang.
     */
    public String getLang(ArbLang.TConvertType convertType, String text) {
        try {
            if (lang != null)
                text = lang.langToLang(convertType,text);
        } catch (Exception ex) {
            ArbLangGlobal.addError("ArbActivity 018", ex);
        }
        return text;
    }

    //Method for loop to all element or controls in page.
    public void setElement(ScrollView scroll) {
        try {
            int i = 0;
            int sz = scroll.getChildCount();
            View hold;
            // Only LinearLayout children are descended; other child types inside a scroll view are
            // left untouched.
            while (i < sz) {
                hold = scroll.getChildAt(i);
                if (hold instanceof LinearLayout) {
                    LinearLayout layoutHold = (LinearLayout) hold;
                    setElement(layoutHold);
                }
                i = i + 1;
            }
        } catch (Exception ex) {
            ArbLangGlobal.addError("ArbActivity 011", ex);
        }
    }
    public void setElement(TabHost tab) {
        try {
            int i = 0;
            int sz = tab.getChildCount();
            View hold;
            // TabHost is itself a FrameLayout; only its TabWidget and FrameLayout children are
            // walked, and other children are skipped.
            while (i < sz) {
                hold = tab.getChildAt(i);
                if (hold instanceof TabWidget) {
                    TabWidget tabHold = (TabWidget) hold;
                    setElement(tabHold);
                } else if (hold instanceof FrameLayout) {
                    FrameLayout frameHold = (FrameLayout) hold;
                    setElement(frameHold);
                }
                i = i + 1;
            }
        } catch (Exception ex) {
            ArbLangGlobal.addError("ArbActivity 012", ex);
        }
    }
    public void setElement(TabWidget tab) {
        try {
            int i = 0;
            int sz = tab.getChildCount();
            View hold;
            while (i < sz) {
                hold = tab.getChildAt(i);
                // Only FrameLayout children of the tab strip are visited.
                if (hold instanceof FrameLayout) {
                    FrameLayout frameHold = (FrameLayout) hold;
                    setElement(frameHold);
                }
                i = i + 1;
            }
        } catch (Exception ex) {
            ArbLangGlobal.addError("ArbActivity 013", ex);
        }
    }
    public void setElement(FrameLayout frame) {
        try {
            int i = 0;
            int sz = frame.getChildCount();
            View hold;
            while (i < sz) {
                hold = frame.getChildAt(i);
                // Text views placed directly in a FrameLayout are not translated; only nested
                // LinearLayout children are walked.
                if (hold instanceof LinearLayout) {
                    LinearLayout layoutHold = (LinearLayout) hold;
                    setElement(layoutHold);
                }
                i = i + 1;
            }
        } catch (Exception ex) {
            ArbLangGlobal.addError("ArbActivity 014", ex);
        }
    }
    public void setElement(LinearLayout layout) {
        try {
            int i = 0;
            int sz = layout.getChildCount();
            View hold;
            // The order of the instanceof tests matters. TabHost extends FrameLayout and TabWidget
            // extends LinearLayout, so each is tested before its parent type, and Button is tested
            // before TextView. Example: a LinearLayout holding a TextView and a FrameLayout that
            // wraps another LinearLayout gets text at both levels translated.
            while (i < sz) {
                hold = layout.getChildAt(i);
                if (hold instanceof TabHost) {
                    TabHost tabHold = (TabHost) hold;
                    setElement(tabHold);
                } else if (hold instanceof FrameLayout) {
                    FrameLayout frameHold = (FrameLayout) hold;
                    setElement(frameHold);
                } else if (hold instanceof TabWidget) {
                    TabWidget tabHold = (TabWidget) hold;
                    setElement(tabHold);
                } else if (hold instanceof ScrollView) {
                    ScrollView scrollHold = (ScrollView) hold;
                    setElement(scrollHold);
                } else if (hold instanceof LinearLayout) {
                    LinearLayout layoutHold = (LinearLayout) hold;
                    setElement(layoutHold);
                } else if (hold instanceof Button) {
                    Button button = (Button) hold;
                    String text = button.getText().toString();
                    button.setText(lang.langToLang(text));
                } else if (hold instanceof TextView) {
                    TextView textview = (TextView) hold;
                    String text = textview.getText().toString();
                    textview.setText(lang.langToLang(text));
                }
                i = i + 1;
            }
        } catch (Exception ex) {
            // An exception stops this level's loop, so later siblings stay untranslated. Each
            // overload has its own try, though, so the calling level carries on with its next
            // child.
            ArbLangGlobal.addError("ArbActivity 019", ex);
        }
    }

}
// End Language
