/*
 * Declares a field annotation kept at runtime, so reflection can read its int value, which
 * defaults to 0.
 */
package cn.melrivio.fyc.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * android 注解
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewById
{
    int value() default 0;
}
