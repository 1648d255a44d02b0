package fr.drarinex.speedometer.service.interfaces;

import java.util.ArrayList;
import java.util.List;

/**
 * Design Pattern :
 *      Composite
 *
 * Permet de gérer des listeners
 * Ceci est une classe template qui sert de clef pour
 * les méthodes pouvant etre appeler event / listener
 */
public class CompositeListener<T> {

    /**
     * Duplicates are allowed; UnRegisterListener removes only the first equal entry and ignores a
     * listener that is absent.
     */
    private List<T> listeners = new ArrayList<>();

    public void RegisterListener(T l){
        this.listeners.add(l);
    }

    public void UnRegisterListener(T l){
        this.listeners.remove(l);
    }

}
