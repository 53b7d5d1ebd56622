package com.privavan.deviceconnectivity.tasks;

import com.privavan.deviceconnectivity.error.ConnectivityException;
import com.privavan.deviceconnectivity.logging.Log;
import com.privavan.deviceconnectivity.model.PacketData;
import com.privavan.deviceconnectivity.model.TherapyData;
import com.privavan.deviceconnectivity.model.UDFLogPull;
import com.privavan.deviceconnectivity.usb.UsbConnection;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import link.LinkException;

import logging.LogDefinitions;

import rasp.RASP_Client;
import rasp.RASP_Exception;
import rasp.payloads.Packet;

/** 
 * Pulls log data from a RASP_Client.
 *
 */

public final class LogPuller
{
    private RASP_Client client;
    private Map<Byte, UDFLogPull>  pulls;
    private long sessionId;
    private byte[] logIds;
    
    private Map<Byte, byte[]> udfKeys;
    
    
    /**
     * The given map is stored as is, not copied, and pullLog writes new keys into it. A null map
     * becomes an empty one.
     */
    public LogPuller(RASP_Client client, Map<Byte, byte[]> udf){
    	this.client = client;
    	udfKeys = udf;
    	if(udfKeys == null){
    		udfKeys = new HashMap<Byte,byte[]>();
    	}
    }

    public LogPuller(RASP_Client client){
    	this.client = client;
    	udfKeys = new HashMap<Byte,byte[]>();
    }
    
    
    /**
     * Pulls all log data off the RASP_Client in one step which causes the pulls to 
     * come back from the client as multiple pulls but one sequential step.
     *
     * @throws ConnectivityException  on unexpected errors.
     * @throws RASP_Exception  on RASP errors.
     * @throws LinkException  link error
     * @return binary mashup of all pulls to the device
     */
    public TherapyData  pullAll() throws ConnectivityException, RASP_Exception, LinkException
    {     
        // Must run first: it sets logIds for the loop and sessionId for calculateProgress.
        loadCapabilities();
        
        // See if we have any data to pull        
        boolean newPackets = false;
        pulls = new HashMap<Byte, UDFLogPull>();

        // Each pass reuses the key the previous pass stored for that log. The loop ends only after
        // a full pass where every log returns zero packets.
        do
        {
            newPackets = false;
            for (final byte logId : logIds)
            {
                // only log IDs 0 through 4 are pulled
                switch (logId)
                {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        // The key is null when no key is stored for this log yet, and it is passed
                        // on unchanged.
                        byte[] key = udfKeys.get(logId);
                        final UDFLogPull pull = pullLog(logId, key);
                        
                        if (pull.getNumberPackets() != 0)
                        {                            
                            // keep the packets an earlier pass pulled for this log
                            if (pulls.containsKey(logId))
                            {
                                // Earlier packets go in at index 0 so the list stays in the order
                                // it was pulled.
                                pull.getLogData().addAll(0, pulls.get(logId).getLogData());
                            }
                            pulls.put(logId, pull);
                            newPackets = true;
                        }
                        break;
                    default:
                        break;
                }
            }
          
        } while (newPackets);

        TherapyData therapyData = new TherapyData();
        // Logs are joined in the HashMap's iteration order, not in the sorted logIds order.
        byte[] therapyDataArray = concatLogData(pulls);
        therapyData.setTherapyData(therapyDataArray);
        // These keys include any that were updated during this pull.
        therapyData.setUdfKeys(udfKeys);
        
        return therapyData;
    }



