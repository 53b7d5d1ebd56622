/*
 * Sends a list of get and set parameter requests to a device through a RASP_Client and reports the
 * outcome in a DeviceSettingsStatus. pushSettings first checks the device's serial number against
 * the one in the settings and returns early with an error on a mismatch or a RASP failure.
 * Otherwise it sends every setting, making at most two full passes, and stores each setting's
 * result and failed flag on the setting itself. The status error is null only when one pass
 * succeeds for every setting.
 */
package com.privavan.deviceconnectivity.tasks;

import com.privavan.deviceconnectivity.logging.Log;
import com.privavan.deviceconnectivity.model.DeviceSetting;
import com.privavan.deviceconnectivity.model.DeviceSettings;
import com.privavan.deviceconnectivity.model.DeviceSettingsStatus;

import java.util.ArrayList;
import java.util.List;

import rasp.RASP_Client;
import rasp.RASP_Exception;

/**
 * Pushes settings to a RASP_Client.
 * 
 *
 */

public final class SettingsPusher 
{
	private RASP_Client client;
	
	public SettingsPusher(RASP_Client client)
	{
		this.client = client;
	}
	
	/**
	 * Pushes settings to the device, using the RASP_Client.
	 *
	 * @param deviceSettings list of settings, including arrays of settings.
	 * @return status of settings changed, error detail if something dies.
	 */
	public DeviceSettingsStatus pushSettings(final DeviceSettings deviceSettings)
	{
		
	    DeviceSettingsStatus status = new DeviceSettingsStatus();
	    List<DeviceSetting> dssList = deviceSettings.getDeviceSettingsList();
	    status.setDeviceSettingsList(dssList);
	    
	    // First get the serial number of the device.
	    boolean hasError = false;
	    try
	    {
	    	// Make sure we are talking to the correct device.
	    	String rvSerialNumber = this.client.getSerialNumber();
	    	
	    	// Both sides are trimmed, so leading or trailing whitespace alone does not count as a
	    	// mismatch.
	    	if (rvSerialNumber.trim().compareTo(deviceSettings.getDeviceSerialNumber().trim()) != 0)
	    	{
	    		// This call only logs here; its return value is unused, and the error text comes
	    		// from the next line.
	    		buildStatusMessage(false, true, false);
	    		status.setError("DeviceSerialNumber Mismatch: Trying to update " + rvSerialNumber + " device with settings for " + deviceSettings.getDeviceSerialNumber());			
	    		hasError = true;
	    	}
	    }
	    catch (final RASP_Exception e)
	    {
	    	status.setError(e.toString());
	    	buildStatusMessage(false, false, true);
	    	hasError = true;
	    }
	    if (hasError)
	    {
	    	return status;	      
	    }
	    
	    
	    boolean failedToSendToBluetooth = false;
	    int maxTries = 2;
	    boolean successful = false;
	    
	    // Each pass resends every setting, including ones that already succeeded in an earlier
	    // pass. A pass counts as successful only when no setting threw.
	    while(maxTries>0)
	    {
	    	failedToSendToBluetooth = false;
	    	maxTries--;
	    	
	    	// With a null list, both passes do nothing, so successful stays false and the status
	    	// reports a plain failure.
	    	if(dssList!=null)
	    	{
	    		List<DeviceSetting> settingsReceived=new ArrayList<DeviceSetting>();
	    		for(DeviceSetting ds:dssList)
	    		{
	    			try
	    			{
	    				byte[] result;
	    				if(ds.isGet)
	    				{
	    					result = client.getParameter(ds.packet);
	    				}
	    				else
	    				{
	    					result = client.setParameter(ds.packet);
	    				}
	    				ds.result = result;	    				
	    				ds.failed = false;
	    				settingsReceived.add(ds);
	    			}
	    			catch(RASP_Exception rtex)
	    			{
	    				failedToSendToBluetooth = true;
	    				ds.failed = true;
	    				Log.logError("PR-BTooth", "Failed to send data to blue tooth" + 
	    					rtex);
	    			}
	    			catch(Exception e)
	    			{
	    				failedToSendToBluetooth = true;
	    				ds.failed = true;
	    				Log.logError("PR-BTooth", "Failed to send data to blue tooth" + e);
	    			}
	    		}
	    		
	    		if(settingsReceived.size()==dssList.size())
	    		{
	    			successful = true;
	    			break;
	    		}
	    		else if(settingsReceived.size()!=dssList.size())
	    		{
	    			successful = false;
	    		}
	    		
	    		// After a second failing pass, every setting is marked failed, even those whose
	    		// call succeeded in that pass.
	    		if(maxTries==0)
	    		{
	    			for(DeviceSetting dss:dssList)
	    			{
	    				dss.failed = true;
	    			}
	    		}
	    	}
	    	
	    }
	    
	    status.setError(buildStatusMessage(successful, false, failedToSendToBluetooth));
	    return status;
	}
	
	
  /**
   * Returns null on success, otherwise the logged text; for example, (false, true, false) gives
   * "PushRxTask failed with serial error".
   */
  private static String buildStatusMessage(final boolean success, final boolean serialMismatch, final boolean btFailure)
  {
      final String statusMessage = "PushRxTask " + (success ? "succeeded." : "failed") 
          + (serialMismatch ? " with serial error" : "")
          + (btFailure ? "with bluetooth error" : "");
      
      Log.logInfo("RX-USB", statusMessage);
      
      return (success ? null : statusMessage);
  }

}
