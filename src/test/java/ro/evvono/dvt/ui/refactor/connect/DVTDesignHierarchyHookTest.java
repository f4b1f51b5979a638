/*
 * Checks that DVTDesignHierarchyHook.processInstanceTreeBegin, given a wrapper tree with generate
 * blocks nested two deep under a top element, builds a DVTNode whose only child is the leaf,
 * attached directly to the root. The model elements are dynamic proxies whose only meaningful
 * answer is getKind.
 */
package ro.evvono.dvt.ui.refactor.connect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;

import ro.evvono.dvt.model.reflection.IRfBlockElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.views.BasicElementWrapper;

class DVTDesignHierarchyHookTest {

	/** A model element of the given interface; only getKind answers, with the given kind. */
	private static <T> T element(Class<T> type, IRfNamedElement.ElementKind kind) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			switch (method.getName()) {
			case "equals":
				// Identity equality and identity hash keep each proxy distinct, like an ordinary
				// object.
				return proxy == args[0];
			case "hashCode":
				return System.identityHashCode(proxy);
			case "toString":
				return "element";
			case "getKind":
				return kind;
			default:
				Class<?> r = method.getReturnType();
				// Any other method gives false if it returns boolean, 0 for other non-void
				// primitives, and null otherwise.
				return r == boolean.class ? false : r.isPrimitive() && r != void.class ? 0 : null;
			}
		}));
	}

	/**
	 * Each wrapper gets an explicit unique id and the given children, in order.
	 */
	private static BasicElementWrapper wrapper(Object element, long id, BasicElementWrapper... children) {
		BasicElementWrapper wrapper = new BasicElementWrapper(element);
		wrapper.setUniqueID(id);
		for (BasicElementWrapper child : children) {
			wrapper.addChild(child);
		}
		return wrapper;
	}

	@Test
	void nestedGenerateBlocksLiftTheirChildrenToTheTopParent() {
		IRfNamedElement leaf = element(IRfNamedElement.class, null);
		// The tree is top (1) holding generate 2, which holds generate 3, which holds the leaf
		// (4); the top and the leaf have no kind.
		BasicElementWrapper tree = wrapper(element(IRfNamedElement.class, null), 1,
				wrapper(element(IRfBlockElement.class, IRfNamedElement.ElementKind.VLOG_GENERATE), 2,
						wrapper(element(IRfBlockElement.class, IRfNamedElement.ElementKind.VLOG_GENERATE), 3,
								wrapper(leaf, 4))));

		DVTNode root = DVTDesignHierarchyHook.processInstanceTreeBegin(tree, null);

		// Both generate levels are removed, which leaves a single child.
		assertEquals(1, root.fChildren.size());
		// That child is the leaf element itself.
		assertSame(leaf, root.fChildren.get(0).element);
		// The leaf's node points back to the root as its parent.
		assertSame(root, root.fChildren.get(0).fParent);
	}
}
