/*
 * Process-wide singleton. Each receiver is registered at most once, and every post calls each
 * receiver synchronously on the posting thread.
 */
package com.belmeno.mgpa.gradish;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK's event bus to the game: messages and events go to each registered receiver, in order.
 */
public class EventDispatcher {

    public interface Receiver {

        void onMessage(int key, String message);

        void onEvent(DownloadEvent event);
    }

    private static final EventDispatcher INSTANCE = new EventDispatcher();

    /**
     * Copy-on-write, so a receiver can register or unregister during a post without breaking it;
     * the change applies from the next post on.
     */
    private final CopyOnWriteArrayList<Receiver> receivers = new CopyOnWriteArrayList<>();

    public static EventDispatcher getInstance() {
        return INSTANCE;
    }

    public void register(Receiver receiver) {
        receivers.addIfAbsent(receiver);
    }

    public void unregister(Receiver receiver) {
        receivers.remove(receiver);
    }

    public void postMessage(int key, String message) {
        for (Receiver receiver : receivers) {
            // An exception from one receiver stops the receivers after it from being called.
            receiver.onMessage(key, message);
        }
    }

    public void postEvent(DownloadEvent event) {
        for (Receiver receiver : receivers) {
            receiver.onEvent(event);
        }
    }
}
