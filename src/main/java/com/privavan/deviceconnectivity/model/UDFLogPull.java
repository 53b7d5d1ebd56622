/*
 * Collects the packets pulled from one log. Each addRASPPacket call wraps a key, packet and log id
 * in a PacketData and appends it, while callers track the last key through setLastKey.
 */
package com.privavan.deviceconnectivity.model;

import java.util.ArrayList;
import java.util.List;

import rasp.payloads.Packet;

public class UDFLogPull {
    byte[] mLastKey;
    byte mLogId;
    List<PacketData> mLogData = new ArrayList<>();

    public UDFLogPull(byte mLogId) {
        this.mLogId = mLogId;
    }

    public byte[] getLastKey() {
        return mLastKey;
    }

    public void setLastKey(byte[] lastKey) {
        this.mLastKey = lastKey;
    }

    public byte getLogId() {
        return mLogId;
    }

    /**
     * Counts stored packets, giving 0 if the list is null.
     */
    public long getNumberPackets() {
        long packets = 0;
        if (mLogData != null) {
            packets = mLogData.size();
        }
        return packets;
    }

    public List<PacketData> getLogData() {
        return mLogData;
    }

    /**
     * The log id stored per packet is used as given and is not checked against this pull's own id.
     */
    public void addRASPPacket(byte[] key, Packet p, byte logID) {
        PacketData pd = new PacketData(key, p, logID);
        if (mLogData == null) {
            mLogData = new ArrayList<>();
        }
        mLogData.add(pd);
    }
}
