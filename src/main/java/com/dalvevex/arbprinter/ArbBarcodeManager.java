package com.dalvevex.arbprinter;

import java.io.ByteArrayOutputStream;

public class ArbBarcodeManager {

    /**
     * The complete command for one 1D barcode: ESC a alignment, GS w width, GS h height,
     * GS H hriPosition, then GS k type n data (type 65..73, e.g. 0x45 = CODE39, n = data length).
     */
    public byte[] get1DBarCode(byte[] data, int type, int alignment, int width, int height, int hriPosition) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] { 0x1B, 0x61, (byte) alignment }, 0, 3);
        out.write(new byte[] { 0x1D, 0x77, (byte) width }, 0, 3);
        out.write(new byte[] { 0x1D, 0x68, (byte) height }, 0, 3);
        out.write(new byte[] { 0x1D, 0x48, (byte) hriPosition }, 0, 3);
        out.write(new byte[] { 0x1D, 0x6B, (byte) type, (byte) data.length }, 0, 4);
        out.write(data, 0, data.length);
        return out.toByteArray();
    }

}
