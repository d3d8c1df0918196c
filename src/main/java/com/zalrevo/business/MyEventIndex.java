/*
 * Gives EventBus a prebuilt lookup from subscriber class to its subscriber methods, so registering
 * a listed class does not scan its methods. The static block fills one shared map once, when the
 * class loads, by passing each SimpleSubscriberInfo to putIndex, which keys it by its subscriber
 * class. getSubscriberInfo only reads that map afterwards. Each entry names a method, the event
 * type it takes and MAIN thread delivery, and passes true so that superclass subscriber info is
 * also checked.
 */
package com.zalrevo.business;

import com.zalrevo.business.main.eventbus.NewMessageEvent;
import com.zalrevo.business.main.eventbus.StartFragmentEvent;
import com.zalrevo.business.main.eventbus.UserChange;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

public class MyEventIndex implements SubscriberInfoIndex {
    /**
     * Keyed by subscriber class.
     */
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        // Filled only here, before any lookup can run, and never changed afterwards.
        SUBSCRIBER_INDEX = new HashMap<Class<?>, SubscriberInfo>();
        putIndex(new SimpleSubscriberInfo(com.zalrevo.business.main.home.HomeManagerFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onNewMessage", NewMessageEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.zalrevo.business.main.materials.ServerUserCenterFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("userInfoChanged", UserChange.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.zalrevo.business.main.server.MainServerFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onNewMessage", NewMessageEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.zalrevo.business.main.home.HomeMangerListFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onNewMessage", NewMessageEvent.class, ThreadMode.MAIN),
        }));

        // One class may list several methods; each is matched to its own event type.
        putIndex(new SimpleSubscriberInfo(com.zalrevo.business.MainFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("startFragment", StartFragmentEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onNewMessage", NewMessageEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.zalrevo.business.main.user.UserCenterFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("userInfoChanged", UserChange.class, ThreadMode.MAIN),
        }));

    }

    /**
     * A second entry for the same class would silently replace the first, since the map key is the
     * subscriber class.
     */
    private static void putIndex(SubscriberInfo info) {
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        // Returns null for any class not listed above; both branches return the map's value
        // unchanged.
        SubscriberInfo info = SUBSCRIBER_INDEX.get(subscriberClass);
        if (info != null) {
            return info;
        } else {
            return null;
        }
    }
}
