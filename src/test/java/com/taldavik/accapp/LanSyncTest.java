package com.taldavik.accapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Color;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbConst;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbsqlserver.ArbDbSQL;
import com.dalvevex.arbsqlserver.ArbSQLClass;
import com.dalvevex.arbstandard.ArbGlobal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/**
 * A client against a host app in another process: this app opens a db row whose server is the host (ClientSQL),
 * gets the host's errors as errors, syncs its offline cache and queued bills with the host, pulls the item images,
 * and offers to work offline once the host stops answering.
 */
@RunWith(RobolectricTestRunner.class)
public class LanSyncTest {

    @Test
    public void syncWithHost() throws Exception {
        HostApp host = null;
        ArbDbSQL own = null;
        ArbDbTypeApp.ModeApp mode = ArbDbTypeApp.modeApp;
        try {
            host = HostApp.start(LanSyncTest.class.getName() + "#itemWithImage");
            MainApp app = AppRun.start();
            own = ArbDbGlobal.conApp;
            ArbSQLClass.TConnection row = new ArbSQLClass.TConnection(0);
            row.server = "127.0.0.1";
            row.type = ArbSQLClass.TypeSQL.ClientSQL;
            row.port = host.portSQL;
            ArbDbGlobal.conHold = row;
            assertTrue(ArbGlobal.messageMain, ArbDbGlobal.openConnection(app));
            ArbDbSQL server = ArbDbGlobal.con();
            String item = server.getValueGuid("Materials", "GUID", "Name = 'Kebab Plate'");

            // a query that fails on the host fails on its client too, as on a local database (a new
            // number read from a failed query would be 1 again)
            try {
                server.getValueMax("Pos", "NoSuchColumn", "");
                fail("a failed query on the host is taken as an empty result");
            } catch (Exception e) {
                // ErrorClient 024
            }

            // the offline app's cache fills from the host, the queued bill goes into the host's tables
            OfflineSyncTest.syncPushes(app, server, OfflineSyncTest.queueBill(app, server));

            // the menu's image sync pulls the item's image from the host
            File image = CardsTest.external(ArbDbConst.defPath + "images//" + item);
            assertFalse(image.exists());
            ArbGlobal.messageMain = "";
            MainJobsTest.menu(app, R.string.sync_image);
            assertTrue(ArbGlobal.messageMain, AppRun.waitFor(image::exists, 20000));

            // in Distribution (an offline mode), three failures to reach the stopped host ask whether to work offline; OK switches to the
            // cache, and a card then shows its title in red
            host.call(LanTest.class.getName() + "#stopServer");
            shadowOf(app).clearNextStartedActivities();
            ShadowAlertDialog.reset();
            for (int i = 0; i < 3; i++) {
                assertNull(ShadowAlertDialog.getLatestAlertDialog());
                app.showActivityReconnect(CardMaterials.class);
                AppRun.idle(100);
            }
            assertNull(shadowOf(app).getNextStartedActivity());
            AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(ask.isShowing());
            assertEquals(Global.getLang(R.string.meg_want_work_offline), shadowOf(ask).getMessage().toString());
            ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            AppRun.idle(100);
            assertTrue(Global.isConOffline);
            assertSame(ArbDbGlobal.conSync, Global.con());
            app.showActivityReconnect(CardMaterials.class);
            CardMaterials mats = AppRun.next(app);
            assertEquals(Color.RED, ((TextView) mats.findViewById(R.id.textTitle)).getCurrentTextColor());
            mats.finish();
        } finally {
            Global.isConOffline = false;
            ArbDbTypeApp.modeApp = mode;
            if (own != null && ArbDbGlobal.conApp != own) {
                ArbDbGlobal.conApp.close();
                ArbDbGlobal.conApp = own;
            }
            if (host != null) host.close();
        }
    }

    /** On the host: the item of LanTest, then its picture set through its card. */
    static void itemWithImage(MainApp app) throws Exception {
        LanTest.items(app);
        // pictures kept at their own size (50 x 40 here): the host sizes what it sends
        app.showActivityReconnect(Setting.class);
        Setting set = AppRun.next(app);
        ((CheckBox) set.findViewById(R.id.checkAutoSizeImage)).setChecked(false);
        set.finish();
        AppRun.idle(300);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppRun.waitFor(() -> !Setting.isAutoSizeImage, 5000));
        String item = ArbDbGlobal.con().getValueGuid("Materials", "GUID", "Name = 'Kebab Plate'");
        app.showActivityReconnect(CardMaterials.class);
        CardMaterials mats = AppRun.next(app);
        CardsTest.find(mats, item);
        CardsTest.pickImage(mats);
        mats.findViewById(R.id.imageModified).performClick();
        assertTrue(ArbGlobal.messageMain, AppRun.waitFor(CardsTest.external(ArbDbConst.defPath + "images//" + item)::exists, 5000));
        mats.finish();
        AppRun.idle(300);
    }
}
