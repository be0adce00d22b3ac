/*
 * Turns connectivity broadcasts into onConnected and onDisconnected calls on the activity's
 * connection listeners. A broadcast counts as a connect only when its network has the same type as
 * the active network and is CONNECTED; a different type, no active network or a DISCONNECTED state
 * counts as a disconnect. For Wi-Fi, the static KonyMain.wifiConnected flag drops events whose
 * connected state matches what the flag already records.
 */
package com.solvavo.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Vector;

import app.animation.ConnectionListener;

/**
 * NetworkChangeReceiver is the broadcast receiver to handle network change.
 *
 */
final class NetworkChangeReceiver extends BroadcastReceiver
{
   private KonyMain activity;
  
   NetworkChangeReceiver(final KonyMain activity)
   {
       this.activity = activity;
   }
  
   @Override
   public final void onReceive(final Context context, final Intent intent)
   {
       final NetworkInfo networkInfo = (NetworkInfo)intent.getParcelableExtra (ConnectivityManager.EXTRA_NETWORK_INFO);
 
       // A broadcast without network info has nothing to compare, so it is ignored.
       if (networkInfo == null)
       {
           return;
       }
 
       final NetworkInfo currentNeworkInfo = ((ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();

       // This is false when there is no active network, so losing every network takes the
       // disconnect path.
       final boolean same = ((currentNeworkInfo != null) && (networkInfo.getType() == currentNeworkInfo.getType()));
      
       final NetworkInfo.State state = networkInfo.getState();
      
       // A same-type broadcast in a state such as CONNECTING matches neither branch and is
       // dropped.
       if (same && state == NetworkInfo.State.CONNECTED)
       {
           if (activity.connectionListeners != null)
           {
               // Vector's own methods lock this same object, so adds and removes wait until the
               // walk ends.
               synchronized (activity.connectionListeners) 
               {
                    // Example: with the flag false and a Wi-Fi CONNECTED broadcast while Wi-Fi is
                    // active, false differs from true, so every non-null listener is told and the
                    // flag becomes true. A repeat broadcast then gives true == true and is
                    // skipped.
                    final boolean wifiWasConnected = KonyMain.wifiConnected;
                    for (final ConnectionListener listener : (Vector<ConnectionListener>) activity.connectionListeners)
                    {           	
                        if (listener != null)
                        {
                            if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                            	
                            	//if wifi is already connected, then ignore this event. 
                            	if (!(wifiWasConnected == networkInfo.isConnected())) 
                            	{
                                    networkInfo.getType();
                                    listener.onConnected();
                            		// The flag is compared as read before the walk, so with
                            		// several listeners every one gets onConnected, not only
                            		// the first.
                            		KonyMain.wifiConnected = true; 
                            	}
                            	
                            	
                            }
                            else
                            {
                                // Non-Wi-Fi networks have no repeat filter: each same-type
                                // CONNECTED broadcast reaches every non-null listener.
                                networkInfo.getType();
                                listener.onConnected();
                            }

                        }
                    }
                }
            }
        }
        else if (!same || state == NetworkInfo.State.DISCONNECTED)
        {
            if (activity.connectionListeners != null)
            {
                synchronized (activity.connectionListeners)
                {
                    // With an empty listener list the flag is never written, since it only changes
                    // inside the walk.
                    final boolean wifiWasConnected = KonyMain.wifiConnected;
                    for (final ConnectionListener listener : (Vector<ConnectionListener>) activity.connectionListeners)
                    {
                        if (listener != null)
                        {
                        	// A Wi-Fi disconnect reaches listeners only when the flag differs from
                        	// isConnected, for example a flag of true and a DISCONNECTED
                        	// broadcast; other network types always reach every non-null listener.
                        	if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        		
                            	//if wifi is not already connected, then ignore this event.  
                            	if (!(wifiWasConnected == networkInfo.isConnected()))
                            	{
                                    listener.onDisconnected();
                            		// As with connect, every listener sees a Wi-Fi disconnect,
                            		// because the flag is compared as read before the walk.
                            		KonyMain.wifiConnected = false;
                            		
                            	}
                        	}
                        	else listener.onDisconnected();
                        }
                    }
                }
            }
        }
    }
}
