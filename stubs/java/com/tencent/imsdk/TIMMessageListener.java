// Stands in for the IM SDK's listener of messages pushed to the logged-in user.
package com.tencent.imsdk;

import java.util.List;

public interface TIMMessageListener {
    /** Called on the main thread; the return value says whether later listeners may be skipped (they never are here). */
    boolean onNewMessages(List<TIMMessage> list);
}
