/*
 * Looks up this device's local IP address as text for the active network. Wi-Fi reads the address
 * from WifiManager. Mobile data scans the network interfaces. Any other network type, or no
 * network, gives null.
 */
package org.calranor.geea.spark2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

import com.calranor.assassin.pirates.SparkActivity;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.NoSuchElementException;

public class SocketJava 
{
    /**
     * Returns null when no network is active, for network types other than Wi-Fi and mobile, or
     * when the mobile lookup throws.
     */
    public static synchronized String getLocalAddress() 
    {
    	Context context = SparkActivity.thiz;

    	final ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
        
        String localAddress = null;
        
        if (activeNetwork == null)
        {
            // No active network
            return null;
        }
        
        if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI ) 
        {
        	final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    		final WifiInfo wifiInfo = wifiManager.getConnectionInfo();
    		
    		localAddress = Formatter.formatIpAddress(wifiInfo.getIpAddress());
        } 
        else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) 
        {
            try 
            {
            	Enumeration<NetworkInterface> enumerationNetworkInterface = NetworkInterface.getNetworkInterfaces();
            	InetAddress localHost = InetAddress.getLocalHost();
            	// The interface that owns the local host address serves as a reference. The loop
            	// below takes the first non-loopback interface whose display name differs from
            	// that one.
            	NetworkInterface networkInterface = NetworkInterface.getByInetAddress(localHost);
            	String localInterface = networkInterface.getName();
            	InetAddress mInetAddress = null;

            	while (enumerationNetworkInterface.hasMoreElements()) 
            	{
            	    try
            	    {
                		NetworkInterface currentNetworkInterface = enumerationNetworkInterface.nextElement();
                		if(!currentNetworkInterface.isLoopback()) 
                		{
                		   if(!localInterface.equalsIgnoreCase(currentNetworkInterface.getDisplayName())) 
                		   {
                			   // This takes that interface's first address, which may be IPv4 or
                			   // IPv6.
                			   mInetAddress = currentNetworkInterface.getInetAddresses().nextElement();
                		       break;
                		   }
                		}
                		
            	    }
            	    catch(NoSuchElementException ex) 
            	    {
            	        //Try the next interface
            	    }
            	}
            	
            	// If no interface qualified, mInetAddress is still null. The exception that
            	// follows is caught below, and the method returns null.
            	localAddress = mInetAddress.getHostAddress();
                
            } 
            catch (Exception e) 
            {
				e.printStackTrace();
			}
        }
        
    	return localAddress;
    }
}
