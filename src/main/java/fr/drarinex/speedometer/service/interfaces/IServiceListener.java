package fr.drarinex.speedometer.service.interfaces;

import android.location.Location;

/**
 * onFirtLocation must be spelled as declared for an implementation to override it.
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
    void onFirtLocation();

}
