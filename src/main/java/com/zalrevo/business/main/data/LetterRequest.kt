/*
 * Request body holding a type, target companyId and text content.
 */
package com.zalrevo.business.main.data

class LetterRequest {

    /**
     * type : 1
     * companyId : 1
     * content :
     */


    var type: Int = 0
    var companyId: Int = 0
    var content: String? = null
}
