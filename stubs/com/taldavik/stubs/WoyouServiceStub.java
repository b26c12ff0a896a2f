/*
 * Stand-in for the Sunmi printer service (woyou.aidlservice.jiuiv5) behind the customer display,
 * not the real thing. It keeps what it is sent under the app's files dir, in woyou/: each call as
 * a line of lcd.txt, and each bitmap as lcd_<n>.png. A test binds it with
 * shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(intent, componentName,
 * new WoyouServiceStub(application)).
 */
package com.taldavik.stubs;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;

import woyou.aidlservice.jiuiv5.ICallback;
import woyou.aidlservice.jiuiv5.IWoyouService;

public class WoyouServiceStub extends IWoyouService.Stub {

    private final File dir;
    private int indexBitmap = 0;

    public WoyouServiceStub(Context context) {
        dir = new File(context.getFilesDir(), "woyou");
        dir.mkdirs();
    }

    public File getDir() {
        return dir;
    }

    private synchronized void log(String line) {
        try {
            FileWriter writer = new FileWriter(new File(dir, "lcd.txt"), true);
            writer.write(line + "\n");
            writer.close();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void sendLCDCommand(int flag) {
        log("command " + flag);
    }

    @Override
    public synchronized void sendLCDBitmap(Bitmap bitmap, ICallback callback) {
        try {
            indexBitmap++;
            String name = "lcd_" + indexBitmap + ".png";
            FileOutputStream out = new FileOutputStream(new File(dir, name));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            log("bitmap " + bitmap.getWidth() + "x" + bitmap.getHeight() + " " + name);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

}
