/*
 * Static tables for reader settings: ConfigSetting names each setting, and settingNames and
 * settingValues hold its command string and default value at the same position. Several defaults
 * are copied from CameraConnector fields, or derived from them, when the class is initialized. The
 * class also builds the scan library's version string and a device tag from BarcodeScanner at that
 * moment. Because all of this runs in static initialization, a failure in those calls shows up the
 * first time the class is used.
 */
package com.solvilio.dataman.sdk;

import com.manateeworks.BarcodeScanner;

class ReaderSettings {
    /**
     * Ordinal order is the only link to settingNames and settingValues, which are matched by
     * position. Inserting, removing or reordering a constant therefore means editing both arrays
     * at the same index; for example, SYMBOL_C39 is index 4, with name 'SYMBOL.C39' and default 8.
     */
    enum ConfigSetting {
        /**
         * The defaults from here through SYMBOL_UPC_EAN are distinct single bits (1 up to 16384,
         * without 256), so any set of them ORs into a value from which each member can be read
         * back.
         */
        SYMBOL_AZTECCODE,
        SYMBOL_CODABAR,
        SYMBOL_C11,
        SYMBOL_C128,
        SYMBOL_C39,
        SYMBOL_C93,
        SYMBOL_DATAMATRIX,
        SYMBOL_DOTCODE,
        SYMBOL_MAXICODE,
        SYMBOL_MSI,
        SYMBOL_PDF417,
        SYMBOL_QR,
        SYMBOL_DATABAR,
        SYMBOL_UPC_EAN,
        /**
         * The DATABAR_ defaults 8, 4, 1 and 2 are distinct bits within their group, as are
         * SYMBOL_C25 to SYMBOL_MATRIX (1 to 64), the UPC_EAN_ entries (1 to 16) and the four
         * postal entries (1 to 8). Values repeat across groups, e.g. DATABAR_RSS14 and
         * UPC_EAN_EAN13 both default to 1.
         */
        DATABAR_EXPANDED,
        DATABAR_LIMITED,
        DATABAR_RSS14,
        DATABAR_RSS14STACK,
        SYMBOL_C25,
        SYMBOL_COOP,
        SYMBOL_IATA,
        SYMBOL_I2O5,
        SYMBOL_INVERTED,
        SYMBOL_ITF14,
        SYMBOL_MATRIX,
        UPC_EAN_EAN13,
        UPC_EAN_EAN8,
        UPC_EAN_UPC_A,
        UPC_EAN_UPC_E,
        UPC_EAN_UPCE1,
        SYMBOL_POSTNET,
        SYMBOL_PLANET,
        SYMBOL_4STATE_IMB,
        SYMBOL_4STATE_RMC,
        C11_CHKCHAR_OPTION,
        I2O5_CHKCHAR,
        C39_CHKCHAR,
        C39_ASCII,
        C93_ASCII,
        UPC_EAN_SUPPLEMENT,
        MSI_CHKCHAR_OPTION,
        C11_CODESIZE,
        C25_CODESIZE,
        I2O5_CODESIZE,
        C39_CODESIZE,
        C93_CODESIZE,
        CODABAR_CODESIZE,
        MSI_CODESIZE,
        DEVICE_FIRMWARE_VER,
        /**
         * Defaults taken from CameraConnector fields are copied into the int array when
         * ReaderSettings is initialized, so later changes to those fields do not appear in
         * settingValues.
         */
        DECODER_EFFORT,
        DECODER_1D_SYMBOLORIENTATION,
        TRIGGER_TYPE,
        TRIGGER,
        /**
         * Defaults to 1 unless CameraConnector.connectorMode is 0 or 3; for example, mode 2 gives
         * 1 and mode 3 gives 0.
         */
        LIGHT_AIMER,
        /**
         * Whole seconds by integer division of a millisecond field: scanTimeoutMs 2500 gives 2,
         * and anything under 1000 gives 0. DECODER_MAX_SCAN_TIMEOUT takes the same value, and
         * FOCUS_FOCUSTIME does the same with restartDelayMs.
         */
        LIGHT_AIMER_TIMEOUT,
        LIGHT_INTERNAL_ENABLE,
        IMAGE_LOAD,
        IMAGE_FORMAT,
        IMAGE_QUALITY,
        IMAGE_SIZE,
        DATA_RESULT_TYPE,
        CONFIG_DEFAULT,
        DEVICE_DEFAULT,
        DEVICE_ID,
        DEVICE_NAME,
        DEVICE_SERIAL_NUMBER,
        DEVICE_TYPE,
        FOCUS_FOCUSTIME,
        DECODER_MAX_SCAN_TIMEOUT,
        COM_DMCC_RESPONSE,
        COM_DMCC_HEADER,
        BEEP,
        BEEP_GOOD,
        SYMBOL_MICROPDF417
    }

