/*
 * Declares an empty class with no fields or methods.
 */
package com.zalrevo.business.main.data;

public class RenovatePlanNotice {

}
