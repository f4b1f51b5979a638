/*
 * Checks that an implicit port connection on an instance links to the signal with the port's name
 * in the instance's enclosing design. The model elements are dynamic proxies that return fixed
 * answers by method name. The instance points to the design through getEnclosingScope, and the
 * design hands out the signal through getSignalWithPrefix. The test then expects the first atomic
 * program of the resulting logic form to border on that signal alone.
 */
package ro.evvono.dvt.model.reflection.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.logic.form.LogicForm;
import ro.evvono.dvt.logic.form.model.LFProgram.LFAtomicProgram;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;

class PortConnectionUtilsTest {

	/** An element answering the named methods from the map, and a default for any other. */
	private static <T> T element(Class<T> type, Map<String, Object> answers) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			// Answers are matched by method name only, so every overload of a named method returns
			// the same object.
			if (answers.containsKey(method.getName())) {
				return answers.get(method.getName());
			}
			// Identity equality lets the final assertEquals compare the proxy it gets back with
			// the signal itself.
			if (method.getName().equals("equals")) {
				return proxy == args[0];
			}
			if (method.getName().equals("hashCode")) {
				return System.identityHashCode(proxy);
			}
			Class<?> r = method.getReturnType();
			// Primitive return types need a boxed false or zero, because a proxy returning null
			// where a primitive is expected throws a NullPointerException; toString and other
			// object-returning methods get null.
			return r == boolean.class ? (Object) false : r == int.class ? (Object) 0 : r == long.class ? (Object) 0L : null;
		}));
	}

	@Test
	void implicitConnectionLinksTheSignalNamedLikeThePort() {
		IRfFieldElement signal = element(IRfFieldElement.class, Map.of("getName", "clk", "getLanguageKind", LanguageKind.VLOG));
		// getSignalWithPrefix answers with the signal whatever its arguments, and is the only way
		// the signal is reachable from the instance.
		IRfDesignElement top = element(IRfDesignElement.class, Map.of("getName", "top", "getKind",
				IRfNamedElement.ElementKind.VLOG_MODULE, "getLanguageKind", LanguageKind.VLOG, "getSignalWithPrefix", signal));
		// The instance's only link to the design is its enclosing scope.
		IRfInstanceElement instance = element(IRfInstanceElement.class, Map.of("getName", "u", "getEnclosingScope", top));
		IRfPortElement port = element(IRfPortElement.class, Map.of("getName", "clk", "isInput", true));

		LogicForm logic = PortConnectionUtils.getImplicitAssociations(null, null, port, instance, null,
				new HidOperatorOccurrence(10, -1, 2, 0L, null));

		// The first content item is expected to be an atomic program whose fan border holds
		// exactly one element.
		List<IHid> border = ((LFAtomicProgram) logic.content.get(0)).fan.getBorder();
		assertEquals(1, border.size());
		assertEquals(signal, border.get(0).getElement());
	}
}
