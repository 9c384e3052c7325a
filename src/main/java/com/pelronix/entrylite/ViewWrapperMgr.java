/*
 * Registry of live ViewWrapper objects, plus handlers that create, destroy and message windows by
 * id. Each handler does its bookkeeping on the calling thread and returns at once. The PxView work
 * is handed to the main thread through Utils.CallInMainThread. Ids come from a static counter
 * starting at 1, and PxViewListenerImpl also removes entries from the shared set when a view
 * closes itself.
 */
package com.pelronix.entrylite;

import com.pelronix.embedded.PxView;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

class ViewWrapperMgr {

    /**
     * Each access also locks the set explicitly; a synchronized set does not guard iteration by
     * itself, and GetViewWrapperByViewId iterates it.
     */
    private static Set<ViewWrapper> gViewWrapperSet = Collections.synchronizedSet(new HashSet<ViewWrapper>());
    private static int gViewId = 0;

    public static ViewWrapper CreateViewWrapper() {
        ViewWrapper view = new ViewWrapper(GenerateViewId());
        synchronized (gViewWrapperSet) {
            gViewWrapperSet.add(view);
        }
        return view;
    }

    private static int GenerateViewId() {
        // Pre-increment makes the first id 1, then 2, 3 and so on; the counter is never reset or
        // reused.
        return ++gViewId;
    }

    public static ViewWrapper GetViewWrapperByViewId(int vid) {
        synchronized (gViewWrapperSet) {
            // Linear search; returns null when no wrapper has the id, for example after
            // RemoveViewWrapper.
            for (ViewWrapper item : gViewWrapperSet) {
                if (item.GetViewId() == vid) {
                    return item;
                }
            }
        }
        return null;
    }

    private static int OnCreateWindow(final String appId, String winInfo, final String url) {
        Logger.Debug(String.format("OnCreateWindow appId:%s winInfo:%s url:%s", appId, winInfo, url));

        // The id is returned before the view exists. The wrapper is registered now, but the PxView
        // is created and the URL loaded later on the main thread, so a LoadUrl failure is only
        // logged and never reaches this method's caller.
        final ViewWrapper wrapper = CreateViewWrapper();
        Utils.CallInMainThread(new Runnable() {
            @Override
            public void run() {
                PxView view = wrapper.CreatePxView();
                if (null != view) {
                    int error = view.LoadUrl(url);
                    if (0 != error) {
                        Logger.Error(String.format("OnCreateWindow error, LoadUrl failed with code %d. appId:%s url:%s", error, appId, url));
                    }
                }
                else {
                    Logger.Error("OnCreateWindow error, view is null");
                }
            }
        });
        return wrapper.GetViewId();
    }

    private static int OnDestroyWindow(int viewId, String winInfo) {
        Logger.Debug(String.format("OnDestroyWindow viewId:%s winInfo:%s", viewId, winInfo));

        final ViewWrapper wrapper = GetViewWrapperByViewId(viewId);
        if (null == wrapper) {
            Logger.Error(String.format("OnDestroyWindow error, viewId %s not found in gViewWrapperSet.", viewId));
            return -1;
        }
        // Removed from the set at once, so later lookups for this id return -1 even while
        // destruction is still pending on the main thread.
        RemoveViewWrapper(wrapper);

        Utils.CallInMainThread(new Runnable() {
            @Override
            public void run() {
                wrapper.DestroyPxView();
            }
        });
        return 0;
    }

    private static int OnSendMessageToWindow(int viewId, final String msg) {
        Logger.Debug(String.format("OnSendMessageToWindow viewId:%s msg:%s", viewId, msg));

        final ViewWrapper wrapper = GetViewWrapperByViewId(viewId);
        if (null == wrapper) {
            Logger.Error(String.format("OnSendMessageToWindow error, viewId %s not found in gViewWrapperSet.", viewId));
            return -1;
        }

        // The view is fetched inside the runnable, so if it was destroyed before the runnable
        // runs, a null view is logged instead of sending; 0 means scheduled, not delivered.
        Utils.CallInMainThread(new Runnable() {
            @Override
            public void run() {
                PxView view = wrapper.GetPxView();
                if (null != view) {
                    view.SendMessage(msg, view.GetPxViewId());
                }
                else {
                    Logger.Error(String.format("OnSendMessageToWindow error, viewId %s view is null.", wrapper.GetViewId()));
                }
            }
        });
        return 0;
    }

    public static void RemoveViewWrapper(ViewWrapper view) {
        synchronized (gViewWrapperSet) {
            gViewWrapperSet.remove(view);
        }
    }
}
