/*
 * Implements IGPSListener by forwarding each call to every registered listener, so several
 * listeners can sit behind one.
 */
package fr.drarinex.speedometer.service.interfaces;

import android.location.Location;

import java.util.ArrayList;
import java.util.List;

public class CompositeIGPSListener implements IGPSListener {

    private List<IGPSListener> listeners = new ArrayList<>();

    public void RegisterListener(IGPSListener l){
        this.listeners.add(l);
    }

    public void UnRegisterListener(IGPSListener l){
        this.listeners.remove(l);
    }


    @Override
    public void SetLocation(Location location) {
        // Listeners are called in registration order; one registered twice is called twice.
        for (IGPSListener l : listeners)
            l.SetLocation(location);
    }

    @Override
    public void GotFirstLocation() {
        for (IGPSListener l : listeners)
            l.GotFirstLocation();
    }
}
