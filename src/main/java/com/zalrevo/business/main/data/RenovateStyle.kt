/*
 * Style with an id and a name, whose equality depends only on dsId.
 */
package com.zalrevo.business.main.data

class RenovateStyle {
    var dsId: Int = 0
    var styleName: String? = null

    /**
     * Two styles with the same dsId but different names are equal; null and other types never are.
     */
    override fun equals(other: Any?): Boolean {
        if (other == null) {
            return false
        }
        if (other !is RenovateStyle) {
            return false
        }
        if (other.dsId == dsId) {
            return true
        }
        return false
    }

}