    /**
     * values() returns every ConfigSetting in declaration order, so symbolTypes[i] lines up with
     * settingNames[i] and settingValues[i]; the array is built once here, but its slots remain
     * writable.
     */
    static final ConfigSetting[] symbolTypes = ConfigSetting.values();

    static final int[] symbolCodeIds = {14, 34, 41, 48, 51};

    // Setting command names, one per ConfigSetting.
    static final String[] settingNames = {
            "SYMBOL.AZTECCODE",
            "SYMBOL.CODABAR",
            "SYMBOL.C11",
            "SYMBOL.C128",
            "SYMBOL.C39",
            "SYMBOL.C93",
            "SYMBOL.DATAMATRIX",
            "SYMBOL.DOTCODE",
            "SYMBOL.MAXICODE",
            "SYMBOL.MSI",
            "SYMBOL.PDF417",
            "SYMBOL.QR",
            "SYMBOL.DATABAR",
            "SYMBOL.UPC-EAN",
            "DATABAR.EXPANDED",
            "DATABAR.LIMITED",
            "DATABAR.RSS14",
            "DATABAR.RSS14STACK",
            "SYMBOL.C25",
            "SYMBOL.COOP",
            "SYMBOL.IATA",
            "SYMBOL.I2O5",
            "SYMBOL.INVERTED",
            "SYMBOL.ITF14",
            "SYMBOL.MATRIX",
            "UPC-EAN.EAN13",
            "UPC-EAN.EAN8",
            "UPC-EAN.UPC-A",
            "UPC-EAN.UPC-E",
            "UPC-EAN.UPCE1",
            "SYMBOL.POSTNET",
            "SYMBOL.PLANET",
            "SYMBOL.4STATE-IMB",
            "SYMBOL.4STATE-RMC",
            "C11.CHKCHAR-OPTION",
            "I2O5.CHKCHAR",
            "C39.CHKCHAR",
            "C39.ASCII",
            "C93.ASCII",
            "UPC-EAN.SUPPLEMENT",
            "MSI.CHKCHAR-OPTION",
            "C11.CODESIZE",
            "C25.CODESIZE",
            "I2O5.CODESIZE",
            "C39.CODESIZE",
            "C93.CODESIZE",
            "CODABAR.CODESIZE",
            "MSI.CODESIZE",
            "DEVICE.FIRMWARE-VER",
            "DECODER.EFFORT",
            "DECODER.1D-SYMBOLORIENTATION",
            "TRIGGER.TYPE",
            "TRIGGER",
            "__DISABLED_DMCC_LIGHT.AIMER",
            "__DISABLED_DMCC_LIGHT.AIMER-TIMEOUT",
            "LIGHT.INTERNAL-ENABLE",
            "IMAGE.LOAD",
            "IMAGE.FORMAT",
            "IMAGE.QUALITY",
            "IMAGE.SIZE",
            "DATA.RESULT-TYPE",
            "CONFIG.DEFAULT",
            "DEVICE.DEFAULT",
            "DEVICE.ID",
            "DEVICE.NAME",
            "DEVICE.SERIAL-NUMBER",
            "DEVICE.TYPE",
            "FOCUS.FOCUSTIME",
            "DECODER.MAX-SCAN-TIMEOUT",
            "COM.DMCC-RESPONSE",
            "COM.DMCC-HEADER",
            "BEEP",
            "BEEP.GOOD",
            "SYMBOL.MICROPDF417"
    };

