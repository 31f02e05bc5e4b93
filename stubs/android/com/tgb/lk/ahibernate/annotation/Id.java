// Stand-in for AHibernate's com.tgb.lk.ahibernate.annotation.Id (not served by Maven Central here):
// marks the field of the INTEGER PRIMARY KEY AUTOINCREMENT column.
package com.tgb.lk.ahibernate.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Id {
}
