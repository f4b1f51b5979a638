package ro.evvono.dvt.test;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A method can be declared safe for product code. This means
 * that the code executed within it (including all the code of
 * the called methods ) has to be thoroughly reviewed to assure
 * the safety of the code
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD, ElementType.FIELD})
@Inherited
public @interface ProductSafe {

}
