/*
 * Runs as a foreground service that drives a GPS thread and keeps the latest fix. It passes each
 * fix to at most one bound-activity listener, one external GPS listener and a floating speed
 * overlay drawn over other apps. Activities reach the service through LocalBinder, and other code
 * through the static Current. The overlay is added on the main looper after creation and can be
 * dragged. Its position is stored in preferences scaled to an 800x480 landscape frame, so it maps
 * onto any screen size. A tap on the overlay opens ConfigActivity and records that the user has
 * learned that gesture.
 */
package fr.drarinex.speedometer.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.location.Location;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import fr.drarinex.ads.InterstitialProvider;
import fr.drarinex.speedometer.App;
import fr.drarinex.speedometer.Config;
import fr.drarinex.speedometer.ConfigActivity;
import fr.drarinex.speedometer.GPSLocation;
import fr.drarinex.speedometer.R;
import fr.drarinex.speedometer.SpeedView;
import fr.drarinex.speedometer.service.interfaces.IGPSListener;
import fr.drarinex.speedometer.service.interfaces.IServiceListener;
import fr.drarinex.speedometer.service.thread.GPSThread;

import java.util.Calendar;

public class MainService extends Service implements IGPSListener {

	public final static boolean logEnabled = false;
	public final static String logTag = "MainService";
	/**
	 * Set in onCreate to the instance being created, so code without a binding can reach the
	 * service.
	 */
	public static MainService Current = null;
	View _hud;
	SpeedView _hudView;

	IServiceListener _serviceListener = null;
	GPSThread _gpsThread = null;
	/**
	 * Bound to the main looper so the HUD is created on the UI thread.
	 */
	Handler _handler = null;

	Toast _alertToast = null;
	boolean _alerting = false;
	/**
	 * Set in onDestroy and read by the posted HUD task, so no overlay is added to a service that
	 * has already been destroyed.
	 */
	boolean _destroyed = false;

	@Override
	public void onCreate() {
		super.onCreate();
		Current = this;
		
		// Handler
		_handler = new Handler(Looper.getMainLooper());
		
		// Init GPS listener
		_gpsThread = new GPSThread(this, Config.useEmulator);
		_gpsThread.AddListener(this);
		_gpsThread.Start();

		// Screen size must be known before HUD_init, which scales the saved position with it. This
		// call runs synchronously, ahead of the posted task.
		getScreenCap();

		// HUD_init runs later on the main looper, after onCreate returns, unless the service was
		// destroyed by then. Fixes that arrive before then skip the HUD because _hudView is still null.
		Runnable r = new Runnable(){
			public void run(){
				_handler.post(new Runnable(){
					@Override
					public void run() {
						// Add HUD
						if (!_destroyed) HUD_init();
						
						// Runs whether or not the HUD was added, and opens ConfigActivity on every
						// service creation.
						checkFirstStartAction();
					}
				});
			}
		}; 

		Thread t = new Thread(r); 
		t.start();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		_destroyed = true;
		_alerting = false;
		if(_alertToast != null){
			_alertToast.cancel();
		}
		
		// GPS updates are halted before the overlay is removed. stopForeground(true) also removes
		// the notification.
		_gpsThread.Stop();
		
		stopForeground(true);
		
		// Does nothing if the posted HUD task never ran, because _hud is then still null.
		HUD_destroy();
	}

	/**
	 * Service start
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Display a notification about us starting.  We put an icon in the status bar.
		Notification notify = new Notification(R.drawable.speed_notification, getString(R.string.service_starting), System.currentTimeMillis());

		// The PendingIntent to launch our activity if the user selects this notification
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, ConfigActivity.class), 0);

		// Set the info for the views that show in the notification panel.
		notify.setLatestEventInfo(this, "Speedometer", getString(R.string.service_open), contentIntent);

		// Run in foreground with this notification
		startForeground(R.string.service_id, notify);

		// We want this service to continue running until it is explicitly
		// stopped, so return sticky.
		return START_STICKY;
	}

	//////////////////////////////////////////////
	// Interface service for Activity Binding
	//////////////////////////////////////////////

	private final IBinder _binder = new LocalBinder();
	
	@Override
	public IBinder onBind(Intent intent) {
		return _binder;
	}

	/**
	 * Call back binder is created when Activity is binded to service
	 *
	 */
	public class LocalBinder extends Binder {
		public MainService getService() {
			return MainService.this;
		}
	}

	/**
	 * Add Listener for interface update
	 * @param listener
	 */
	public void AddServiceListener(IServiceListener listener){
		// There is a single slot, so adding a listener replaces any earlier one.
		_serviceListener = listener;
	}

