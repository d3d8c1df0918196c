package com.zalrevo.business.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reflection helpers. Fields are looked up through the superclasses as well.
 */
public class ClassUtil {

    private static final List<Class<?>> WRAP_CLASSES = Arrays.<Class<?>>asList(Boolean.class, Character.class,
            Byte.class, Short.class, Integer.class, Long.class, Float.class, Double.class);

    private ClassUtil() {}

    /**
     * The value of a field of obj, private ones included, or null when there is no such field.
     */
    public static Object getPrivateParameter(Object obj, String name) {
        Field field = getField(obj, name);
        if (field == null) {
            return null;
        }
        try {
            field.setAccessible(true);
            return field.get(obj);
        } catch (IllegalAccessException e) {
            return null;
        }
    }

    /**
     * True for primitive types and their wrappers.
     */
    public static boolean isWrapClass(Class<?> clz) {
        return clz.isPrimitive() || WRAP_CLASSES.contains(clz);
    }

    /**
     * The instance fields of clz, its own first, then those of each superclass. Static and
     * compiler-made fields are left out.
     */
    public static Field[] getFiled(Class<?> clz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                    fields.add(field);
                }
            }
        }
        return fields.toArray(new Field[0]);
    }

    /**
     * The field called name on obj's class or a superclass, or null.
     */
    public static Field getField(Object obj, String name) {
        if (obj == null) {
            return null;
        }
        for (Class<?> c = obj.getClass(); c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                // try the superclass
            }
        }
        return null;
    }
}
