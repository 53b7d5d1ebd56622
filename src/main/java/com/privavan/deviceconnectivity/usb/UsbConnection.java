package com.privavan.deviceconnectivity.usb;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

import link.LinkException;

import org.springframework.beans.factory.annotation.Autowired;
import org.usb4java.BufferUtils;
import org.usb4java.Context;
import org.usb4java.Device;
import org.usb4java.DeviceDescriptor;
import org.usb4java.DeviceHandle;
import org.usb4java.DeviceList;
import org.usb4java.LibUsb;
import org.usb4java.LibUsbException;
import org.usb4java.Transfer;

import com.privavan.deviceconnectivity.logging.Log;

import util.Drudgery;

/**
 * Class that contains all the calls needed to make a connection to a USB device.
 *
 */
public class UsbConnection
{
    /** Vendor ID of the device. */
    short                            vendorId         = 0x5245;

    /** Product ID of the device. */
    short                            productId        = (short) 0x8000;

    /**
     * Created lazily by connect or findDevice and released by disconnect.
     */
    private Context                  context;

    @Autowired
    private Log                      logger;

    /** Write endpoint. */
    byte                             writeEndpoint    = 0x01;

    /** Read endpoint. */
    byte                             readEndpoint     = (byte) 0x81;

    /** Size of the read buffer in bytes. */
    private int                      readBufferSize   = 300;

    /** Transfer timeout in milliseconds. */
    private long                     timeout          = 3000;

    private DeviceHandle             handle;

    /**
     * Default constructor requires object configuration to successfully connect to device.
     */
    public UsbConnection()
    {
    }

    /**
     * Creates a connection that uses the given logger.
     * @param logger the logger instance to use.
     */
    public UsbConnection(final Log logger)
    {
        this.logger = logger;
    }

    /**
     * Connect to the device.
     * @return true if we connected.
     * @throws LinkException if we could not connect.
     */
    public boolean connect() throws LinkException
    {
        int result = -1;

        // initialize libusb
        if (context == null)
        {
            this.context = new Context();
            result = LibUsb.init(context);

            // The context is cleared on failure so a later call tries initialisation again.
            if (result != LibUsb.SUCCESS)
            {
                this.context = null;
                throw new LinkException("Unable to initialize libusb. result:" + result);
            }
        }

        // open the device
        this.handle = LibUsb.openDeviceWithVidPid(this.context, this.vendorId, this.productId);

        // libusb returns null here when no device matches or it cannot be opened.
        if (this.handle == null)
        {
            throw new LinkException(String.format("USB device [vendor 0x%s] [product 0x%s] not found.",
                    Drudgery.toHexString(this.vendorId), Drudgery.toHexString(this.productId)));
        }

        result = LibUsb.claimInterface(this.handle, 0);

        // On failure the handle stays open until disconnect.
        if (result != LibUsb.SUCCESS)
        {
            throw new LinkException("Unable to claim interface, result:" + result);
        }

        return true;
    }

    /**
     * Disconnect the USB connection.
     */
    public void disconnect()
    {
        // Safe to call repeatedly. The interface is released before the handle is closed, and the
        // context is exited last.
        if (this.handle != null)
        {
            LibUsb.releaseInterface(this.handle, 0);
            LibUsb.close(this.handle);
            this.handle = null;
        }

        if (this.context != null)
        {
            LibUsb.exit(this.context);
            this.context = null;
        }
    }

