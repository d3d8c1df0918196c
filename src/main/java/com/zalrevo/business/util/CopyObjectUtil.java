/*
 * Reflective field-by-field copy from one object to another, matched by field name. One overload
 * creates the target through its no-argument constructor, and the other fills an object it is
 * given. Only non-null source values are written, so target values survive wherever the source
 * holds null.
 */
package com.zalrevo.business.util;

import java.lang.reflect.Field;

public class CopyObjectUtil {

    public static final <T> T copy(Class<T> target, Object resource) {
        try {
            T result = target.newInstance();

            return copy(target, resource, result);
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // Reached only when instantiation fails; the error is printed and null returned.
        return null;
    }

    public static final <T> T copy(Class<T> target, Object resource, Object result) {
        if (resource != null) {
            try {
                Class<?> aClass = resource.getClass();
                for (Field field : ClassUtil.getFiled(aClass)) {
                    if (field != null) {
                        field.setAccessible(true);
                        String name = field.getName();
                        Object val = field.get(resource);
                        if (val != null) {
                            Field field2 = ClassUtil.getField(result, name);
                            if (field2 != null) {
                                field2.setAccessible(true);
                                field2.set(result, val);
                            }
                        }
                    }
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                // An access failure mid-loop returns null even though some fields may already have
                // been written into result.
                return null;
            }
        }
        return (T) result;

    }

}
