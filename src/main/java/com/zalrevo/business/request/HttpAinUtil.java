/*
 * Builds a query-style parameter string from a list. Strings and wrapper values become repeated
 * key=value pairs, while beans become key[index].field=value pairs for fields with the Valid
 * annotation, skipping null values. A null or empty list, or any exception, yields null.
 */
package com.zalrevo.business.request;

import com.zalrevo.business.util.ClassUtil;

import java.lang.reflect.Field;
import java.util.List;

/**
 * 列表参数拼接
 */
public class HttpAinUtil {


    public final static <T> String getListParams(List<T> list , String key){
        if(list == null || list.isEmpty()) return null;
        try {
            StringBuffer paramStr = new StringBuffer();

            //获取Bean
            T t = null;
            Class beanClass = null;
            Field[] fields = null;
            // The first non-null element fixes the class for the whole list. If every element is
            // null, isWarpClass stays true and each element is written as key=null.
            for(int i = 0 ; i < list.size(); i++){
                t = list.get(i);
                if(t != null){
                    beanClass = t.getClass();
                    break;
                }
            }
            boolean isWarpClass = true;
            if(beanClass != null){

                isWarpClass = ClassUtil.isWrapClass(beanClass);
                fields = ClassUtil.getFiled(beanClass);
            }

            // For example, key ids with the list [3, 7] gives ids=3&ids=7& before the trim below.
            if(t instanceof String || isWarpClass || fields.length == 0){
               for(int i = 0 ; i < list.size(); i++){
                    t = list.get(i);
                    paramStr.append(key);
                    paramStr.append('=');
                    paramStr.append(t);
                    paramStr.append('&');
                }
            }else{
                // Output is grouped by field, then by index: fields a and b give key[0].a,
                // key[1].a, key[0].b, key[1].b. The isValid value is not read.
                for(int i = 0 ; i < fields.length; i++){
                    Field f = fields[i];
                    if(f.getAnnotation(Valid.class) != null){
                        for(int j = 0 ; j < list.size(); j++){
                            t = list.get(j);
                            f.setAccessible(true);
                            // A null element makes f.get throw, and the catch then turns the whole
                            // result into null.
                            if(f.get(t) != null){
                                paramStr.append(key);
                                paramStr.append('[');
                                paramStr.append(j);
                                paramStr.append(']');
                                paramStr.append('.');
                                paramStr.append(f.getName());
                                paramStr.append('=');
                                paramStr.append(f.get(t));
                                paramStr.append('&');
                            }
                        }
                    }
                }
            }

            // This drops the trailing '&'. If no pair was written, the result is an empty string,
            // not null.
            if(paramStr.length() > 0){
                paramStr.deleteCharAt(paramStr.length() - 1);
            }

            return paramStr.toString();
        }catch (Exception e){
            return null;
        }

    }


}
