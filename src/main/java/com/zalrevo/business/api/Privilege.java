package com.zalrevo.business.api;

/**
 * Declaration order sets ordinal(): DEFAULT is 0 and CLOSE is 1.
 */
public enum Privilege {
    DEFAULT,//默认值
    CLOSE//关闭
}
