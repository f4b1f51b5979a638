package ro.evvono.dvt.model.reflection;

import java.lang.annotation.Documented;

/**
 * Marks values that should not be null.
 */
@Documented
public @interface NotNull{}
