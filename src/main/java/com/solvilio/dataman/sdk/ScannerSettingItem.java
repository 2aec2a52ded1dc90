/*
 * Holds one reader setting, tied to a ConfigSetting category plus an SDK code and value, and reads
 * or changes it through applySetting. applySetting picks a group from where the category's ordinal
 * falls among the inherited symbolCodeIds bounds, then a case per category: symbology and flag
 * settings go to the static BarcodeScanner calls, while system settings read and write static
 * CameraConnector fields shared by all items. GET returns the current state as a string; SET
 * returns an empty string on success, "102" for an out-of-range argument, or "101" for settings
 * that cannot be written. The value field is both input to the SDK and, for several categories,
 * the stored current setting.
 */
package com.solvilio.dataman.sdk;

import com.manateeworks.BarcodeScanner;

/** Scanner setting item
 **/

class ScannerSettingItem extends ReaderSettings {

    /**
     * Used only by the symbology-specific group, together with minEnabled; GET reports both and
     * SET updates both.
     */
    private int maxLength = 40;
    private boolean minEnabled = true;
    /**
     * The ordinal cached from this category alone decides which group of applySetting handles the
     * item.
     */
    public final ConfigSetting category;
    public final int categoryOrdinal;
    /**
     * Code argument of the BarcodeScanner code, subcode, flag and length calls this item makes.
     */
    public final int code;
    /**
     * Mutable: for subcode and flag categories it holds the mask sent to the SDK, while for option
     * categories such as UPC_EAN_SUPPLEMENT, MSI_CHKCHAR_OPTION, DECODER_EFFORT or the length
     * settings, SET overwrites it with the new setting.
     */
    public int value;
    public final boolean inverted;
    public final boolean checkEnabled;
    public final boolean reverse;
    public final boolean requireFlag;
    /**
     * Set to 1, 2 or 3 by the constructor used, matching how many of minValue, maxValue and
     * extraValue it was given.
     */
    public final int argCount;
    public final int minValue;
    /**
     * maxValue and extraValue are -1 when the constructor did not receive them.
     */
    public final int maxValue;
    public final int extraValue;

    /**
     * All three constructors copy the same fields and differ only in how many range arguments they
     * take.
     */
    ScannerSettingItem(ConfigSetting category, int code, int value, boolean inverted, boolean checkEnabled, boolean reverse, boolean requireFlag, int minValue) {
        this.category = category;
        this.categoryOrdinal = category.ordinal();
        this.code = code;
        this.value = value;
        this.inverted = inverted;
        this.checkEnabled = checkEnabled;
        this.reverse = reverse;
        this.requireFlag = requireFlag;
        this.argCount = 1;
        this.minValue = minValue;
        this.maxValue = -1;
        this.extraValue = -1;
    } // constructor

    ScannerSettingItem(ConfigSetting category, int code, int value, boolean inverted, boolean checkEnabled, boolean reverse, boolean requireFlag, int minValue, int maxValue) {
        this.category = category;
        this.categoryOrdinal = category.ordinal();
        this.code = code;
        this.value = value;
        this.inverted = inverted;
        this.checkEnabled = checkEnabled;
        this.reverse = reverse;
        this.requireFlag = requireFlag;
        this.argCount = 2;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.extraValue = -1;
    } // constructor

    ScannerSettingItem(ConfigSetting category, int code, int value, boolean inverted, boolean checkEnabled, boolean reverse, boolean requireFlag, int minValue, int maxValue, int extraValue) {
        this.category = category;
        this.categoryOrdinal = category.ordinal();
        this.code = code;
        this.value = value;
        this.inverted = inverted;
        this.checkEnabled = checkEnabled;
        this.reverse = reverse;
        this.requireFlag = requireFlag;
        this.argCount = 3;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.extraValue = extraValue;
    } // constructor

    /** Helpers around the BarcodeScanner SDK
     ** from com.manateeworks **/

