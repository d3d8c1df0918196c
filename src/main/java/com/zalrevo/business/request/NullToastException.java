/*
 * A checked exception with no added fields or constructors.
 */
package com.zalrevo.business.request;

public class NullToastException extends Exception
{
}
