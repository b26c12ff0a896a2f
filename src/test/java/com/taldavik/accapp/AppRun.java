package com.taldavik.accapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbstandard.ArbGlobal;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Starts the app as a user does and waits for its background work; shared by the tests. */
public class AppRun {

    /** Runs the main looper until the condition holds or the time is up; returns the condition. */
    public static boolean waitFor(BooleanSupplier cond, int ms) {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try { Thread.sleep(20); } catch (InterruptedException e) { return false; }
        }
    }

    public static void idle(int ms) {
        waitFor(() -> false, ms);
    }

    /** Starts MainApp and waits until the user is logged in. */
    public static MainApp start() {
        // a new process: FileProvider's cached roots would still point at the last test's storage
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        ArbDbGlobal.userGUID = "";
        ArbGlobal.messageMain = "";
        MainApp app = Robolectric.buildActivity(MainApp.class).setup().get();
        if (!waitFor(() -> !ArbDbGlobal.userGUID.equals("") && !ArbDbGlobal.userGUID.startsWith("00000000-"), 15000))
            throw new AssertionError("no login:\n" + ArbGlobal.messageMain);
        // the menu is built after the user is set; the main layout shows when it is done
        waitFor(() -> app.findViewById(R.id.linearLayoutMain).getVisibility() == View.VISIBLE, 10000);
        idle(300);
        return app;
    }

    /** Builds the activity that `from` last started, with its intent, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) throw new AssertionError("no activity started:\n" + ArbGlobal.messageMain);
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T act = Robolectric.buildActivity(cls, intent).setup().get();
            idle(300);
            return act;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
