/*
 * Marker annotation with no members for types and methods. It is kept in class files but cannot be
 * read by reflection at run time.
 */
package me.selsarel.landsdiscordbot.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.CLASS)
public @interface BuildMarker {
}
