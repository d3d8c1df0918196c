/*
 * Holds a step label whichStep and its id wstId.
 */
package com.zalrevo.business.main.data

class ProgressType {

    /**
     * whichStep : 1
     * wstId : 1
     */


    var whichStep: String? = null
    var wstId: Int = 0

}
