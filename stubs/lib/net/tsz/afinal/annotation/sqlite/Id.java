/*
 * Stand-in for afinal's net.tsz.afinal.annotation.sqlite.Id (afinal is not served by any package
 * registry): marks an entity's key field and names its column.
 */
package net.tsz.afinal.annotation.sqlite;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Id {
	public String column() default "";
}
