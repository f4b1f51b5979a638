/*
 * Finds the elaborated paths of a set of design elements below a prefix path in the project's
 * elaboration memory. The result maps each element found, as a binding or an instance description,
 * to its path. The prefix's own binding and description map to the prefix itself. Subtree entries
 * are visited in the map's iteration order. Each element found is removed from the caller's set,
 * so the first match wins, and the walk stops once the set is empty or an encrypted instance is
 * met. Null comes back for a null or empty set, no memory, or a prefix with no instance.
 */
package ro.evvono.dvt.ui.editor.pathmanager;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;

public class DesignPathManagerUtils {
	public static Map<IRfNamedElement, ElementPath> getAllPathsWithPrefix(final Set<IRfNamedElement> bindings,
			ElementPath prefix, IProject project) {
		if(bindings == null || bindings.isEmpty())
			return null;
		IELMemory mem = RfMixedLangManager.getInstance().getELMemory(project);
		if(mem == null)
			return null;
		Map<ElementPath, ELInstance> subTree = mem.subtreeOf(prefix, false);
		final Map<IRfNamedElement, ElementPath> paths = new HashMap<>();

		// Map the prefix's own binding and description to the prefix
		ELInstance elInstance = mem.instanceFor(prefix);
		if (elInstance == null)
			return null;
		IRfNamedElement binding = elInstance.getBinding(false);
		if (binding != null)
			paths.put(binding, prefix);
		IRfInstanceElement instance = elInstance.getDescription();
		if(instance != null)
			paths.put(instance, prefix);

		IELMemory.IELMemoryVisitor memoryVisitor = new IELMemory.IELMemoryVisitor() {

			@Override
			public boolean visitBindings(ElementPath path, ELInstance instance) {
				// Returning false ends the whole loop below; an encrypted instance does not just
				// skip one entry.
				if(bindings.isEmpty() || instance.isEncrypted())
					return false;
				IRfNamedElement archBinding = instance.getBinding(false);
				if (bindings.contains(archBinding)) {
					paths.put(archBinding, path);
					// Removing the match from the caller's set keeps later subtree entries from
					// overwriting it.
					bindings.remove(archBinding);
				}
				IRfInstanceElement description = instance.getDescription();
				if(bindings.contains(description)) {
					paths.put(description, path);
					bindings.remove(description);
				}
				return true;
			}
		};
		for (Map.Entry<ElementPath, ELInstance> child : subTree.entrySet()) {
			if(!memoryVisitor.visitBindings(child.getKey(), child.getValue()))
				break;
		}
		return paths;
	}
}
