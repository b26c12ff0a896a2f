/*
 * Starting the app leaves MainApp set as Global.act and exactly one row in Users.
 */
package com.taldavik.accapp;

import static org.junit.Assert.*;

import com.dalvevex.arbdatabase.ArbDbGlobal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startsAndLogsIn() throws Exception {
        MainApp app = AppRun.start();
        assertSame(app, Global.act);
        assertEquals(1, ArbDbGlobal.con().getCount("Users"));
    }
}
