package com.privavan.deviceconnectivity.usb;

import java.io.IOException;

import link.Link;
import link.LinkException;

import org.springframework.beans.factory.annotation.Autowired;
import org.usb4java.Device;

import com.privavan.deviceconnectivity.logging.Log;

/**
 * Acts as a RASP link to communicate with a USB device.
 *
 */
public final class UsbLink extends Link
{
    /**
     * Injected, or set by the two-argument constructor.
     */
    @Autowired
    private UsbConnection connection;

    /**
     * Default constructor loads up autowired beans for you, but you have to finish
     * the initialization.
     */
    public UsbLink()
    {
    }

    /**
     * Creates a link over the given connection.
     * @param logger a logger instance; not used.
     * @param usbConnection the connection to use.
     */
    public UsbLink(final Log logger, final UsbConnection usbConnection)
    {
        // The logger argument is ignored.
        this.connection = usbConnection;
    }

    /**
     * Open a connection to the usb device using usb4java.
     * @throws LinkException thrown if any problems connecting to the device.
     */
    @Override
    public final void open() throws LinkException
    {
        // connect returns true or throws, so connected is left unchanged when opening fails.
        this.connected = connection.connect();
    }

    /**
     * Close the usb link interface.
     */
    @Override
    public final void close()
    {
        connection.disconnect();
    }

    /**
     * Write packet of data to the device, usually a rasp payload packet.
     * @param payload data to write.
     * @throws LinkException thrown if the data could not be written.
     */
    @Override
    public final void write(final byte[] payload) throws LinkException
    {
        super.write(payload);
    }

    /**
     * Writes output to the usb device.
     * @param response packet of data to write.
     * @throws IOException thrown if unable to send packet to device.
     */
    @Override
    protected final void writeOutput(final byte[] response) throws IOException
    {
        // Returns once the transfer is submitted, not when the device has received it.
        connection.sendBytes(response);
    }

    /**
     * Attempts to read a message from the device that was opened in the connect() call.
     * @throws LinkException declared by the link contract.
     * @return the bytes read from the device.
     */
    @Override
    public final byte[] read() throws LinkException
    {
        // A read timeout gives a short or empty array instead of an exception. Other libusb errors
        // surface as unchecked LibUsbException.
        return connection.readBytes();
    }

    /**
     * Find the target device in a list of devices connected to the host.
     *
     * @throws LinkException thrown if error associated with finding a usb device.
     * @return True if found, false if not found.
     *
     */
    public final boolean isDevicePresent() throws LinkException
    {
        // Uses the connection's configured IDs. This may initialise the libusb context if connect
        // has not run.
        final Device dev = connection.findDevice(connection.vendorId, connection.productId);
        if (dev != null)
        {
            return true;
        }

        return false;
    }

}