    // pull one log    
    private UDFLogPull pullLog(final byte logId, byte[] key)
            throws ConnectivityException, LinkException
    {
        final UDFLogPull pull = new UDFLogPull(logId);
        long initialPacketSessionId = -1;
        Packet packet;

        Log.logInfo("PR-Pullog", String.format("Pulling %s log", LogDefinitions.getLogString(logId)));
        broadcastProgress(0);

        while (true)
        {
            try
            {
                while (true)
                {
                    Log.logInfo("PR-Detail", String.format("Pulling packet using this key: %s", UsbConnection.toHexOrEmpty(key)));
                    packet = this.client.pullPacket(logId, key);

                    if ( (packet == null) || (packet.getNumBytes() == 0) ) 
                    { 
                    	// No more data. We're done.
                        break;
                    }
                    
                    Log.logInfo("PR-Pullog", "New packet found!");
                    pull.addRASPPacket(key, packet, logId);
                    // Records the key this packet was pulled with, before the acknowledge below
                    // replaces it.
                    pull.setLastKey(key);
                    
                    // Asked the device to release the packet to use at a later time.
                    key = this.client.acknowledgePacket();
                    
                    // let's go calculate some "percent done" -- use the session id which goes up with everything.
                    if ( -1 == initialPacketSessionId )
                    {
                        initialPacketSessionId = packet.getSessionID();
                    }           
                    broadcastProgress(calculateProgress(initialPacketSessionId, packet.getSessionID()));
                }

                pull.setLastKey(key);        
                if (pull.getNumberPackets() > 0 ) 
                {
                    // The key is stored only when packets arrived, so a log with no new data keeps
                    // its earlier key.
                    udfKeys.put(logId, key);
                }
                else
                {
                    Log.logInfo("PR-Pullog", "Pull complete, no new data fetched");
                }
                
                // Asked the device to release the packet to use at a later time
                key = this.client.acknowledgePacket();
                Log.logInfo("PR-Detail", String.format("Final acknowledge returned key: %s", UsbConnection.toHexOrEmpty(key)));
                return pull;
            } 
            catch (final RASP_Exception e)
            {
                if (e.isThisABadTime())
                {
                    try 
                    {
                    	Log.logError("PR-Pullog", String.format("CPAP: it's a bad time to pull logs, trying again in 1 second: %s", e.getMessage()));
                    	Thread.sleep(1000);
                    }
                    catch (InterruptedException e2)
                    {
                        // Restores the interrupt flag that sleep cleared, so callers can still see
                        // it.
                        Thread.currentThread().interrupt();
                        throw new ConnectivityException(ConnectivityException.Code.CPAP_INTERNAL_ERROR, e2);
                    }
                    continue;
                }
                
                throw new ConnectivityException(ConnectivityException.Code.CPAP_INTERNAL_ERROR, e);
            }
        } // end of loop body.
    }

    
    
    
    // gather capabilities from the device
    private void loadCapabilities() throws ConnectivityException, RASP_Exception, LinkException
    {
        try 
        {    
        	logIds = this.client.getLogCapabilities(110000, 1).getLogIDs();
            // Sorting makes each pass pull logs in ascending signed-byte order.
            Arrays.sort(logIds);
        } 
        catch (final RASP_Exception e)
        {
            throw e;
        }
        
        // The device's current session ID is the end point for progress.
        this.sessionId = this.client.getSessionID();
        this.client.getSerialNumber();
    }



    
    // calculate how much progress we've made based on the packets we're pulling.
    private int  calculateProgress(final long initialPacketSessionId, final long packetSessionId)
    {
        int percentComplete = 90;
        try
        {
            // The product is computed as a long before the cast. Example: initial 100, packet 150,
            // sessionId 200 gives 100*50/100 = 50. When sessionId equals the initial ID, long
            // division by zero throws and the result stays at 90.
            percentComplete = (int) (100 * (packetSessionId - initialPacketSessionId) / (sessionId - initialPacketSessionId));
            
            // Negative values are set to 100 too, not to 0.
            if (percentComplete > 100 || percentComplete < 0)
            {
                percentComplete = 100;
            }
            
            Log.logInfo("PR-Pullog", String.format("Calculated progress %d percent: (%d - %d) of (%d - %d)", percentComplete, packetSessionId, initialPacketSessionId, sessionId, initialPacketSessionId));
        }
        catch (ArithmeticException e)
        {
            Log.logInfo("PR-Pullog", String.format("Calculated progress faked at %d%% (%s)", percentComplete, e.getMessage()));
        }
        
        return percentComplete;
    }



    
    
    // broadcast progress.
    private static void broadcastProgress(final int progress)
    {
        Log.logInfo("PR-Pullog", String.format("Broadcasting progress %d%%", progress));
    }
    
    
    
    /**
     * Concatenates all log data into one byte array.
     *
     * @param pulls the pulled logs, keyed by log ID
     * @return byte array of concatenated log data
     */
    private static byte[] concatLogData(final Map<Byte, UDFLogPull> pulls)
    {
    	ByteArrayOutputStream concatenated = new ByteArrayOutputStream();

        // for each log type
        for (final UDFLogPull pull : pulls.values())
        {
            // for each log packet
            for (final PacketData packetData : pull.getLogData())
            {
                try
                {       
                	// The catch is needed because write(byte[]) is declared to throw IOException.
                	// A failed packet is skipped after logging.
                	concatenated.write(packetData.getPacket().getBytes());
                } 
                catch (IOException e)
                {
                    Log.logInfo("PR-BTooth", "Bad issue " + e.getMessage());
                }
            }
        }

        return concatenated.toByteArray();
    }
}
