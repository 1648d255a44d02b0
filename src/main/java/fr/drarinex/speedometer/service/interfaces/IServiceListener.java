package fr.drarinex.speedometer.service.interfaces;

import android.location.Location;

/**
 * Callbacks from MainService to the bound activity.
 */
public interface IServiceListener {

    /**
     * Appel si changement de localisation
     * @param location
     */
    void onLocationChanged(Location location);


    /**
     * Appel de la 1er localisation seulement
     */
    void onFirstLocation();

}
