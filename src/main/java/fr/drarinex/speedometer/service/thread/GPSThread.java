/*
 * Feeds location fixes to every registered IGPSListener, either from the device GPS provider or,
 * in emulation, from a trace file replayed once per second. Start picks the mode from the
 * constructor flag. Real mode registers one LocationListener with the location manager. Emulation
 * parses the trace and registers a test provider under the GPS provider's name. A worker thread
 * then posts one trace point per second to a Handler, which publishes it to the provider and to
 * the listeners. Stop clears the shared _threadRunning flag, which ends the worker loop, and then
 * removes the provider or the listener.
 */
package fr.drarinex.speedometer.service.thread;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import fr.drarinex.speedometer.Config;
import fr.drarinex.speedometer.R;
import fr.drarinex.speedometer.service.interfaces.IGPSListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class GPSThread extends ThreadBase<IGPSListener> {

    Context _context = null;
    /**
     * Fixed at construction; it picks Start's branch and decides whether Stop tears down the test
     * provider.
     */
    boolean _useEmulation = false;
    LocationManager _locationManager = null;
    LocationListener _locationListener = null;
    /**
     * In emulation this is replaced by the GPS provider name once a non-empty trace is loaded, and
     * Stop passes it to every test-provider call.
     */
    String fakeName = "Fakegsp";

    public GPSThread(Context context, boolean useEmulation){
        _useEmulation = useEmulation;
        _context = context;
    }

    public void Start() {
        // Set before either branch, so it stays true even when emulation setup skips or returns
        // early.
        _threadRunning = true;

        if (!_useEmulation)
        {
            if (_locationManager == null)
                _locationManager = (LocationManager) _context.getSystemService(Context.LOCATION_SERVICE);

            // The null check prevents a second registration when Start is called again without a
            // Stop in between; Stop resets it to null.
            if (_locationListener == null)
            {
                _locationListener = new LocationListener() {

                    // The flag belongs to this listener instance, so GotFirstLocation fires once
                    // per registration and fires again after Stop and a new Start.
                    boolean _hasGotFirstLocation = false;

                    @Override
                    public void onLocationChanged(Location location) {

                        for (IGPSListener l: listeners)
                        {
                            l.SetLocation(location);

                            if (!_hasGotFirstLocation){
                                l.GotFirstLocation();
                            }
                        }

                        // Set only after the loop, so every listener present at the first fix gets
                        // SetLocation and then GotFirstLocation.
                        _hasGotFirstLocation = true;
                    }

                    @Override
                    public void onStatusChanged(String s, int i, Bundle bundle) {

                    }

                    @Override
                    public void onProviderEnabled(String s) {

                    }

                    @Override
                    public void onProviderDisabled(String s) {

                    }
                };

                // A minimum time and distance of 0 request every fix. This overload delivers
                // callbacks on the calling thread's Looper, so Start must run on a thread that has
                // one.
                _locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0f , _locationListener);
            }

        }
        else
        {
            // In release builds emulation does nothing at all: no trace, no provider, no updates.
            if (!Config.RELEASE_MODE) {

                final ArrayList<Location> locations = new ArrayList<>();

                // Chargement du fichier de trace
                InputStream inputStream = _context.getResources().openRawResource(R.raw.trace);
                BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
                String line;
                Double lat, lon;
                Float bear, speed;

                try {
                    // Each line must hold latitude, longitude, bearing and speed, separated by
                    // commas.
                    while (br.ready()) {
                        line = br.readLine();
                        String[] buf = line.split(",");

                        lat = Double.valueOf(buf[0]);
                        lon = Double.valueOf(buf[1]);
                        bear = Float.valueOf(buf[2]);
                        // The trace speed is in km/h, and multiplying by 10/36 divides by 3.6; for
                        // example, 90 becomes 25 m/s.
                        speed = (Float.valueOf(buf[3]) * 10) / 36f; // on envoie en m/s

                        Location loc = new Location("SIMULATED");
                        loc.setLatitude(lat);
                        loc.setLongitude(lon);
                        loc.setBearing(bear);
                        loc.setSpeed(speed);

                        locations.add(loc);
                    }

                    br.close();
                    inputStream.close();

                } catch (IOException e) {
                    // After a read error, the points parsed so far are still replayed.
                    e.printStackTrace();
                }

                // Returning here happens before any provider is set up, so Stop finds no location
                // manager to clean.
                if (locations.size() == 0)
                    return; // pas de point GPS

                // The test provider takes the real GPS provider's name, so simulated fixes are
                // published under that name.
                fakeName = LocationManager.GPS_PROVIDER;

                if (_locationManager == null)
                    _locationManager = (LocationManager) _context.getSystemService(Context.LOCATION_SERVICE);

                try {
                    // An IllegalArgumentException here is treated as non-fatal and setup
                    // continues. Power and accuracy take their lowest valid values, 1.
                    _locationManager.addTestProvider(fakeName, false, false, false, false, false, true, true, 1, 1);
                }
                catch (IllegalArgumentException iae)
                {

                }
                catch (SecurityException se )
                {
                    Message("FakeGPS", "Ajouter la permission android.permission.ACCESS_MOCK_LOCATION");
                    // No provider was added, so Stop has none to clean up.
                    _locationManager = null;
                    return;
                }


                try {
                    _locationManager.setTestProviderEnabled(fakeName, true);
                }
                catch (SecurityException se)
                {
                    // Setup continues even when enabling fails; the message itself is not shown
                    // anywhere.
                    Message("FakeGPS", "Autoriser les positions fictives !");
                }


                // A Handler built without a Looper binds to the calling thread's Looper, so
                // handleMessage and the listener callbacks run there, not on the worker.
                final Handler handler = new Handler() {

                    boolean _hasGotFirstLocation = false;

                    @Override
                    public void handleMessage(Message msg) {

                        // A point sent just before Stop is dropped: its provider is gone.
                        if (!_threadRunning)
                            return;

                        // The provider copy carries position, bearing, an accuracy and the current
                        // times, which the provider requires, but no speed. Listeners get the trace
                        // Location itself, which has speed but no time.
                        Location loc = new Location(fakeName);
                        loc.setTime(System.currentTimeMillis());
                        loc.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                        loc.setAccuracy(1f);
                        loc.setLatitude(((Location) msg.obj).getLatitude());
                        loc.setLongitude(((Location) msg.obj).getLongitude());
                        loc.setBearing(((Location) msg.obj).getBearing());
                        _locationManager.setTestProviderLocation(fakeName, loc);

                        for (IGPSListener l: listeners)
                        {
                            l.SetLocation((Location) msg.obj);

                            if (!_hasGotFirstLocation){
                                l.GotFirstLocation();
                            }
                        }

                        _hasGotFirstLocation = true;
                    }
                };

                // The worker only paces the trace and hands points to the handler; it never
                // touches the location manager.
                new Thread(new Runnable() {

                    @Override
                    public void run() {

                        int idx = 0;

                        while (_threadRunning)
                        {
                            try {

                                // Sleeping before each send means the first point arrives about
                                // one second after Start.
                                Thread.sleep(1000);

                                // The index wraps so the trace loops; with three points it sends
                                // 0, 1, 2, 0, 1, and so on.
                                if (idx >= locations.size())
                                    idx=0;

                                Message msg = handler.obtainMessage();
                                msg.obj = locations.get(idx);
                                handler.sendMessage(msg);
                                idx++;

                            } catch (InterruptedException e) {

                                // An interrupt is only logged. The loop ends at the next flag
                                // check after Stop, within about a second.
                                e.printStackTrace();
                            }

                        }
                    }
                }, "GPS Thread").start();


            }
        }
    }

    /**
     * Test-provider cleanup runs only in emulation, when the provider was added. The real-mode
     * listener is unregistered and dropped, so a new Start registers a new one.
     */
    public void Stop() {
        // The flag is cleared first, so pending handler messages return early instead of writing
        // to a provider that is about to be removed.
        _threadRunning = false;
        if (_useEmulation && _locationManager != null)
        {
            _locationManager.clearTestProviderEnabled(fakeName);
            _locationManager.clearTestProviderLocation(fakeName);
            _locationManager.clearTestProviderStatus(fakeName);
            _locationManager.removeTestProvider(fakeName);

        }

        if (_locationManager != null && _locationListener != null)
            _locationManager.removeUpdates(_locationListener);
        _locationListener = null;
    }

    // Les messages ne sont pas encore remontés
    private void Message(String tag, String  message)
    {
    }
}
