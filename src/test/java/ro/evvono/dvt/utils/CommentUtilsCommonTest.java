/*
 * Checks that getElementLocation yields null for a field whose associated type has a declaration
 * that answers nothing. The element helper builds each model object as a dynamic proxy, chaining
 * field to type to declaration through maps of method answers.
 */
package ro.evvono.dvt.utils;

import static org.junit.jupiter.api.Assertions.assertNull;

import java.lang.reflect.Proxy;
import java.util.Map;

import org.junit.jupiter.api.Test;

import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;

class CommentUtilsCommonTest {

	/** A model element of the given interface; the named methods answer as given, the rest with null or false. */
	private static <T> T element(Class<T> type, Map<String, Object> answers) {
		// Methods are matched by name alone, so overloads share one answer; unnamed boolean
		// methods return false and all other unnamed methods return null.
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
				(proxy, method, args) -> answers.containsKey(method.getName()) ? answers.get(method.getName())
						: method.getReturnType() == boolean.class ? false : null));
	}

	@Test
	void locationOfAFieldWhoseTypeDeclarationHasNoFileIsNull() {
		// An empty answer map leaves every method of this declaration returning null or false.
		IRfDefElement declarationWithoutFile = element(IRfDefElement.class, Map.of());
		IRfNamedElement type = element(IRfNamedElement.class, Map.of("getDeclaration", declarationWithoutFile));
		IRfFieldElement field = element(IRfFieldElement.class, Map.of("getAssociatedType", type));
		assertNull(CommentUtils.getInstance().getElementLocation(field));
	}
}
