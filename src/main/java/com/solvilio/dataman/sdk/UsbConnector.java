package com.solvilio.dataman.sdk;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.io.IOException;
import java.util.Arrays;
import java.util.Date;

/**
 * Talks to a CDC device over bulk endpoints, configured by control transfers on the claimed
 * interfaces.
 */
class UsbConnector extends BaseConnector {
    /**
     * The USB device to connect to.
     */
    private UsbDevice device;

    /**
     * Android USB service used for accessing USB device.
     */
    private UsbManager usbManager;

    /**
     * Represents the USB device that is being used by the connector.
     */
    private UsbDeviceConnection connection;

    /**
     * Used as USB endpoint to which messages are sent.
     */
    private UsbEndpoint out;

    /**
     * Used as USB endpoint from where messages are received.
     */
    private UsbEndpoint in;

    /**
     * Represents the interface that is being used by the connector.
     */
    private UsbInterface iface;

    /**
     * Index of the communication (control) interface of the device.
     */
    private int controlIFace;

    //region BaseConnector Methods

    /**
     * {@inheritDoc}
     */
    @Override
    protected int open(int timeoutMs) throws IOException {

        // Locate the endpoints to access the device
        if (!this.findEndpoints()) {
            // The state is set here as well as in connect's catch block, so it is Disconnected
            // before the exception propagates.
            this.state = ConnectionState.Disconnected;
            this.log("UsbConnector.connect", "Endpoints not found.");
            throw new IOException("Endpoints not found.");
        }

        // Acquire the device connection.
        this.connection = this.usbManager.openDevice(this.device);
        if (this.connection == null) {
            this.state = ConnectionState.Disconnected;
            // This is an unchecked exception, but connect's catch (Exception) still closes the
            // link and rethrows it.
            throw new SecurityException("Permission denied for the device.");
        }

        // Claim the interface for bulk transfer in/out.
        if (!this.connection.claimInterface(this.iface, true)) {
            // claimInterface was called with force set to true, which detaches any kernel driver
            // from the interface. A refusal still ends open.
            this.state = ConnectionState.Disconnected;
            this.log("UsbConnector.connect", "Interface could not be claimed.");
            throw new IOException("Interface could not be claimed.");
        }

        // Remember the start time
        Date startTime = new Date();

        // Query the output endpoint status and clear the halt if it is set
        int timeoutLeft = timeoutMs == 0 ? 0 : timeoutMs - (int) (new Date().getTime() - startTime.getTime());

        // Each control transfer gets what is left of timeoutMs since startTime. For example, 2000
        // ms with 300 ms spent leaves 1700. A timeoutMs of 0 stays 0 for every step. startTime is
        // taken after the endpoints are found and the interface is claimed, so those steps are not
        // counted.
        byte[] data = new byte[2];
        // Standard USB GET_STATUS sent to an endpoint: 0x82 is device-to-host, standard, endpoint
        // recipient. Bit 0 of the reply is the halt flag.
        int ret = this.connection.controlTransfer(
                0x82,
                0x00,
                0,
                this.out.getEndpointNumber() | 0,
                data,
                data.length,
                timeoutLeft);

        // If the status query itself fails, the connector goes on without clearing anything. Only
        // a failed clear is fatal.
        if (ret >= 0) {
            int b = data[0];
            if ((b & 0x01) == 0x01) {
                timeoutLeft = timeoutMs == 0 ? 0 : timeoutMs - (int) (new Date().getTime() - startTime.getTime());

                // Standard CLEAR_FEATURE(ENDPOINT_HALT) on the OUT endpoint. The endpoint address
                // keeps the direction bit clear.
                if (this.connection.controlTransfer(0x02, 0x01, 0, this.out.getEndpointNumber() | 0, null, 0, timeoutLeft) < 0) {
                    this.state = ConnectionState.Disconnected;
                    this.log("UsbConnector.connect", "Output endpoint settings could not be executed.");
                    throw new IOException("Output endpoint settings could not be executed.");
                }
            }
        }

        // Query the input endpoint status and clear the halt if it is set
        timeoutLeft = timeoutMs == 0 ? 0 : timeoutMs - (int) (new Date().getTime() - startTime.getTime());

        // Same query for the IN endpoint, whose address carries the 0x80 direction bit.
        ret = this.connection.controlTransfer(
                0x82,
                0x00,
                0x00,
                in.getEndpointNumber() | 0x80,
                data,
                data.length,
                timeoutLeft);

        if (ret >= 0) {
            byte b = data[0];
            if ((b & 0x01) == 0x01) {
                timeoutLeft = timeoutMs == 0 ? 0 : timeoutMs - (int) (new Date().getTime() - startTime.getTime());

                if (this.connection.controlTransfer(0x02, 0x01, 0, in.getEndpointNumber() | 0x80, null, 0, timeoutLeft) < 0) {
                    this.state = ConnectionState.Disconnected;
                    this.log("UsbConnector.connect", "Input endpoint settings could not be executed.");
                    throw new IOException("Input endpoint settings could not be executed.");
                }
            }
        }

        // Set the control line state on the control interface
        timeoutLeft = timeoutMs == 0 ? 0 : timeoutMs - (int) (new Date().getTime() - startTime.getTime());

        // CDC SET_CONTROL_LINE_STATE with value 0x01, which raises DTR on the control interface.
        // close sends value 0 to drop it.
        ret = this.connection.controlTransfer(
                0x21,
                0x22,
                0x01,
                this.controlIFace,
                null,
                0,
                timeoutLeft);

        // Unlike the endpoint status queries, failing to set the line state aborts open.
        if (ret < 0) {
            this.state = ConnectionState.Disconnected;
            this.log("UsbConnector.connect", "Interface settings could not be executed. result=" + ret);
            throw new IOException("Interface settings could not be executed. result=" + ret);
        }

        return (int) (new Date().getTime() - startTime.getTime());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void close() {
        // Disconnect from the device
        synchronized (this) {
            // Uses the same monitor as connect and disconnect. connection is nulled afterwards, so
            // a second close does nothing.
            if (this.connection != null) {
                // The result of dropping the line state is ignored so the interface is still
                // released and the connection closed.
                this.connection.controlTransfer(0x21, 0x22, 0, this.controlIFace, null, 0, 5000);
                this.connection.releaseInterface(this.iface);
                this.connection.close();
                this.connection = null;
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void writeRaw(byte[] buffer, int offset, int length) throws IOException {
        // Copy the data starting at the given offset
        byte[] tmpBuffer = Arrays.copyOfRange(buffer, offset, offset + length);

        // Send the data
        int bytesWritten = this.connection.bulkTransfer(this.out, tmpBuffer, length, 5000);

        // Only a negative count fails; it becomes an IOException, which write turns into false.
        // The data was copied first because this bulkTransfer overload sends from index 0.
        if (bytesWritten < 0) {
            throw new IOException("USB transfer has failed");
        }
    }

    /**
     * {@inheritDoc}
     */

    @Override
    protected int readRawBlocking(byte[] buffer, int offset, int maxLength) {
        // A bulkTransfer timeout of 0 waits without limit.
        return this.readRaw(buffer, offset, maxLength, 0);
    }

    @Override
    protected int readRaw(byte[] buffer, int offset, int maxLength, int timeoutMs) {
        // Receive into a temporary buffer and copy it to the given offset
        byte[] tmpBuffer = new byte[maxLength];

        // A negative result skips the copy loop and is returned unchanged.
        int bytesReceived = this.connection.bulkTransfer(this.in, tmpBuffer, maxLength, timeoutMs);

        // The caller must ensure that offset plus maxLength fits in buffer.
        for (int i = 0; i < bytesReceived; i++) {
            buffer[offset + i] = tmpBuffer[i];
        }

        return bytesReceived;
    }

    //endregion

    //region Private Methods

    /**
     * Parses the interfaces of the USB device.
     * Stores the output and input endpoints belonging to the CDC data interface class 0x0A (10)
     * in the out and in member fields, the last ones found winning.
     * Stores the index of the last interface of the CDC communication class 0x02 (2)
     * in the controlIFace member field.
     *
     * @return true if both endpoints have been found, otherwise false.
     */
    private boolean findEndpoints() {
        boolean endpointFound = false;

        for (int i = 0; i < this.device.getInterfaceCount(); i++) {
            if (this.device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_COMM) {
                this.controlIFace = i;
            }

            if (this.device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_CDC_DATA) {
                this.iface = this.device.getInterface(i);

                for (int j = 0; j < this.iface.getEndpointCount(); j++) {
                    switch (this.iface.getEndpoint(j).getDirection()) {
                        case UsbConstants.USB_DIR_OUT:
                            this.out = this.iface.getEndpoint(j);
                            break;
                        case UsbConstants.USB_DIR_IN:
                            this.in = this.iface.getEndpoint(j);
                            break;
                        default:
                            break;
                    }
                }
            }
        }

        // Both endpoints must come from a CDC data interface. Finding only the control interface
        // is not enough.
        if (this.in != null && this.out != null) {
            endpointFound = true;
        }

        return endpointFound;
    }

    //endregion
}