    private final boolean isCodeActive(int code) {
        // True only if every bit of code is set in the active-code mask; e.g. code 0b0110 against
        // mask 0b0100 gives false.
        return ((BarcodeScanner.MWBgetActiveCodes() & code) == code);
    } // method isCodeActive

    /**
     * Same all-bits test, against the subcode mask of code.
     */
    private final boolean isSubcodeActive(int code, int subcode) {
        return ((BarcodeScanner.MWBgetActiveSubcodes(code) & subcode) == subcode);
    } // method isSubcodeActive

    /**
     * Same all-bits test against the flags of code, so a flag of 0 always passes.
     */
    public final boolean isFlagSet(int code, int flag) {
        return ((BarcodeScanner.MWBgetFlags(code) & flag) == flag);
    } // method isFlagSet

    /**
     * Clears each flag in turn with its own SDK call; an empty array changes nothing.
     */
    public static final void disableFlags(int code, int[] flags) {
        for (int flag : flags) {
            BarcodeScanner.MWBdisableFlag(code, flag);
        } // for
    } // method disableFlags

    /** Apply setting
     **  GET returns the current value, SET returns "" or an error code */

    public String applySetting(AccessType accessType, int value, int minLen, int maxLen) {
        // Paths that set nothing, including unlisted categories and access types a group does not
        // handle, return this empty string.
        String returnVal = "";
        // Only exactly 1 means on; 0, 2 or -1 all read as off.
        boolean booleanValue = value == 1;

        // Groups are half-open ranges of the ordinal: [0, symbolCodeIds[0]), then
        // [symbolCodeIds[k-1], symbolCodeIds[k]) for k up to 4, and from symbolCodeIds[4] up.
        // symbolCodeIds must therefore have at least five entries, and the first matching range
        // wins.
        if (0 <= this.categoryOrdinal && symbolCodeIds[0] > this.categoryOrdinal) {
            // General
            // the setting with ordinal 10 is handled as a subcode
            if (accessType == AccessType.GET) {
                if (this.categoryOrdinal == 10) {
                    // For that setting, code and value are used as code and subcode; every other
                    // General setting toggles the whole code mask.
                    returnVal = isSubcodeActive(this.code, this.value) ? "ON" : "OFF";
                } else {
                    returnVal = isCodeActive(this.code) ? "ON" : "OFF";
                } // if
            } else if (accessType == AccessType.SET) {
                if (booleanValue) {
                    if (this.categoryOrdinal == 10) {
                        // With value 1 the code or subcode is enabled, and any other value
                        // disables it; no range check is made.
                        BarcodeScanner.MWBenableSubcode(this.code, this.value);
                    } else {
                        BarcodeScanner.MWBenableCode(this.code);
                    } // if
                } else {
                    if (this.categoryOrdinal == 10) {
                        BarcodeScanner.MWBdisableSubcode(this.code, this.value);
                    }
                    else {
                        BarcodeScanner.MWBdisableCode(this.code);
                    } // if
                } // if
            } // if
        } else if (symbolCodeIds[0] <= this.categoryOrdinal && symbolCodeIds[1] > this.categoryOrdinal) {
            // Individual Symbologies

            if (accessType == AccessType.GET) {
                // Here value is the subcode mask under code, and GET is ON only if all its bits
                // are active.
                returnVal = (isSubcodeActive(this.code, this.value) ? "ON" : "OFF");
            } else if (accessType == AccessType.SET) {
                if (booleanValue) {
                    BarcodeScanner.MWBenableSubcode(this.code, this.value);
                } else {
                    BarcodeScanner.MWBdisableSubcode(this.code, this.value);
                } // if
            } // if

        } else if (symbolCodeIds[1] <= this.categoryOrdinal && symbolCodeIds[2] > this.categoryOrdinal) {
            // Special Symbology Settings

            if (accessType == AccessType.GET) {
                switch (this.category) {
                    case C39_CHKCHAR:
                        // For the flag categories value holds the flag bits and GET asks the SDK;
                        // the option categories below report the stored value without a query.
                        returnVal = isFlagSet(this.code, this.value) ? "ON" : "OFF";
                        break;
                    case C39_ASCII:
                        returnVal = isFlagSet(this.code, this.value) ? "ON" : "OFF";
                        break;
                    case C93_ASCII:
                        returnVal = isFlagSet(this.code, this.value) ? "ON" : "OFF";
                        break;
                    case I2O5_CHKCHAR:
                        returnVal = isFlagSet(this.code, this.value) ? "ON" : "OFF";
                        break;
                    case UPC_EAN_SUPPLEMENT:
                        returnVal = String.valueOf(this.value);
                        break;
                    case C11_CHKCHAR_OPTION:
                        returnVal = String.valueOf(this.value);
                        break;
                    case MSI_CHKCHAR_OPTION:
                        returnVal = String.valueOf(this.value);
                        break;
                    default:
                        break;
                } // switch

            } else if (accessType == AccessType.SET) {
                boolean boolVal = (value == 1);
                switch (this.category) {
                    case C11_CHKCHAR_OPTION:
                        // Only 1 or 2 accepted; an error leaves both the flags and the stored
                        // value untouched.
                        if ((value != 1) && (value != 2)) {
                            returnVal = "102";
                        } else {
                            // Disable old flags
                            disableFlags(this.code, c11ChecksumFlags);

                            // Clearing every c11ChecksumFlags flag first leaves at most one selected.
                            // When verbose is false, none stays set, though the value is still
                            // stored.
                            this.value = value;
                            if (verbose) {
                                // Value 1 maps to c11ChecksumFlags[0] and value 2 to c11ChecksumFlags[1].
                                BarcodeScanner.MWBenableFlag(this.code, c11ChecksumFlags[value-1]);
                            } // if
                        } // if
                        break;
                    case C39_CHKCHAR:
                        // Flag toggles change only the SDK flag; value keeps the flag bits, so a
                        // later GET reads the SDK state.
                        if (boolVal) {
                            BarcodeScanner.MWBenableFlag(this.code, this.value);
                        } else {
                            BarcodeScanner.MWBdisableFlag(this.code, this.value);
                        } // if
                        break;
                    case C93_ASCII:
                        if (boolVal) {
                            BarcodeScanner.MWBenableFlag(this.code, this.value);
                        } else {
                            BarcodeScanner.MWBdisableFlag(this.code, this.value);
                        } // if
                        break;
                    case C39_ASCII:
                        if (boolVal) {
                            BarcodeScanner.MWBenableFlag(this.code, this.value);
                        } else {
                            BarcodeScanner.MWBdisableFlag(this.code, this.value);
                        } // if
                        break;
                    case I2O5_CHKCHAR:
                        if (boolVal) {
                            BarcodeScanner.MWBenableFlag(this.code, this.value);
                        } else {
                            BarcodeScanner.MWBdisableFlag(this.code, this.value);
                        } // if
                        break;
                    case UPC_EAN_SUPPLEMENT:
                        // Accepts 0 to 4, and value is stored and also used as the flag bits. A
                        // positive value enables its own flag, while 0 disables the flag of the
                        // previously stored value, which is why oldValue is read first: stored 2,
                        // then SET 0, disables flag 2.
                        if ((value < 0) || (value > 4)) {
                            returnVal = "102";
                        } else {
                            int oldValue = this.value;
                            this.value = value;
                            if (value > 0) {
                                BarcodeScanner.MWBenableFlag(this.code, this.value);
                            } else {
                                BarcodeScanner.MWBdisableFlag(this.code, oldValue);
                            } // if
                        } // if
                        break;
                    case MSI_CHKCHAR_OPTION:
                        if ((value < 0) || (value > 5)) {
                            returnVal = "102";
                        } else {
                            // Disable old flags
                            disableFlags(this.code, msiChecksumFlags);
                            // As with C11, all msiChecksumFlags flags are cleared first. Values 0 to 5
                            // index msiChecksumFlags directly, so it needs six entries, and only
                            // verbose enables one.
                            this.value = value;
                            if (verbose) {
                                BarcodeScanner.MWBenableFlag(this.code, msiChecksumFlags[value]);
                            } // if
                        } // if
                        break;
                    default:
                        break;
                } // switch

            } // if
        } else if (symbolCodeIds[2] <= this.categoryOrdinal && symbolCodeIds[3] > this.categoryOrdinal) {
            // Symbology Specific Settings

            if (accessType == AccessType.GET) {
                // Three space-separated tokens: whether the minimum is enforced, the minimum
                // length and the maximum; an item built with value 4 and the default fields
                // reports "ON 4 40".
                returnVal = (this.minEnabled ? "ON" : "OFF") + " " +
                        String.valueOf(this.value) + " " +
                        String.valueOf(this.maxLength);
            } else if (accessType == AccessType.SET) {
                boolean boolVal = (value == 1);
                // Here value is only the enable switch, and the lengths come from minLen and
                // maxLen: minLen 4 to 80 and maxLen from minLen to 80. Example: value 0, minLen 6,
                // maxLen 20 stores all three but sets an SDK minimum of 0. maxLength never reaches
                // the SDK.
                if ((minLen < 4) || (80 < minLen) ||
                        (maxLen < minLen) || (80 < maxLen)) {
                    returnVal = "102";
                } else {
                    minEnabled = boolVal;
                    this.value = minLen;
                    maxLength = maxLen;
                    if (boolVal) {
                        BarcodeScanner.MWBsetMinLength(this.code, this.value);
                    } else {
                        BarcodeScanner.MWBsetMinLength(this.code, 0);
                    } // if
                } // if
            } // if

        } else if (symbolCodeIds[3] <= this.categoryOrdinal && symbolCodeIds[4] > this.categoryOrdinal) {
            // Decoder Settings

            if (accessType == AccessType.GET) {
                switch (this.category) {
                    case DEVICE_FIRMWARE_VER:
                        // Reports the inherited versionString; SET on this category answers "101".
                        returnVal = versionString;
                        break;

                    case DECODER_EFFORT:
                        returnVal = String.valueOf(this.value);
                        break;

                    case DECODER_1D_SYMBOLORIENTATION:
                        returnVal = String.valueOf(this.value);
                        break;

                    default:
                        break;
                } // switch

            } else if (accessType == AccessType.SET) {
                switch (this.category) {
                    case DEVICE_FIRMWARE_VER:
                        returnVal = "101";
                        break;

                    case DECODER_EFFORT:

                        // Effort 1 to 5 goes straight to MWBsetLevel.
                        if ((value < 1) || (5 < value)) {
                            returnVal = "102";
                        } else {
                            this.value = value;
                            BarcodeScanner.MWBsetLevel(value);
                        } // if
                        break;

                    case DECODER_1D_SYMBOLORIENTATION:

                        // Orientation 0 to 3 is looked up in the inherited levels table, which
                        // needs at least four entries. It calls MWBsetLevel like DECODER_EFFORT,
                        // so whichever of the two was set last decides the SDK level, while each
                        // item keeps its own stored value.
                        if ((0 > value) || (3 < value)) {
                            returnVal = "102";
                        } else {
                            this.value = value;
                            BarcodeScanner.MWBsetLevel(ScannerSettingItem.levels[value]);
                        } // if
                        break;

                    default:
                        break;
                } // switch
            } // if
        } else if (symbolCodeIds[4] <= this.categoryOrdinal) {
            // System Settings

            if (accessType == AccessType.GET) {
                switch (this.category) {
                    case FOCUS_FOCUSTIME:
                        // Most system settings live in static CameraConnector fields shared by
                        // every item, so GET reflects the last SET from any item. Millisecond
                        // fields are shown in whole seconds by integer division: 2500 ms reads as
                        // "2".
                        returnVal = String.valueOf(CameraConnector.restartDelayMs / 1000);
                        break;
                    case TRIGGER_TYPE:
                        returnVal = String.valueOf(CameraConnector.triggerMode);
                        break;
                    case LIGHT_AIMER:
                        returnVal = String.valueOf(this.value);
                        break;

                    case LIGHT_INTERNAL_ENABLE:
                        returnVal = (CameraConnector.internalLightEnabled) ? "ON" : "OFF";
                        break;

                    case LIGHT_AIMER_TIMEOUT:
                        returnVal = String.valueOf(this.value);
                        break;
                    case DEVICE_SERIAL_NUMBER:
                        returnVal = BarcodeScanner.MWBgetDeviceID();
                        break;
                    case DEVICE_ID:
                        // DEVICE_ID reports the minValue given at construction and cannot be set.
                        returnVal = String.valueOf(this.minValue);
                        break;
                    case COM_DMCC_RESPONSE:
                        returnVal = String.valueOf(CameraConnector.outputFormat);
                        break;
                    case COM_DMCC_HEADER:
                        returnVal = String.valueOf(CameraConnector.stringsEnabled);
                        break;
                    case DEVICE_NAME:
                        returnVal = ScannerSettingItem.defaultDeviceTag;
                        break;
                    case IMAGE_SIZE:
                        returnVal = String.valueOf(CameraConnector.imageRotation);
                        break;
                    case IMAGE_FORMAT:
                        returnVal = String.valueOf(CameraConnector.imageFormat);
                        break;
                    case SYMBOL_MICROPDF417:
                        returnVal = isSubcodeActive(this.code, this.value) ? "ON" : "OFF";
                        break;
                    case IMAGE_QUALITY:
                        returnVal = String.valueOf(CameraConnector.imageQuality);
                        break;
                    case BEEP_GOOD:
                        // Beep count and type, space-separated, e.g. "2 1".
                        returnVal = String.valueOf(CameraConnector.beepCount) + " " +
                                String.valueOf(CameraConnector.beepType);
                        break;

                    case DECODER_MAX_SCAN_TIMEOUT:
                        returnVal = String.valueOf(CameraConnector.scanTimeoutMs / 1000);
                        break;
                    case DATA_RESULT_TYPE:
                        returnVal = String.valueOf(CameraConnector.decoderThreads);
                        break;
                    default:
                        break;
                } // switch

            } else if (accessType == AccessType.SET) {
                boolean boolVal = (value == 1);
                switch (this.category) {
                    case FOCUS_FOCUSTIME:
                        if ((value < 0) || (value > 10)) {
                            returnVal = "102";
                        } else {
                            // Seconds 0 to 10 become milliseconds, e.g. 3 gives 3000, and the
                            // chained assignment stores the same number in b_2.b as well.
                            com.manateeworks.b_2.b = CameraConnector.restartDelayMs = (value * 1000);
                        } // if
                        break;

                    case DECODER_MAX_SCAN_TIMEOUT:
                        if ((value < 0) || (value > 120)) {
                            returnVal = "102";
                        } else {
                            // 0 to 120 seconds; 120 gives 120000 ms.
                            CameraConnector.scanTimeoutMs = (value * 1000);
                        } // if
                        break;

                    case TRIGGER_TYPE:
                        // Only trigger modes 2 and 5 are accepted.
                        if ((value != 2) && (value != 5)) {
                            returnVal = "102";
                        } else {
                            CameraConnector.triggerMode = value;
                        } // if
                        break;

                    case LIGHT_AIMER:
                        if ((value != 0) && (value != 1)) {
                            returnVal = "102";
                        } else {
                            // Only stored on this item; no SDK or CameraConnector call is made.
                            this.value = value;
                        } // if
                        break;

                    case LIGHT_AIMER_TIMEOUT:
                        if ((value < 0) || (value > 600)) {
                            returnVal = "102";
                        } else {
                            this.value = value;
                        } // if
                        break;

                    case LIGHT_INTERNAL_ENABLE:
                        // Both internalLightEnabled and autoStopEnabled follow the same switch. In
                        // other connector modes nothing changes, yet the call still returns an
                        // empty string.
                        boolean internalLEDs = boolVal;
                        // only applied in connector modes 0 and 3, otherwise ignored
                        if ((CameraConnector.connectorMode == 0) || (CameraConnector.connectorMode == 3)) {
                            CameraConnector.internalLightEnabled = internalLEDs;
                            CameraConnector.autoStopEnabled = internalLEDs;
                        } // if
                        break;

                    case DEVICE_SERIAL_NUMBER:
                        returnVal = "101";
                        break;

                    case DEVICE_ID:
                        returnVal = "101";
                        break;

                    case COM_DMCC_RESPONSE:
                        if ((value < 0) || (value > 2)) {
                            returnVal = "102";
                        } else {
                            CameraConnector.outputFormat = value;
                        } // if
                        break;

                    case COM_DMCC_HEADER:
                        if ((value < 0) || (value > 2)) {
                            returnVal = "102";
                        } else {
                            CameraConnector.stringsEnabled = value;
                        } // if
                        break;
                    case SYMBOL_MICROPDF417:
                        // Same subcode toggle as the individual symbologies, using value as the
                        // subcode mask.
                        if (value == 1) {
                            BarcodeScanner.MWBenableSubcode(this.code, this.value);
                        } else {
                            BarcodeScanner.MWBdisableSubcode(this.code, this.value);
                        } // if
                        break;
                    case BEEP_GOOD:
                        // minLen carries the beep type here: count 0 to 3 and type 0 to 2, and a
                        // bad value in either rejects both.
                        if ((value < 0) || (value > 3) || (minLen < 0) || (minLen > 2)) {
                            returnVal = "102";
                        } else {
                            CameraConnector.beepCount = value;
                            CameraConnector.beepType = minLen;
                        } // if
                        break;

                    case IMAGE_QUALITY:
                        if ((value < 0) || (value > 100)) {
                            returnVal = "102";
                        } else {
                            CameraConnector.imageQuality = value;
                        } // if
                        break;

                    case IMAGE_FORMAT:
                        if ((value < 0) || (value > 2)) {
                            returnVal = "102";
                        } else {
                            CameraConnector.imageFormat = value;
                        } // if
                        break;

                    case IMAGE_SIZE:
                        if ((value < 0) || (value > 3)) {
                            returnVal = "102";
                        } else {
                            CameraConnector.imageRotation = value;
                        } // if
                        break;

                    case DATA_RESULT_TYPE:
                        // Stored as given, with no range check; bit i switches resultTypeEnabled[i].
                        CameraConnector.decoderThreads = value;
                        // Example: value 5 (binary 101) with three entries gives true, false,
                        // true; bits beyond the array length are ignored.
                        for (int i = 0; i < CameraConnector.resultTypeEnabled.length; i++) {
                            CameraConnector.resultTypeEnabled[i] = (value & (1 << i)) != 0;
                        } // for
                        break;

                    default:
                        break;
                } // switch

            } else if (accessType == AccessType.OTHER) {
                // OTHER is answered only for BEEP and TRIGGER, both with "501"; any other category
                // gets an empty string.
                switch (this.category) {
                    case BEEP:
                        returnVal = "501";
                        break;
                    case TRIGGER:
                        returnVal = "501";
                        break;
                    default:
                        break;
                } // switch
            } // if
        } // if

        return returnVal;
    } // method applySetting

} // class ScannerSettingItem
