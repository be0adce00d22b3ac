/*
 * Static entry points that create a PermisosApp with new and forward to its permission check or
 * its direct request, logging any exception.
 */
package co.com.quaranex.bancamovil.permissionffi;

import android.app.Activity;
import android.util.Log;

public class PermisosKony extends Activity
{
	private static final String TAG =  "Mybank - " + PermisosKony.class.getSimpleName();


	public static void checkPermissions(){

		try{
			Log.d(TAG, "FcnIAPBM:");

			// A plain instance is enough because the forwarded methods use KonyMain contexts.
			PermisosApp mPlayer = new PermisosApp();

			mPlayer.checkPermissions();


		}catch (Exception e){
			Log.d(TAG, "FcnIAPBM - End/Catch :" + e.toString());
		}
	}

	public static void getPermissions(){

		try{
			Log.d(TAG, "FcnIAPBM:");

			PermisosApp mPlayer = new PermisosApp();

			mPlayer.getPermissions();


		}catch (Exception e){
			Log.d(TAG, "FcnIAPBM - End/Catch :" + e.toString());
		}
	}

}
