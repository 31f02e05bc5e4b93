// Stand-in for AHibernate's com.tgb.lk.ahibernate.annotation.Column (not served by Maven Central here):
// maps a bean field to a column; type and length, when given, make the column's declared type.
package com.tgb.lk.ahibernate.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
	String name() default "";

	int length() default 0;

	String type() default "";
}
