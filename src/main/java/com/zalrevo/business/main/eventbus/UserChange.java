/*
 * Holds no state, so an instance conveys only its type.
 */
package com.zalrevo.business.main.eventbus;

public class UserChange {

	public UserChange(){}

}