    /**
     * Send bytes to the connected USB device.
     * @param byteArray the actual payload to send to the device.
     * @throws IOException if something fails.
     */
    public void sendBytes(final byte[] byteArray) throws IOException
    {
        /* Prepare the USB transfer */
        TransferCompletion completed = new TransferCompletion(this);
        // Ownership passes to TransferCompletion, which frees it on completion. It is freed here
        // only if submission fails, so it is freed exactly once.
        Transfer transfer = LibUsb.allocTransfer();
        // libusb transfers need a direct buffer, which BufferUtils provides.
        ByteBuffer buffer = BufferUtils.allocateByteBuffer(byteArray.length);
        buffer.put(byteArray);
        LibUsb.fillBulkTransfer(transfer, this.handle, this.writeEndpoint, buffer,
                completed, null, this.timeout);

        /* Submit the transfer; completion is reported asynchronously */
        int result = LibUsb.submitTransfer(transfer);

        if (result != LibUsb.SUCCESS)
        {
            LibUsb.freeTransfer(transfer);
            // LibUsbException is unchecked, so it is not the declared IOException.
            throw new LibUsbException("Unable to submit transfer", result);
        }

        Log.logInfo("PR-USB", "Write: " + Drudgery.toHexString(byteArray));
    }

    /**
     * Attempts to read a message from the device that was opened in the connect() call.
     *
     * @return byte array containing the respondData message.
     */
    public byte[] readBytes()
    {
        // Create a direct buffer for our input bytes
        ByteBuffer inBuffer = BufferUtils.allocateByteBuffer(
                this.readBufferSize).order(ByteOrder.BIG_ENDIAN);
        IntBuffer transferred = BufferUtils.allocateIntBuffer();

        // read from the device, a timeout is not treated as an error
        int result = LibUsb.bulkTransfer(this.handle, this.readEndpoint, inBuffer, transferred, this.timeout);

        if (result != LibUsb.SUCCESS && result != LibUsb.ERROR_TIMEOUT)
        {
            throw new LibUsbException("Unable to read data", result);
        }

        Log.logInfo("PR-USB", transferred.get() + " bytes read from device");

        // The relative get above moved the position, so this reads index 0 directly. Both read the
        // same count.
        byte[] data = new byte[transferred.get(0)];
        inBuffer.get(data);

        // log the contents of the response message.
        Log.logInfo("PR-USB", "Read: " + Drudgery.toHexString(data));

        return data;
    }

    /**
     * Finds the device by VID and PID.
     *
     * @param vid VID to use
     * @param pid PID to use
     *
     * @return the device found or null if no such device exists
     * @throws LinkException is thrown if could not find LIB_USB device.
     */
    public Device findDevice(final short vid, final short pid) throws LinkException
    {
        if (context == null)
        {
            this.context = new Context();
            final int result = LibUsb.init(context);
            if (result != LibUsb.SUCCESS)
            {
                this.context = null;
                throw new LinkException("Unable to initialize libusb. result:" + result);
            }
        }

        // Read the USB device list
        DeviceList list = new DeviceList();
        int result = LibUsb.getDeviceList(context, list);

        // A negative result is an error code. Otherwise it is the device count.
        if (result < 0)
        {
            throw new LibUsbException("Unable to get device list", result);
        }

        try
        {
            // Iterate over all devices and scan for the right one
            for (Device device : list)
            {
                DeviceDescriptor descriptor = new DeviceDescriptor();
                result = LibUsb.getDeviceDescriptor(device, descriptor);

                if (result != LibUsb.SUCCESS)
                {
                    // The finally block still frees the list when this throws.
                    throw new LibUsbException("Unable to read device descriptor", result);
                }

                if (descriptor.idVendor() == vid && descriptor.idProduct() == pid)
                {
                    return device;
                }
            }
        } // end of try block
        finally
        {
            // Ensure the allocated device list is freed
            LibUsb.freeDeviceList(list, true);
        }

        // Device not found
        return null;
    }

    /**
     * Converts the given byte array into hex, without spacing, using
     * {@link Drudgery#toHexString(byte[], boolean)}. If array is null or empty, a
     * zero-length string is returned.
     * @param byteArray the data to convert to hex.
     * @return a valid hex string.
     */
    public static String toHexOrEmpty(final byte[] byteArray)
    {
        String hexString;

        // Null and empty arrays both give "".
        if ( null == byteArray )
        {
            hexString = "";
        }
        else if ( byteArray.length == 0 )
        {
            hexString = "";
        }
        else
        {
            hexString = Drudgery.toHexString(byteArray, false);
        }

        return hexString;
    }
}
