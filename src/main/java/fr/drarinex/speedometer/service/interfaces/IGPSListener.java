/*
 * Callbacks that receive each GPS fix and the first-fix event.
 */
package fr.drarinex.speedometer.service.interfaces;

import android.location.Location;

public interface IGPSListener {

    void SetLocation(Location location);

    void GotFirstLocation();
}
