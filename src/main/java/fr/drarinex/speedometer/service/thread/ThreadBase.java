/*
 * Holds the listener list and running flag that subclasses such as GPSThread read while delivering
 * events to their listeners.
 */
package fr.drarinex.speedometer.service.thread;

import java.util.ArrayList;
import java.util.List;

public class ThreadBase<T> {


    protected List<T> listeners = new ArrayList<>();

    protected boolean _threadRunning = false;

    public void AddListener(T listener){
        listeners.add(listener);
    }

    public void RemoveListener(T listener){
        listeners.remove(listener);
    }
}