	/**
	 * Remove Listener
	 * @param listener
	 */
	public void RemoveServiceListener(IServiceListener listener){
		// Clears the slot regardless of which listener is passed.
		_serviceListener = null;
	}
	
	/**
	 * External GPS Listeners
	 */
	IGPSListener _gpsListener = null;
	public void addGPSListener(IGPSListener gpsListener){
		// Follows the same single-slot rule as the service listener: adding replaces and removing
		// clears.
		_gpsListener = gpsListener;
	}
	public void removeGPSListener(IGPSListener gpsListener){
		_gpsListener = null;
	}
	
	/**
	 * Event on each new location
	 * @param location
	 */
	public Location _lastLocation;
	public GPSLocation _location;
	public Boolean _speedAlertRunning = false;
	/**
	 * Called for each fix. It stores the fix and wraps it in a fresh GPSLocation. It then forwards
	 * the raw Location to the activity listener, the external GPS listener and the HUD, skipping
	 * any that is null.
	 */
	public void SetLocation(Location location){
		_lastLocation = location;
		_location = new GPSLocation(_lastLocation);

		if(_serviceListener!=null)  _serviceListener.onLocationChanged(_lastLocation);
		if(_gpsListener!=null)  _gpsListener.SetLocation(_lastLocation);
		
		if(_hudView != null){
			_hudView.setLocation(_lastLocation);
		}
	}

	/**
	 * Forwards the first-fix event in a different order from SetLocation: the external listener
	 * first, then the activity listener, then the HUD.
	 */
	public void GotFirstLocation(){
		if(_gpsListener!=null)  _gpsListener.GotFirstLocation();
		if(_serviceListener!=null)  _serviceListener.onFirstLocation();
		
		HUD_gpsFound();
	}
	
	public Location getLastLocation(){
		return _lastLocation;
	}

	public GPSLocation getLocation(){
		return _location;
	}

	/**
	 * Check and trigger first start actions
	 */
	void checkFirstStartAction(){
		startConfigActivity();
	}


	public InterstitialProvider interstitialProvider;
	/***/
	/** Elastic HUD**/
	/***/


	
	public void userHasClickedHUDButton(){
		// The learn key holds two flags as one number: 1 after a button click, 2 after a HUD
		// click, 3 after both. Here 0 becomes 1 and 2 becomes 3. Values 1 and 3 are left as they
		// are, so a repeated button click writes nothing.
		int value = App.preferences.getPreferenceInt(_learnKey, 0);
		if(value == 1 || value == 3){
			// user has learned this
		}else{
			if(value == 0){
				value = 1;
			}
			if(value == 2){
				value = 3;
			}
			App.preferences.savePreferenceInt(_learnKey, value);
		}	
	}
	public void userHasClickedHUD(){
		// Mirrors the button case: 0 becomes 2 and 1 becomes 3, while 2 and 3 already include the
		// HUD flag.
		int value = App.preferences.getPreferenceInt(_learnKey, 0);
		if(value == 2 || value == 3){
			// user has learned this
		}else{
			if(value == 0){
				value = 2;
			}
			if(value == 1){
				value = 3;
			}
			App.preferences.savePreferenceInt(_learnKey, value);
		}		
	}

	String _learnKey = "haslearn";
	void startConfigActivity(){
		Intent i = new Intent(this, ConfigActivity.class);
		// NEW_TASK is required because the activity is started from a service, which has no task
		// of its own.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
	}

	boolean moving = false;
	boolean longClick = false;

	// Current HUD position
	int startX = 100;
	int startY = 50;
	
	/**
	 * Elastic Speedometer life cycle
	 */

