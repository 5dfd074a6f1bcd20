/*
 * A marker for types; with SOURCE retention the compiler discards it, so reflection never sees it.
 */
package com.ixlazo.alfred.extendedgallery;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.TYPE)
public @interface Widget {
}
