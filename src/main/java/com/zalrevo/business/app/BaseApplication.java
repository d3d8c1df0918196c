/*
 * The Application entry point. It keeps itself in a static field and, on creation, initializes the
 * libraries in a fixed order: xUtils, utilCode, the database, IM chat, the AlertServer service,
 * Bugly, Umeng, and finally the default EventBus with a subscriber index.
 */
package com.zalrevo.business.app;

import android.app.Application;
import android.content.Intent;

import com.blankj.utilcode.util.Utils;
import com.zalrevo.business.MyEventIndex;
import com.zalrevo.business.api.DbUtil;
import com.zalrevo.business.api.MyUserInfoProvider;
import com.tencent.bugly.Bugly;
import com.tencent.qcloud.timchat.ImInit;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import org.greenrobot.eventbus.EventBus;
import org.xutils.x;

public class BaseApplication extends Application {
    private static BaseApplication instance;
    /**
     * Time of the last back press, read and written by BaseActivity.toastBack across activities.
     * It is 0 until the first press.
     */
    public long backTime;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        initApi();
    }

    private void initApi() {
        //xutils 初始化
        x.Ext.init(BaseApplication.instance);
        x.Ext.setDebug(false);
        //utilCode
        Utils.init(this);
        //greenDao,db初始化
        DbUtil.getInstance();
        //im聊天初始化
        initChat();
        //提示对话框服务
        startService(new Intent(this, AlertServer.class));
        //bugly
        Bugly.init(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        //umeng
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", "BASE_APP", MobclickAgent.EScenarioType.E_UM_NORMAL.toValue(), "");
        //eventBus 注解使用
        EventBus.builder().addIndex(new MyEventIndex()).throwSubscriberException(false).installDefaultEventBus();
    }

    private void initChat() {
        ImInit.init(this);
        ImInit.setChatNotifyReceiver("com_zalrevo_business_chat_notify");
        ImInit.getInstance().setUserInfoProvider(new MyUserInfoProvider());
        ImInit.getInstance().setNewChatActivity("com.zalrevo.business.main.chat.MyChatActivity");
    }

    /**
     * Null until onCreate has run.
     */
    public static BaseApplication getInstance() {
        return instance;
    }
}
