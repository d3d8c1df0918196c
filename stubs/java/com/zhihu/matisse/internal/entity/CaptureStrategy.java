// Stand-in for Matisse's CaptureStrategy: where a captured photo would be stored; the system picker here takes no photos.
package com.zhihu.matisse.internal.entity;

public class CaptureStrategy {

    public CaptureStrategy(boolean isPublic, String authority) {
    }
}
