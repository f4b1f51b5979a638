package ro.evvono.dvt.ai;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.IRfClassElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfEntityComplement;
import ro.evvono.dvt.model.reflection.IRfInterface;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.IRfPackageElement;

/**
 * Constants shared by the AI contributors.
 */
public final class AIConstants {

	/**
	 * Types of the elements that enclose code: methods and action blocks, classes, modules and
	 * entities, interfaces, packages, architectures and configurations.
	 */
	public static final Set<Class<?>> CONTAINER_TYPES = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
			IRfMethodElement.class,
			IRfActionBlockElement.class,
			IRfClassElement.class,
			IRfDesignElement.class,
			IRfInterface.class,
			IRfPackageElement.class,
			IRfEntityComplement.class)));

	/**
	 * The container types without the methods, so the lookup goes to the element the method is
	 * declared in.
	 */
	public static final Set<Class<?>> CONTAINER_TYPES_WITHOUT_METHODS = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
			IRfClassElement.class,
			IRfDesignElement.class,
			IRfInterface.class,
			IRfPackageElement.class,
			IRfEntityComplement.class)));

	/**
	 * Holds only constants and is never instantiated. Both sets are unmodifiable, so adding a type
	 * means editing the lists above.
	 */
	private AIConstants() {
	}
}
