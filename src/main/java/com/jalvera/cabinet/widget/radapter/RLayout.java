/*
 * Annotation placed on a class to carry one layout resource id.
 */
package com.jalvera.cabinet.widget.radapter;

import android.support.annotation.LayoutRes;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Runtime retention keeps it readable through reflection.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RLayout {
  @LayoutRes int value();
}