    // Default values, one per ConfigSetting.
    static final int[] settingValues = {
        128,                            // ConfigSetting.SYMBOL_AZTECCODE
        1024,                           // ConfigSetting.SYMBOL_CODABAR
        4096,                           // ConfigSetting.SYMBOL_C11
        32,                             // ConfigSetting.SYMBOL_C128
        8,                              // ConfigSetting.SYMBOL_C39
        512,                            // ConfigSetting.SYMBOL_C93
        2,                              // ConfigSetting.SYMBOL_DATAMATRIX
        2048,                           // ConfigSetting.SYMBOL_DOTCODE
        16384,                          // ConfigSetting.SYMBOL_MAXICODE
        8192,                           // ConfigSetting.SYMBOL_MSI
        64,                             // ConfigSetting.SYMBOL_PDF417
        1,                              // ConfigSetting.SYMBOL_QR
        4,                              // ConfigSetting.SYMBOL_DATABAR
        16,                             // ConfigSetting.SYMBOL_UPC_EAN

        8,                              // ConfigSetting.DATABAR_EXPANDED
        4,                              // ConfigSetting.DATABAR_LIMITED
        1,                              // ConfigSetting.DATABAR_RSS14
        2,                              // ConfigSetting.DATABAR_RSS14STACK
        2,                              // ConfigSetting.SYMBOL_C25
        32,                             // ConfigSetting.SYMBOL_COOP
        8,                              // ConfigSetting.SYMBOL_IATA
        1,                              // ConfigSetting.SYMBOL_I2O5
        64,                             // ConfigSetting.SYMBOL_INVERTED
        4,                              // ConfigSetting.SYMBOL_ITF14
        16,                             // ConfigSetting.SYMBOL_MATRIX
        1,                              // ConfigSetting.UPC_EAN_EAN13
        2,                              // ConfigSetting.UPC_EAN_EAN8
        4,                              // ConfigSetting.UPC_EAN_UPC_A
        8,                              // ConfigSetting.UPC_EAN_UPC_E
        16,                             // ConfigSetting.UPC_EAN_UPCE1
        1,                              // ConfigSetting.SYMBOL_POSTNET
        2,                              // ConfigSetting.SYMBOL_PLANET
        4,                              // ConfigSetting.SYMBOL_4STATE_IMB
        8,                              // ConfigSetting.SYMBOL_4STATE_RMC

        1,                              // ConfigSetting.C11_CHKCHAR_OPTION
        1,                              // ConfigSetting.I2O5_CHKCHAR
        2,                              // ConfigSetting.C39_CHKCHAR
        8,                              // ConfigSetting.C39_ASCII
        8,                              // ConfigSetting.C93_ASCII
        0,                              // ConfigSetting.UPC_EAN_SUPPLEMENT
        0,                              // ConfigSetting.MSI_CHKCHAR_OPTION
        4096,                           // ConfigSetting.C11_CODESIZE
        256,                            // ConfigSetting.C25_CODESIZE
        256,                            // ConfigSetting.I2O5_CODESIZE
        8,                              // ConfigSetting.C39_CODESIZE
        512,                            // ConfigSetting.C93_CODESIZE
        1024,                           // ConfigSetting.CODABAR_CODESIZE
        8192,                           // ConfigSetting.MSI_CODESIZE
        0,                              // ConfigSetting.DEVICE_FIRMWARE_VER
        CameraConnector.defaultMode,    // ConfigSetting.DECODER_EFFORT
        1,                              // ConfigSetting.DECODER_1D_SYMBOLORIENTATION
        CameraConnector.triggerMode,    // ConfigSetting.TRIGGER_TYPE
        -501,                           // ConfigSetting.TRIGGER
        CameraConnector.connectorMode != 0 &&
                CameraConnector.connectorMode != 3 ? 1 : 0,
                                        // ConfigSetting.LIGHT_AIMER
        CameraConnector.scanTimeoutMs / 1000,
                                        // ConfigSetting.LIGHT_AIMER_TIMEOUT
        0,                              // ConfigSetting.LIGHT_INTERNAL_ENABLE
        -501,                           // ConfigSetting.IMAGE_LOAD
        CameraConnector.imageFormat,    // ConfigSetting.IMAGE_FORMAT
        CameraConnector.imageQuality,   // ConfigSetting.IMAGE_QUALITY
        CameraConnector.imageRotation,  // ConfigSetting.IMAGE_SIZE
        CameraConnector.decoderThreads, // ConfigSetting.DATA_RESULT_TYPE
        -501,                           // ConfigSetting.CONFIG_DEFAULT
        -501,                           // ConfigSetting.DEVICE_DEFAULT
        53,                             // ConfigSetting.DEVICE_ID
        0,                              // ConfigSetting.DEVICE_NAME
        0,                              // ConfigSetting.DEVICE_SERIAL_NUMBER
        -501,                           // ConfigSetting.DEVICE_TYPE
        CameraConnector.restartDelayMs / 1000,
                                        // ConfigSetting.FOCUS_FOCUSTIME
        CameraConnector.scanTimeoutMs / 1000,
                                        // ConfigSetting.DECODER_MAX_SCAN_TIMEOUT
        1,                              // ConfigSetting.COM_DMCC_RESPONSE
        1,                              // ConfigSetting.COM_DMCC_HEADER
        -501,                           // ConfigSetting.BEEP
        1,                              // ConfigSetting.BEEP_GOOD
        64                              // ConfigSetting.SYMBOL_MICROPDF417
    };

