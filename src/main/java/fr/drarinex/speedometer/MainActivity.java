/*
 * Shows the current speed in km/h and ties this screen's lifecycle to MainService. onCreate checks
 * that GPS is on, starts the service and binds to it. Once the binding connects, the activity
 * registers a listener that the service calls with each fix, and that listener updates the speed
 * text. onPause unbinds and removes the listener, onResume binds again, and onDestroy stops the
 * service. The flags _serviceStarted and _serviceBinded guard each step, so repeated calls start
 * or bind at most once.
 */
package fr.drarinex.speedometer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.TextView;
import android.widget.Toast;

import fr.drarinex.speedometer.service.MainService;
import fr.drarinex.speedometer.service.interfaces.IServiceListener;

public class MainActivity extends Activity {
	/**
	 * Set only by onServiceConnected. It is null before the connection arrives and after the
	 * service disconnects.
	 */
	MainService _serviceInstance;
	boolean _serviceStarted = false;
	boolean _serviceBinded = false;
	
	// Define interface to Service Listener
	IServiceListener _serviceListener = new IServiceListener() {
		@Override
		public void onLocationChanged(Location location) {
			TextView ui_speed = (TextView)findViewById(R.id.ui_speed);
			// The view is looked up on each fix and skipped when absent. Speed arrives in metres
			// per second, so 10 m/s gives 10*3600/1000 = 36. The int cast drops any fraction, so 3
			// m/s shows 10 rather than 10.8.
			if(ui_speed != null){
				// Convertir la vitesse en km/heure
				ui_speed.setText(String.valueOf((int)((location.getSpeed()*60*60)/1000)));
			}
		}

		// Nothing is done on the first fix; the screen reacts only to location updates.
		@Override
		public void onFirstLocation() {
			
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		// This also binds, so the serviceBind call in the onResume that follows finds
		// _serviceBinded set and does nothing.
		serviceStart();
	}

	void startContinue(){
		serviceStart();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Unbinding on pause also detaches the listener, so the service stops writing to this
		// screen's views while it is hidden.
		serviceUnbind();
	}
	@Override
	protected void onResume() {
		super.onResume();
		serviceBind();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The service is stopped only if this instance started it, as tracked by _serviceStarted.
		serviceStop();
	}
	
	@Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }


	void serviceStart(){
		// Vérifier si le GPS est activé
		LocationManager locMgr = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		// The dialog does not block: the service is still started and bound right after it is
		// shown. When Config.useEmulator is set, the GPS check is skipped entirely.
		if(!Config.useEmulator && !locMgr.isProviderEnabled(LocationManager.GPS_PROVIDER)){
			showGPSDisabledAlertToUser();
		}
		
		// Démarrage du service si il n'existe pas
		if(!_serviceStarted){
			Intent serviceIntent = new Intent(this, MainService.class);
			startService(serviceIntent);
			
			_serviceStarted = true;
		}
		
        // Binding to service instance
		serviceBind();
	}
	void serviceStop(){
		// Stop service if is running
		if(_serviceStarted)
		{
			Intent serviceIntent = new Intent(this, MainService.class);
			stopService(serviceIntent);
			
			_serviceStarted = false;
		}
	}

	
	
	
	
	
	// Binder service
	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The binder is the service's LocalBinder, so the cast yields the running MainService.
			// The listener is registered only here because the connection arrives asynchronously
			// after bindService returns.
			_serviceInstance = ((MainService.LocalBinder)service).getService();
			_serviceInstance.AddServiceListener(_serviceListener);
			Toast.makeText(MainActivity.this,"Connecté",Toast.LENGTH_SHORT).show();
		}
		
		public void onServiceDisconnected(ComponentName className) {
			_serviceInstance = null;
		}
	};
	
	void serviceBind(){
		// Binding to service instance
		if(_serviceStarted && !_serviceBinded){
			Intent serviceIntent = new Intent(this, MainService.class);
			bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE);
			_serviceBinded = true;
		}
	}
	void serviceUnbind(){
		if(_serviceBinded){
			// The connection may not be established yet
			if(_serviceInstance != null){
				// The listener is removed before unbinding, so the service's listener slot no
				// longer points at this activity.
				_serviceInstance.RemoveServiceListener(_serviceListener);
			}
			unbindService(mConnection);
			_serviceBinded = false;
		}
	}
	
	
	
	
	
	

    private void showGPSDisabledAlertToUser(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // The dialog is not cancelable, so only its two buttons close it. The positive button
        // opens the system location settings, where GPS can be enabled.
        alertDialogBuilder.setMessage(R.string.gps_disabled)
        .setCancelable(false)
        .setPositiveButton(R.string.gps_go_configure, new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int id){
                Intent callGPSSettingIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(callGPSSettingIntent);
            }
        });
        alertDialogBuilder.setNegativeButton("Cancel",
        	new DialogInterface.OnClickListener(){
        		public void onClick(DialogInterface dialog, int id){
        			dialog.cancel();
        		}
        	}
        );
        AlertDialog alert = alertDialogBuilder.create();  
        alert.show();
    }
    
    /**
     * Asks whether to simulate GPS. Config.useEmulator is set before startContinue because
     * serviceStart reads it for the GPS check, and the service passes it to its GPS thread when
     * created.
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
