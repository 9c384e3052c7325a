/*
 * Keeps a list of observers for each event type and hands every notification to each observer of
 * that type, in the order they were added. A lazily created singleton owns the map. listOf creates
 * a type's list on first use while holding the instance lock. Each list is copy-on-write, so a
 * notification walks a snapshot while adds and deletes go ahead alongside it.
 */
package com.tencent.vasd.utils.Observer;

import com.tencent.vasd.constants.ConstantEnum;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Passes events to the observers added for their type. Safe across threads: observers may be
 * added or deleted while an event is passed on.
 */
public class EventManager {
    private static EventManager mInstance;
    private final Map<ConstantEnum.EventType, List<IObserver>> observers = new EnumMap<>(ConstantEnum.EventType.class);

    public static synchronized EventManager getInstance() {
        if (mInstance == null) {
            mInstance = new EventManager();
        }
        return mInstance;
    }

    private synchronized List<IObserver> listOf(ConstantEnum.EventType type) {
        List<IObserver> list = observers.get(type);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            observers.put(type, list);
        }
        return list;
    }

    /**
     * addIfAbsent keeps an observer from being listed twice for one type, so it gets one update
     * per event.
     */
    public void add(IObserver observer, ConstantEnum.EventType type) {
        ((CopyOnWriteArrayList<IObserver>) listOf(type)).addIfAbsent(observer);
    }

    public void delete(IObserver observer, ConstantEnum.EventType type) {
        listOf(type).remove(observer);
    }

    /**
     * Notifying a type that has no observers only creates its empty list and returns.
     */
    public void notifyEvent(ConstantEnum.EventType type, int sceneID) {
        for (IObserver observer : listOf(type)) {
            observer.update(type, sceneID);
        }
    }

    public void notifyEvent(ConstantEnum.EventType type, Object payload) {
        for (IObserver observer : listOf(type)) {
            observer.update(type, payload);
        }
    }
}
