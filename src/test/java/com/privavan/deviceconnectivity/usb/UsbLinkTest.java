/*
 * Expects no USB device to be attached: UsbLink must report none, and open must fail with a
 * message naming the vendor and product ids. It also pins down UsbConnection.toHexOrEmpty, which
 * gives empty text for null or no bytes and otherwise two uppercase hex digits per byte with no
 * separator.
 */
package com.privavan.deviceconnectivity.usb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import link.LinkException;
import org.junit.jupiter.api.Test;

class UsbLinkTest
{
    @Test
    void noDeviceAttached() throws Exception
    {
        final UsbLink link = new UsbLink(null, new UsbConnection());
        assertFalse(link.isDevicePresent());
        final LinkException e = assertThrows(LinkException.class, link::open);
        assertTrue(e.getMessage().contains("vendor 0x5245") && e.getMessage().contains("product 0x8000"), e.getMessage());
    }

    @Test
    void hexOrEmpty()
    {
        assertEquals("", UsbConnection.toHexOrEmpty(null));
        assertEquals("", UsbConnection.toHexOrEmpty(new byte[0]));
        assertEquals("00AB7F", UsbConnection.toHexOrEmpty(new byte[] {0, (byte) 0xAB, 0x7F}));
    }
}
