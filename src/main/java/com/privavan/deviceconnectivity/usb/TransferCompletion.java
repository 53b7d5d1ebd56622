package com.privavan.deviceconnectivity.usb;

import org.usb4java.LibUsb;
import org.usb4java.Transfer;
import org.usb4java.TransferCallback;

import com.privavan.deviceconnectivity.logging.Log;

/**
 * Callback that logs and frees a completed USB write transfer.
 *
 */
final class TransferCompletion implements TransferCallback
{
    private UsbConnection connection;

    TransferCompletion(final UsbConnection usbConnection)
    {
        this.connection = usbConnection;
    }

    /**
     * Handles feedback from the usb device about the status of a write.
     *
     * @param transfer contains the status of the transfer
     */
    @Override
    public final void processTransfer(final Transfer transfer)
    {
        Log.logInfo("PR-USB", transfer.actualLength() + " bytes sent");
        LibUsb.freeTransfer(transfer);
    }
}