	void HUD_init(){

		// Saved positions are in the 800x480 reference frame, defaulting to (100, 50). They are
		// scaled to the real screen below.
		startX = App.preferences.getPreferenceInt("startx", 100);
		startY = App.preferences.getPreferenceInt("starty", 50);

		LayoutInflater inflater = (LayoutInflater) getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
		_hud = inflater.inflate(R.layout.hud_speed, null);
		_hudView = new SpeedView(_hud);
		
		// The drag tip stays visible until one drag has been completed.
		if(!App.preferences.getPreferenceBool("movinglearned", false)){
			_hud.findViewById(R.id.ui_hud_tip).setVisibility(View.VISIBLE);
		}

		_hud.setOnTouchListener(
				new View.OnTouchListener() {

					// Per-gesture state lives in the listener. It is set on press and read on each
					// move.
					long clickstarttime = 0;
					long clickendtime = 0;

					int left; 
					int top;
					float x1, y1;
					float x2, y2;
					@Override
					public boolean onTouch(View view, MotionEvent event) {

						// Raw coordinates are relative to the screen, so they do not shift as the
						// window itself moves under the finger.
						float x = (int)event.getRawX();
						float y = (int)event.getRawY();

						if(event.getAction() == MotionEvent.ACTION_DOWN)
						{
							clickstarttime = Calendar.getInstance().getTimeInMillis();

							// The window's position at press time is the base that each move
							// offsets.
							left = ((WindowManager.LayoutParams)view.getLayoutParams()).x;
							top = ((WindowManager.LayoutParams)view.getLayoutParams()).y;

							x1 = x; y1 = y;

							moving = false;
							longClick = false;

						} else if (event.getAction() == MotionEvent.ACTION_MOVE) {

							clickendtime = Calendar.getInstance().getTimeInMillis();

							x2 = x; y2 = y; 

							// A drag counts as a move only after 300 ms and 3 px from the press. Shorter
							// gestures end as a tap.
							if((Math.abs(x1 - x) > 3|| Math.abs(y1 - y) > 3)&& clickendtime - clickstarttime > 300) {
								moving = true; 
							}

							// The new position is the window's press-time corner plus the finger's
							// travel. For example, left 200, press at 300 and finger now at 350
							// give x = 250. The window follows the finger on every move, even
							// before the drag threshold is met. The moving flag only decides, on
							// release, whether the gesture was a drag or a tap.
							float deltax = x2 + left - x1; 
							float deltay = y2 + top - y1;

							WindowManager.LayoutParams newLayout = getNewLayout();
							newLayout.x = (int)deltax;
							newLayout.y = (int)deltay;

							// Converts to the 800x480 frame, multiplying before dividing so
							// integer division keeps precision. For example, x 400 on a 1600-wide
							// screen gives 400*800/1600 = 200.
							startX = (int)deltax * 800 / _screenCapWidth;
							startY = (int)deltay * 480 / _screenCapHeight;

							WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
							wm.updateViewLayout(view, newLayout);

						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							// A gesture that never passed the drag threshold counts as a tap.
							if(!moving && !longClick) {
								startConfigActivity();
								
								userHasClickedHUD();
							}

							if(moving && !longClick) {
								// Only a completed drag saves the position and marks moving as
								// learned, which also hides the tip.
								App.preferences.savePreferenceInt("startx", startX);
								App.preferences.savePreferenceInt("starty", startY);
								App.preferences.setPreferenceBool("movinglearned", true);
								_hud.findViewById(R.id.ui_hud_tip).setVisibility(View.GONE);
							}

							moving = false;
						}
						return false;
					}
				}
				);

		// TYPE_SYSTEM_ALERT places the overlay above other apps. FLAG_NOT_FOCUSABLE keeps key
		// input going to the window beneath.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);

		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;

		params.gravity = Gravity.TOP | Gravity.LEFT;

		// This is the inverse of the drag conversion. For example, startX 200 on a 1600-wide
		// screen gives 200*1600/800 = 400 pixels.
		params.x = startX * _screenCapWidth / 800;
		params.y = startY * _screenCapHeight / 480;
		params.setTitle("hud_speed");

		WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		wm.addView(_hud, params);
	}
	
	public void HUD_show(){
		if(_hudView != null)
			_hudView.show();
	}
	
	public void HUD_hide(){
		if(_hudView != null)
			_hudView.hide();
	}
	
	void HUD_gpsFound(){
		if(_hudView != null)
			_hudView.gpsFound();
	}

	/**
	 * Builds fresh overlay parameters for each drag step. The caller overwrites x and y, so the 50
	 * and 100 set here never reach the screen.
	 */
	WindowManager.LayoutParams getNewLayout() {
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				/*Width*/WindowManager.LayoutParams.WRAP_CONTENT,
				/*Height*/WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);

		params.gravity = Gravity.TOP | Gravity.LEFT;
		params.x = 50;
		params.y = 100;
		params.setTitle("Load Average");
		
		return params;
	}

	void HUD_destroy() {
		// Clearing both fields makes later calls to this method do nothing. It also makes
		// SetLocation, HUD_show, HUD_hide and HUD_gpsFound skip the removed view.
		if(_hud != null) {
			((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).removeView(_hud);
			_hud = null;
			_hudView = null;
		}
	}

	int _screenCapWidth;
	int _screenCapHeight;
	/**
	 * Measured once in onCreate; the values are not updated if the display changes later.
	 */
	void getScreenCap(){
		Display ecran = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		_screenCapWidth = ecran.getWidth();
		_screenCapHeight = ecran.getHeight();

		// Keep landscape dimensions (width >= height)
		if (_screenCapHeight > _screenCapWidth) { int tmp = _screenCapWidth; _screenCapWidth = _screenCapHeight; _screenCapHeight = tmp; }
	}
	
	/**
	 * Discards the message, since the body is empty.
	 */
	void Log(String message){
	}
}
