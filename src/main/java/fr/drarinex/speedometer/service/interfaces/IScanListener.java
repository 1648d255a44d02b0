package fr.drarinex.speedometer.service.interfaces;

/**
 * Single abstract method, so a lambda can implement it.
 */
public interface IScanListener {

    /**
     * Appeler lorsque le scan est fini
     */
    void  onScanDone();
}
