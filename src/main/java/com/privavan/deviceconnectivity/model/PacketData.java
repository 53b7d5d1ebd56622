/*
 * Pairs a packet with its key and log id. UDFLogPull builds one for each packet it adds.
 */
package com.privavan.deviceconnectivity.model;

import rasp.payloads.Packet;

public class PacketData {
     private byte[] key;
     private Packet packet;
     private byte mLogId;

    public PacketData(byte[] key, Packet packet, byte logID){
        this.key = key;
        this.packet = packet;
        this.mLogId = logID;
    }

    /**
     * Returns the array passed in, not a copy.
     */
    public byte[] getKey() {
        return key;
    }
    public Packet getPacket() {
        return packet;
    }
    public byte getmLogId() {
        return mLogId;
    }
}
