/*
 * Marks fields for runtime reflection; HttpAinUtil emits only fields carrying it in bean list
 * parameters.
 */
package com.zalrevo.business.request;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Valid {
	/**
	 * true 验空
	 * false 不验空
	 */
	boolean isValid() default true;
}
