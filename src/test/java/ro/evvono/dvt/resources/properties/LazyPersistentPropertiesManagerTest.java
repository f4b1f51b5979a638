/*
 * Checks that a session property added to a resource in LazyPersistentPropertiesManager is found
 * under the new resource after the project's old-to-new path mapping is applied. Projects and
 * files are proxies that answer only the calls listed and throw on any other, so the test fails if
 * the manager needs more.
 */
package ro.evvono.dvt.resources.properties;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.lang.reflect.Proxy;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.junit.jupiter.api.Test;

import ro.evvono.dvt.resources.properties.LazyPersistentPropertiesManager.IPropertyValue;
import ro.evvono.dvt.resources.properties.LazyPersistentPropertiesManager.PropertyKind;

/**
 * Resource properties kept in memory by LazyPersistentPropertiesManager, with a project that has
 * no stored properties.
 */
class LazyPersistentPropertiesManagerTest {

	private static IProject project(String name) {
		return (IProject) Proxy.newProxyInstance(IProject.class.getClassLoader(), new Class<?>[] { IProject.class },
				(proxy, method, args) -> switch (method.getName()) {
				// Identity hashCode and equals keep each project proxy a distinct key.
				case "hashCode" -> System.identityHashCode(proxy);
				case "equals" -> proxy == args[0];
				case "toString", "getName" -> name;
				case "getProjectRelativePath" -> Path.EMPTY;
				case "isAccessible" -> true;
				default -> throw new UnsupportedOperationException(method.getName());
				});
	}

	private static IResource file(IProject project, String projectRelativePath) {
		IPath path = new Path(projectRelativePath);
		return (IResource) Proxy.newProxyInstance(IResource.class.getClassLoader(), new Class<?>[] { IResource.class },
				(proxy, method, args) -> switch (method.getName()) {
				// Files hash by path but are equal only to themselves, so a second proxy for a.sv
				// would not find the first one's entries.
				case "hashCode" -> path.hashCode();
				case "equals" -> proxy == args[0];
				case "toString" -> projectRelativePath;
				case "getProject" -> project;
				case "getProjectRelativePath" -> path;
				default -> throw new UnsupportedOperationException(method.getName());
				});
	}

	@Test
	void renamedResourceKeepsItsProperties() {
		// INSTANCE is shared by every test, and the new project proxy keeps this test's entries
		// apart from theirs.
		LazyPersistentPropertiesManager manager = LazyPersistentPropertiesManager.INSTANCE;
		IProject project = project("renamedResourceKeepsItsProperties");
		IResource oldFile = file(project, "a.sv");
		IResource newFile = file(project, "b.sv");
		manager.addSessionProperty(oldFile, "kind", "value");

		manager.updateProjectResourcePathMapping(project, Map.of(oldFile, newFile));

		IPropertyValue value = manager.getProperty(newFile, new PropertyKind("kind"));
		assertNotNull(value);
		assertEquals("value", value.value());
	}
}
