// Stand-in for the Manatee Works barcode decoder (com.manateeworks.BarcodeScanner), a native
// library no registry serves. It keeps the decoder's settings but decodes nothing, and its
// licence registration always refuses.
package com.manateeworks;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.HashMap;
import java.util.Map;

public class BarcodeScanner {

    /** Registration status the real library gives for a key it does not accept. */
    public static final int MWB_RTREG_INVALID_KEY = -1;

    private static int activeCodes;
    private static int resultType = 1;
    private static final Map<Integer, Integer> subcodes = new HashMap<>();
    private static final Map<Integer, Integer> flags = new HashMap<>();
    private static final Map<Integer, float[]> scanningRects = new HashMap<>();

    /** A decoded result (MWResult). */
    public static class b_2 {
        public String a;
        public byte[] c;
        public String d;
        public int e;
        public int f;
        public int h;
        public int i;
        public boolean j;
        public a_2 l;
        public float m;
        public float o;
        public float p;
    }

    /** The corners of a result in the frame (MWLocation). */
    public static class a_2 {
        public PointF a;
        public PointF b;
        public PointF c;
        public PointF d;
        public PointF[] e;
    }

    /** The results packed in a scan's output (MWResults); this stand-in never decodes any. */
    public static class c_2 {
        public int c;
        private final b_2[] results = new b_2[0];

        /**
         * The buffer is ignored, so c is always 0 and a(index) throws
         * ArrayIndexOutOfBoundsException for any index, whereas the real class unpacks the results
         * that a scan returned.
         */
        public c_2(byte[] buffer) {
            c = results.length;
        }

        public b_2 a(int index) {
            return results[index];
        }
    }

    public static int MWBregisterSDK(String key, android.content.Context context) {
        return MWB_RTREG_INVALID_KEY;
    }

    public static int MWBregisterSDKCustom(String key, String customData, android.content.Context context) {
        return MWB_RTREG_INVALID_KEY;
    }

    /**
     * Gives 0 here, where the real library reports its own version number.
     */
    public static int MWBgetLibVersion() {
        return 0;
    }

    public static String MWBgetDeviceID() {
        return "000000000000";
    }

    public static byte[] MWBscanGrayscaleImage(byte[] gray, int width, int height) {
        return null;
    }

    /**
     * MWBsetDirection, MWBsetLevel, MWBsetParam, MWBsetDuplicate and MWBsetMinLength drop their
     * arguments in this stub, unlike the real decoder, which applies them to later scans; nothing
     * here keeps or reads them back.
     */
    public static void MWBsetDirection(int direction) {
    }

    public static void MWBsetLevel(int level) {
    }

    public static void MWBsetParam(int code, int param, int value) {
    }

    public static void MWBsetDuplicate(byte[] bytes, int length) {
    }

    public static void MWBsetResultType(int type) {
        resultType = type;
    }

    public static int MWBgetResultType() {
        return resultType;
    }

    public static int MWBgetActiveCodes() {
        return activeCodes;
    }

    public static void MWBenableCode(int code) {
        activeCodes |= code;
    }

    public static void MWBdisableCode(int code) {
        activeCodes &= ~code;
    }

    public static int MWBgetActiveSubcodes(int code) {
        return get(subcodes, code);
    }

    public static void MWBenableSubcode(int code, int subcode) {
        subcodes.put(code, get(subcodes, code) | subcode);
    }

    public static void MWBdisableSubcode(int code, int subcode) {
        subcodes.put(code, get(subcodes, code) & ~subcode);
    }

    public static int MWBgetFlags(int code) {
        return get(flags, code);
    }

    public static void MWBsetFlags(int code, int flag) {
        flags.put(code, flag);
    }

    public static void MWBenableFlag(int code, int flag) {
        flags.put(code, get(flags, code) | flag);
    }

    public static void MWBdisableFlag(int code, int flag) {
        flags.put(code, get(flags, code) & ~flag);
    }

    public static void MWBsetMinLength(int code, int length) {
    }

    public static void MWBsetScanningRect(int code, float left, float top, float width, float height) {
        scanningRects.put(code, new float[] {left, top, width, height});
    }

    public static float[] MWBgetScanningRectArray(int code) {
        float[] rect = scanningRects.get(code);
        return rect == null ? new float[4] : rect.clone();
    }

    public static void a(int code, Rect rect) {
        MWBsetScanningRect(code, rect.left, rect.top, rect.right, rect.bottom);
    }

    public static RectF a(int code) {
        float[] rect = MWBgetScanningRectArray(code);
        return new RectF(rect[0], rect[1], rect[2], rect[3]);
    }

    private static int get(Map<Integer, Integer> map, int code) {
        Integer value = map.get(code);
        return value == null ? 0 : value;
    }
}