    static final int[] c11ChecksumFlags = {1, 2};
    /**
     * 16 is listed before 8, so the flag at an index is not 1 << index: index 3 holds 16 and index
     * 4 holds 8.
     */
    static final int[] msiChecksumFlags = {1, 2, 4, 16, 8, 32};

    /**
     * Runs from 4 down to 1, so index 0 holds the largest value.
     */
    static final int[] levels = {4, 3, 2, 1};

    enum AccessType {GET, SET, OTHER}

    /**
     * Packed version number from the scan library, read once at class initialization.
     */
    private static final int libraryVersion = BarcodeScanner.MWBgetLibVersion();
    /**
     * Major is every bit from bit 16 upward, with no mask; minor is bits 8 to 15 and patch is bits
     * 0 to 7. For example, 0x030A05 gives 3, 10 and 5.
     */
    private static final int versionMajor = libraryVersion >> 16;
    private static final int versionMinor = (libraryVersion >> 8) & 0xFF;
    private static final int versionPatch = libraryVersion & 0xFF;

    /**
     * Joins the three parts with dots, so the example above reads '3.10.5'.
     */
    protected static final String versionString = String.valueOf(versionMajor) + "." + String.valueOf(versionMinor) + "." + String.valueOf(versionPatch);

    /**
     * Public and mutable, so one assignment changes the value for every user in the process.
     */
    public static boolean verbose = false;
    public static boolean debug = false;

    /**
     * Builds 'MX-' plus the last six characters of the device ID, which is fetched twice; for
     * example, an ID of 'ABC123456789' gives 'MX-456789'. An ID shorter than six characters makes
     * substring throw, and since this runs in static initialization the class then fails to
     * initialize.
     */
    public static final String deviceTag = "MX-" + BarcodeScanner.MWBgetDeviceID().substring(BarcodeScanner.MWBgetDeviceID().length()-6);
    /**
     * A separate, reassignable copy, so changing defaultDeviceTag leaves the final deviceTag as it
     * was.
     */
    public static String defaultDeviceTag = new String(deviceTag);
}
