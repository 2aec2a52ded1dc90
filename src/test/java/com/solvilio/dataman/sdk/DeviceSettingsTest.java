/*
 * Checks DeviceSettings.executeCommand, which takes an operation, a setting name and up to three
 * arguments and answers with a string: empty after an accepted SET, the stored value after a GET,
 * and "102" or "101" when a SET is refused; restoreDefaults turns a symbology that was set back
 * off.
 */
package com.solvilio.dataman.sdk;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

public class DeviceSettingsTest {

    /**
     * JUnit makes a new test instance for each test method, so every test starts from its own
     * DeviceSettings.
     */
    private final DeviceSettings settings = new DeviceSettings();

    @Test
    public void symbologySetIsReadBackAndSwitchedOffByRestoringDefaults() {
        assertEquals("", settings.executeCommand("SET", "SYMBOL.QR", "ON", "", ""));
        assertEquals("ON", settings.executeCommand("GET", "SYMBOL.QR", "", "", ""));

        settings.restoreDefaults(false);

        assertEquals("OFF", settings.executeCommand("GET", "SYMBOL.QR", "", "", ""));
    }

    @Test
    public void internalLightIsReadBackAndLeavesTheAutoStop() {
        assertEquals("", settings.executeCommand("SET", "LIGHT.INTERNAL-ENABLE", "ON", "", ""));
        assertEquals("ON", settings.executeCommand("GET", "LIGHT.INTERNAL-ENABLE", "", "", ""));
        // autoStopFlag is static, so this reads state shared with every other test in the run.
        assertFalse(CameraConnector.autoStopFlag);
    }

    @Test
    public void codeSizeKeepsItsLengths() {
        assertEquals("", settings.executeCommand("SET", "C39.CODESIZE", "ON", "6", "30"));
        assertEquals("ON 6 30", settings.executeCommand("GET", "C39.CODESIZE", "", "", ""));
        // With the lengths swapped, 30 then 6, the same SET is refused.
        assertEquals("102", settings.executeCommand("SET", "C39.CODESIZE", "ON", "30", "6"));
    }

    @Test
    public void badValuesAreRejectedAsInvalidParameters() {
        assertEquals("102", settings.executeCommand("SET", "DECODER.EFFORT", "9", "", ""));
        assertEquals("102", settings.executeCommand("SET", "DECODER.EFFORT", "HIGH", "", ""));
        assertEquals("102", settings.executeCommand("SET", "SYMBOL.QR", "", "", ""));
        assertEquals("101", settings.executeCommand("SET", "DEVICE.ID", "7", "", ""));
    }

    @Test
    public void connectorHandledSettingsAnswerTheLiteral501() {
        // CameraConnector compares the answer with "501" by reference.
        assertSame("501", settings.executeCommand("GET", "CAMERA.ZOOM", "", "", ""));
        assertSame("501", settings.executeCommand("GET", "DEVICE.TYPE", "", "", ""));
    }
}
