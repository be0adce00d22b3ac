/*
 * Activity that checks network, internet and phone-state permissions when created and, if any is
 * missing, shows a non-cancelable dialog whose OK button requests them. Both the check and the
 * request go through the app and activity contexts from KonyMain, not through this instance, which
 * lets the methods also be called on a plain instance. The result callback closes this activity
 * when request code 100 reports a denial or when another request code arrives.
 */
package co.com.quaranex.bancamovil.permissionffi;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.solvavo.android.KonyMain;

public class PermisosApp extends Activity {

	/**
	 * Request code that the result callback matches.
	 */
	private static final int REQUEST_PERMISSIONS = 100;
	private static final String PERMISSIONS_REQUIRED[] = { Manifest.permission.ACCESS_NETWORK_STATE,
			Manifest.permission.INTERNET, Manifest.permission.READ_PHONE_STATE  };
	private static final String TAG =  "AcmeMybank - " + PermisosApp.class.getSimpleName();

	/**
	 * Returns true only if every listed permission is granted; an empty array yields true, and the
	 * first missing permission or any exception yields false.
	 */
	public boolean checkPermission(String [] preCondiciones) {

		boolean tienePermisos = false;
		try{

			Log.d(TAG, "checkPermission - Start");

			for (String permission : preCondiciones) {

				int result = ContextCompat.checkSelfPermission(KonyMain.getAppContext(), permission);
				KonyMain.getAppContext().getPackageManager();
				if (result != PackageManager.PERMISSION_GRANTED) {
					return tienePermisos;
				}
			}

			return true;

		}catch (Exception e){
			Log.d(TAG, "checkPermission - End/Catch :" + e.toString());
		}

		return tienePermisos;

	}

	/**
	 * Solicita precondiciones del equipo
	 */
	public void checkPermissions() {

		try{

			Log.d(TAG, "checkPermissions - Start");

			// Only the three permissions in PERMISSIONS_REQUIRED are checked here.
			boolean permissionsGranted = checkPermission(PERMISSIONS_REQUIRED);

			Log.d(TAG, "permissionsGranted:" + permissionsGranted);

			if (!permissionsGranted) {

				String title = "Permisos Requeridos";
				String message = "Para que tu experiencia en Token Móvil sea la correcta permítenos acceder a las siguientes funciones: Estado del teléfono."
						+ System.getProperty("line.separator")
						+ "Si has rechazado los permisos necesarios, concédelos desde la configuración de tu teléfono.";

				// Not cancelable, so the dialog closes only through OK, which starts the system
				// request.
				AlertDialog alertDialog = new AlertDialog.Builder(KonyMain.getActivityContext())
						.setTitle(title).setMessage(message).setCancelable(false)
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

								ActivityCompat.requestPermissions(KonyMain.getActivityContext(), PERMISSIONS_REQUIRED,
										REQUEST_PERMISSIONS);

							}
						}).create();
				alertDialog.show();
			}
		}catch (Exception e){

			Log.d(TAG, "checkPermissions - End/Catch :" + e.toString());
		}
	}

	/**
	 * Requests all required permissions at once, without checking first or showing the dialog.
	 */
	public void getPermissions() {

		ActivityCompat.requestPermissions(KonyMain.getActivityContext(), PERMISSIONS_REQUIRED,
				REQUEST_PERMISSIONS);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

		try{

			super.onRequestPermissionsResult(requestCode, permissions, grantResults);

			if (requestCode == REQUEST_PERMISSIONS) {

				boolean permissionsGranted = true;

				// Any single denial marks the whole set as denied; an empty result array leaves it
				// true and the activity open.
				for (int i = 0; i < grantResults.length; i++) {

					int result = grantResults[i];
					KonyMain.getAppContext().getPackageManager();
					if (result != PackageManager.PERMISSION_GRANTED) {
						permissionsGranted = false;
						break;
					}
				}

				if (!permissionsGranted) {
					finish();
				}

				return;

			}

			// Results for any other request code close the activity as well.
			finish();

		}catch (Exception e){

			Log.d(TAG, "onRequestPermissionsResult - End/Catch :" + e.toString());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		Log.d(TAG, "onCreate My Application - Start");

		checkPermissions();
	}
}
