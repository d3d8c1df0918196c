package com.zalrevo.business.weiget.select;

/**
 * One choice of a filter list: the name shown and the value sent with the request.
 */
public class SelectSimpleData {
    public final String name;
    public final String requestTag;

    public SelectSimpleData(String name, String requestTag) {
        this.name = name;
        this.requestTag = requestTag;
    }
}
