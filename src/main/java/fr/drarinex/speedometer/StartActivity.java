/*
 * Starts the location service in real GPS mode and closes itself at once, without setting a
 * layout. The service keeps running after this activity finishes because it was started rather
 * than bound.
 */
package fr.drarinex.speedometer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import fr.drarinex.speedometer.service.MainService;

public class StartActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// This must be set before the service starts, because the service reads the flag once,
		// when it is first created, to set up its GPS thread.
		Config.useEmulator = false;
		startContinue();
	}
	
	void startContinue(){
		// Démarrage du service si il n'existe pas
		final Intent serviceIntent = new Intent(this, MainService.class);
		startService(serviceIntent);
		
		// Quit this activity
		this.finish();
	}
	
	
	/**
	 * Shows the same GPS simulation prompt as MainActivity; either answer starts the service and
	 * finishes this activity.
	 */
	private void modeSelection(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage("Simulation GPS ?")
        .setCancelable(false)
        .setPositiveButton("Oui", new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int id){
            	Config.useEmulator = true;
            	startContinue();
            }
        });
        alertDialogBuilder.setNegativeButton("Non",
	            new DialogInterface.OnClickListener(){
		            public void onClick(DialogInterface dialog, int id){
		            	Config.useEmulator = false;
		            	startContinue();
		            }
	            }
	        );
	        AlertDialog alert = alertDialogBuilder.create();  
	        alert.show();
        }
}
