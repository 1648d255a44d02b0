package fr.drarinex.speedometer.service.interfaces;

/**
 * Interface pour exploiter des evenements sur des sync ...
 */
public interface ISyncListener {

    /**
     * Appeler avant une serie d'opération de sync
     *
     */
     void onSynchroStart();

    /**
     * Appeller lorsque la sync est fini
     */
     void onSynchroDone();

    /**
     * Appeller si erreur durant la synchro
     */
    void onSynchroError();
}
