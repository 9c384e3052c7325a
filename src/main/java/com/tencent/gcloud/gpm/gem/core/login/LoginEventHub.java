/*
 * Buffers login events per type in arrival order, so a caller can peek at the newest event of a
 * type or drain the whole type at once. put appends to a list created on the first event of a
 * type. consumeAll copies the list and removes the type, while getLastEvent reads without
 * removing. The map is a plain HashMap with no locking.
 */
package com.tencent.gcloud.gpm.gem.core.login;

import com.tencent.gcloud.gpm.utils.GPMLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

final class LoginEventHub
{

    private HashMap<String, List<LoginEvent>> mStage2EventMap = new HashMap<>();

    /**
     * Returns a new list with null entries left out. A missing or empty type gives an immutable
     * empty list and leaves the map unchanged.
     */
    public List<LoginEvent> consumeAll(String type) {
        List<LoginEvent> events = mStage2EventMap.get(type);
        if (events == null || events.size() == 0) {
            GPMLogger.dispatch(5, "SetEvent");
            return Collections.emptyList();
        } else {
            List<LoginEvent> loginEvents = new ArrayList<>(events.size());
            for (int i = 0; i < events.size(); i++) {
                LoginEvent e = events.get(i);
                if (e == null) {
                    GPMLogger.dispatch(4, "SetEvent");
                } else {
                    loginEvents.add(e);
                }
            }
            // Only the requested type is cleared; other types keep their events.
            mStage2EventMap.remove(type);
            return loginEvents;
        }
    }

    public List<LoginEvent> consumeAllAndReset(String type) {
        return consumeAll(type);
    }

    /**
     * Returns the map's live key view, so removing a type while iterating over it would throw
     * ConcurrentModificationException.
     */
    public Set<String> getAllEventCategory() {
        return mStage2EventMap.keySet();
    }

    public LoginEvent getLastEvent(String type) {
        List<LoginEvent> events = mStage2EventMap.get(type);
        if (events == null || events.size() == 0) {
            return null;
        } else {
            return events.get(events.size() - 1);
        }
    }

    public void put(String type, LoginEvent event) {
        if (event == null) {
            throw new IllegalArgumentException("event can not be null");
        }

        // The first event of a type creates its list; later events append, keeping the order of
        // the calls.
        if (mStage2EventMap.get(type) == null) {
            List<LoginEvent> events = new ArrayList<>();
            events.add(event);
            mStage2EventMap.put(type, events);
        } else {
            mStage2EventMap.get(type).add(event);
        }
    }

}
