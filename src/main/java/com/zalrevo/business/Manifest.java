/*
 * Holds three permission names as compile-time string constants, nested in a permission class so
 * they read as Manifest.permission.NAME.
 */
package com.zalrevo.business;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.tencent.qcloud.timchat.permission.C2D_MESSAGE";

    public static final String MESSAGE = "com.tencent.qcloud.timchat.push.permission.MESSAGE";

    public static final String MIPUSH_RECEIVE = "com.tencent.qcloud.timchat.permission.MIPUSH_RECEIVE";
  }
}
