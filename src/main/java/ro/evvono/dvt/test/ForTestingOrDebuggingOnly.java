/*
 * Marker annotation for types, kept at runtime for reflection and inherited by subclasses of an
 * annotated class.
 */
package ro.evvono.dvt.test;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Inherited
/**
 * Annotated code is for testing and/or debugging.
 */
public @interface ForTestingOrDebuggingOnly
{
}
