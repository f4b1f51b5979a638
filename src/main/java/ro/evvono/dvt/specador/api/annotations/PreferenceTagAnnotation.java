/*
 * Tags a field at runtime with a PreferenceTag; runtime retention lets reflection read which
 * preference the field corresponds to.
 */
package ro.evvono.dvt.specador.api.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PreferenceTagAnnotation {
	public PreferenceTag tag(); 
}
