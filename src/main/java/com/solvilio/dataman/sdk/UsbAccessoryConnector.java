/*
 * Connects to a USB accessory for BaseConnector. open gets a file descriptor from UsbManager,
 * wraps it in an input and an output stream, and returns the time spent. Reads and writes go
 * straight through those streams, and close shuts them along with the descriptor. open
 * dereferences usbManager and accessory, so both must be set first.
 */
package com.solvilio.dataman.sdk;

import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.ParcelFileDescriptor;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

class UsbAccessoryConnector extends BaseConnector {
    /**
     * Android USB service used for accessing USB device.
     */
    private UsbManager usbManager;

    /**
     * USB accessory to connect to.
     */
    private UsbAccessory accessory;

    private ParcelFileDescriptor descriptor;

    private FileInputStream inputStream;

    private FileOutputStream outputStream;

    //region BaseConnector Methods

    /**
     * {@inheritDoc}
     */
    @Override
    protected int open(int timeoutMs) throws IOException {
        // Record the open time.
        long openTime = System.currentTimeMillis();

        // Open the Accessory.
        this.descriptor = this.usbManager.openAccessory(this.accessory);

        // A null descriptor ends open with an IOException, so BaseConnector.connect closes the
        // link and marks it Disconnected.
        if (this.descriptor == null) {
            log("UsbAccessoryConnector.connect", "Failed to open accessory");
            throw new IOException("Failed to open Accessory");
        }

        // Acquire the device connection.
        FileDescriptor fd = this.descriptor.getFileDescriptor();
        // Both streams share one descriptor, so close shuts each stream before closing the
        // descriptor.
        this.inputStream = new FileInputStream(fd);
        this.outputStream = new FileOutputStream(fd);

        // Wait one second before returning.
        try {
            // The one-second pause counts toward the returned time, so connect gives authenticate
            // about timeoutMs minus 1000; a 5000 ms timeout leaves roughly 4000 ms.
            Thread.sleep(1000);
        } catch (InterruptedException ignored) {
        }

        return (int) (System.currentTimeMillis() - openTime);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void close() throws IOException {

        // A failed flush is ignored so that closing still goes ahead; an exception from any later
        // close propagates and skips the steps after it.
        try {
            if (this.outputStream != null)
                this.outputStream.flush();
        } catch (IOException ex) {
        }

        if (this.outputStream != null)
            this.outputStream.close();

        if (this.inputStream != null)
            this.inputStream.close();

        if (this.descriptor != null)
            this.descriptor.close();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void writeRaw(byte[] buffer, int offset, int length) throws IOException {
        this.outputStream.write(buffer, offset, length);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int readRawBlocking(byte[] buffer, int offset, int length) {
        // Delegates to readWithTimeout with timeout 0, which ends in readRaw below.
        return this.readWithTimeout(buffer, offset, length, 0);
    }

    @Override
    protected int readRaw(byte[] buffer, int offset, int maxLength, int timeoutMs) {
        int n;
        try {
            // timeoutMs is not used here: the stream read blocks until data arrives, the stream
            // ends (-1) or an error occurs.
            n = this.inputStream.read(buffer, offset, maxLength);
        } catch (IOException e) {
            // An IOException is reported as -1, the value the base class treats as a read error.
            return -1;
        }
        return n;
    }

    //endregion
}
