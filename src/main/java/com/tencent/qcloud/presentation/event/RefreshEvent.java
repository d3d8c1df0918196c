package com.tencent.qcloud.presentation.event;

import java.util.Observable;

/**
 * Tells observers that conversations changed on this side (a message sent, messages read), so
 * lists and unread counts are read again.
 */
public class RefreshEvent extends Observable {
    private static RefreshEvent instance;

    public static synchronized RefreshEvent getInstance() {
        if (instance == null) {
            instance = new RefreshEvent();
        }
        return instance;
    }

    public void onRefresh() {
        setChanged();
        notifyObservers();
    }
}
