package com.solvilio.dataman.sdk;

import com.solvilio.dataman.sdk.ReaderSettings.AccessType;
import com.solvilio.dataman.sdk.ReaderSettings.ConfigSetting;

/**
 * The camera reader's settings: one ScannerSettingItem per ConfigSetting, found by its DMCC name
 * in ReaderSettings.settingNames. executeCommand answers "501" for a name it does not hold and for
 * a setting whose default is -501; CameraConnector handles those itself.
 */
class DeviceSettings {
    /** Returned as this very literal, since CameraConnector compares it by reference. */
    private static final String NOT_HANDLED = "501";
    private static final int CONNECTOR_HANDLED = -501;
    /** The decoder code of the postal symbologies, the parent of POSTNET, PLANET and the 4-state codes. */
    private static final int POSTAL_CODE = 32768;
    /** The shortest code length a CODESIZE setting accepts, and so its starting minimum. */
    private static final int MIN_CODE_LENGTH = 4;

    private ScannerSettingItem[] items;

    DeviceSettings() {
        items = buildItems();
    }

    /**
     * @param command "GET", "SET" or another operation.
     * @param name    The setting, e.g. "SYMBOL.QR".
     * @param value   "ON", "OFF" or a number; for CODESIZE the on/off switch, for BEEP.GOOD the count.
     * @param minLength For CODESIZE the minimum length, for BEEP.GOOD the beep type.
     * @param maxLength For CODESIZE the maximum length.
     * @return For GET the value, for SET "" on success, "101" or "102" on error; "501" when the
     * connector must handle the command.
     */
    String executeCommand(String command, String name, String value, String minLength, String maxLength) {
        int index = indexOf(name);
        if (index < 0 || ReaderSettings.settingValues[index] == CONNECTOR_HANDLED) {
            return NOT_HANDLED;
        }
        AccessType access = "GET".equals(command) ? AccessType.GET : "SET".equals(command) ? AccessType.SET : AccessType.OTHER;
        try {
            if (access == AccessType.SET && isEmpty(value)) {
                return "102";
            }
            return items[index].applySetting(access, access == AccessType.SET ? parse(value) : 0, parse(minLength), parse(maxLength));
        } catch (NumberFormatException e) {
            return "102";
        }
    }

    /**
     * Puts every setting back to its default and switches all symbologies off, the state the
     * scanner is configured with. advanced (DEVICE.DEFAULT) also restores the device name.
     */
    void restoreDefaults(boolean advanced) {
        items = buildItems();
        setEnabled(false);
        if (advanced) {
            ReaderSettings.defaultDeviceTag = new String(ReaderSettings.deviceTag);
        }
    }

    /**
     * Switches every symbology of the general group on or off in the decoder.
     */
    void setEnabled(boolean enabled) {
        for (ScannerSettingItem item : items) {
            if (item.categoryOrdinal < ReaderSettings.symbolCodeIds[0]) {
                item.applySetting(AccessType.SET, enabled ? 1 : 0, -1, -1);
            }
        }
    }

    private static ScannerSettingItem[] buildItems() {
        ScannerSettingItem[] built = new ScannerSettingItem[ReaderSettings.symbolTypes.length];
        for (ConfigSetting setting : ReaderSettings.symbolTypes) {
            boolean codeSize = setting.ordinal() >= ReaderSettings.symbolCodeIds[2] && setting.ordinal() < ReaderSettings.symbolCodeIds[3];
            built[setting.ordinal()] = new ScannerSettingItem(setting, codeOf(setting),
                    codeSize ? MIN_CODE_LENGTH : defaultOf(setting), false, false, false, false, defaultOf(setting));
        }
        return built;
    }

    /**
     * The decoder code a setting acts on. Subcodes and flags act on their symbology's code; for a
     * symbology or a CODESIZE setting the default value is the code itself.
     */
    private static int codeOf(ConfigSetting setting) {
        switch (setting) {
            case DATABAR_EXPANDED:
            case DATABAR_LIMITED:
            case DATABAR_RSS14:
            case DATABAR_RSS14STACK:
                return defaultOf(ConfigSetting.SYMBOL_DATABAR);
            case SYMBOL_C25:
            case SYMBOL_COOP:
            case SYMBOL_IATA:
            case SYMBOL_I2O5:
            case SYMBOL_INVERTED:
            case SYMBOL_ITF14:
            case SYMBOL_MATRIX:
            case I2O5_CHKCHAR:
                return defaultOf(ConfigSetting.C25_CODESIZE);
            case UPC_EAN_EAN13:
            case UPC_EAN_EAN8:
            case UPC_EAN_UPC_A:
            case UPC_EAN_UPC_E:
            case UPC_EAN_UPCE1:
            case UPC_EAN_SUPPLEMENT:
                return defaultOf(ConfigSetting.SYMBOL_UPC_EAN);
            case SYMBOL_POSTNET:
            case SYMBOL_PLANET:
            case SYMBOL_4STATE_IMB:
            case SYMBOL_4STATE_RMC:
                return POSTAL_CODE;
            case C11_CHKCHAR_OPTION:
                return defaultOf(ConfigSetting.SYMBOL_C11);
            case C39_CHKCHAR:
            case C39_ASCII:
                return defaultOf(ConfigSetting.SYMBOL_C39);
            case C93_ASCII:
                return defaultOf(ConfigSetting.SYMBOL_C93);
            case MSI_CHKCHAR_OPTION:
                return defaultOf(ConfigSetting.SYMBOL_MSI);
            case SYMBOL_MICROPDF417:
                return defaultOf(ConfigSetting.SYMBOL_PDF417);
            default:
                return setting.ordinal() < ReaderSettings.symbolCodeIds[3] ? defaultOf(setting) : 0;
        }
    }

    private static int defaultOf(ConfigSetting setting) {
        return ReaderSettings.settingValues[setting.ordinal()];
    }

    private static int indexOf(String name) {
        for (int i = 0; i < ReaderSettings.settingNames.length; i++) {
            if (ReaderSettings.settingNames[i].equals(name)) {
                return i;
            }
        }
        return -1;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /**
     * "ON" is 1 and "OFF" 0; a missing parameter is -1, which every range check rejects.
     */
    private static int parse(String s) {
        if (isEmpty(s)) {
            return -1;
        }
        if ("ON".equals(s)) {
            return 1;
        }
        if ("OFF".equals(s)) {
            return 0;
        }
        return Integer.parseInt(s);
    }
}
