package ro.evvono.dvt;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * The real Eclipse workbench that scripts/start-eclipse.sh starts (laid out by scripts/eclipse-layout.py
 * from the pinned platform release and the packaged ro.evvono.dvt bundle), started once in this JVM on a
 * fresh workspace. The tests reach the bundles' classes by reflection, through their own class loaders.
 */
final class RunningWorkbench {

	/**
	 * One workbench per JVM; get() is synchronized.
	 */
	private static RunningWorkbench instance;

	private final Thread application;
	private final BundleContext context;
	private final Object workbench;

	private RunningWorkbench() throws Exception {
		// The layout must be complete before Eclipse starts; its output is shown, and a nonzero
		// exit stops here.
		Process layout = new ProcessBuilder("python3", "scripts/eclipse-layout.py").inheritIO().start();
		if (layout.waitFor() != 0) {
			throw new IllegalStateException("scripts/eclipse-layout.py failed");
		}
		Path eclipse = Path.of("target", "eclipse").toAbsolutePath();
		// A fresh workspace, since the tests create projects with fixed names, which an existing
		// workspace could already hold.
		Path workspace = Files.createTempDirectory("dvt-workspace");
		EclipseStarter.setInitialProperties(Map.of("osgi.install.area", eclipse.toUri().toString(),
				"osgi.configuration.area", eclipse.resolve("configuration").toUri().toString()));
		AtomicReference<Throwable> failure = new AtomicReference<>();
		// EclipseStarter.run returns only when the application ends, so it gets its own thread.
		application = new Thread(() -> {
			try {
				EclipseStarter.run(new String[] { "-data", workspace.toString(), "-application",
						"org.eclipse.ui.ide.workbench", "-nosplash", "-consoleLog" }, null);
			} catch (Throwable t) {
				failure.set(t);
			}
		}, "workbench");
		application.start();
		long deadline = System.currentTimeMillis() + 180_000;
		Object found = null;
		while (found == null) {
			// Fails early if the application thread died rather than waiting out the 180 s.
			if (failure.get() != null || !application.isAlive() || System.currentTimeMillis() > deadline) {
				throw new IllegalStateException("the workbench did not come up", failure.get());
			}
			Thread.sleep(500);
			found = openWorkbench();
		}
		context = EclipseStarter.getSystemBundleContext();
		workbench = found;
	}

	static synchronized RunningWorkbench get() throws Exception {
		if (instance == null) {
			instance = new RunningWorkbench();
			// The workbench is closed when the JVM exits.
			Runtime.getRuntime().addShutdownHook(new Thread(instance::close));
		}
		return instance;
	}

	/** The workbench once it runs and has a window open, else null. */
	private static Object openWorkbench() throws Exception {
		BundleContext ctx = EclipseStarter.getSystemBundleContext();
		// The system context is null until the framework runs.
		Bundle ui = ctx == null ? null : find(ctx, "org.eclipse.ui.workbench");
		if (ui == null || ui.getState() != Bundle.ACTIVE) {
			return null;
		}
		Class<?> platformUI = ui.loadClass("org.eclipse.ui.PlatformUI");
		if (!(Boolean) platformUI.getMethod("isWorkbenchRunning").invoke(null)) {
			return null;
		}
		Object workbench = platformUI.getMethod("getWorkbench").invoke(null);
		Class<?> iWorkbench = ui.loadClass("org.eclipse.ui.IWorkbench");
		int windows = (Integer) iWorkbench.getMethod("getWorkbenchWindowCount").invoke(workbench);
		// The tests need a workbench window.
		return windows > 0 ? workbench : null;
	}

	private static Bundle find(BundleContext ctx, String symbolicName) {
		for (Bundle b : ctx.getBundles()) {
			if (symbolicName.equals(b.getSymbolicName())) {
				return b;
			}
		}
		return null;
	}

	Bundle bundle(String symbolicName) {
		return find(context, symbolicName);
	}

	Object workbench() {
		return workbench;
	}

	/** Calls a public method of a platform type (looked up in the bundle that holds it) on a target. */
	Object call(Object target, String bundle, String type, String method, Object... args) throws Exception {
		// The first public method, inherited included, whose name and arguments fit is called;
		// getMethods() has no fixed order, so overloads of equal arity can be ambiguous.
		Class<?> owner = bundle(bundle).loadClass(type);
		for (java.lang.reflect.Method m : owner.getMethods()) {
			if (m.getName().equals(method) && accepts(m.getParameterTypes(), args)) {
				return m.invoke(target, args);
			}
		}
		throw new NoSuchMethodException(type + "." + method);
	}

	private static boolean accepts(Class<?>[] types, Object[] args) {
		if (types.length != args.length) {
			return false;
		}
		for (int i = 0; i < types.length; i++) {
			// Primitive parameters are wrapped (int to Integer) to match boxed arguments; a null
			// argument fits any parameter.
			Class<?> t = types[i].isPrimitive() ? java.lang.invoke.MethodType.methodType(types[i]).wrap().returnType() : types[i];
			if (args[i] != null && !t.isInstance(args[i])) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Runs a probe inside the running bundle: the probe class (a static nested class of a test, with a public
	 * no-argument constructor) is defined by a class loader whose parent is the ro.evvono.dvt bundle's, so it
	 * reaches the plug-in's classes and the platform as the plug-in itself does. It runs in the UI thread
	 * when asked; what it returns must be a JDK type.
	 */
	<T> T inBundle(Class<? extends Callable<T>> probe, boolean uiThread) throws Exception {
		ClassLoader bundleLoader = bundle("ro.evvono.dvt").adapt(org.osgi.framework.wiring.BundleWiring.class).getClassLoader();
		ClassLoader testLoader = RunningWorkbench.class.getClassLoader();
		String prefix = probe.getName();
		ClassLoader loader = new ClassLoader(bundleLoader) {
			@Override
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				// Only the probe and classes whose names start with its name are defined here;
				// everything else comes from the bundle, so the probe sees the plug-in's classes.
				if (!name.startsWith(prefix)) {
					return super.loadClass(name, resolve);
				}
				// The per-name lock and findLoadedClass keep a class from being defined twice,
				// which would throw LinkageError.
				synchronized (getClassLoadingLock(name)) {
					Class<?> c = findLoadedClass(name);
					if (c == null) {
						// The probe's bytes come from the test class path but are defined in this
						// loader, so its references resolve through the bundle.
						try (java.io.InputStream in = testLoader.getResourceAsStream(name.replace('.', '/') + ".class")) {
							if (in == null) {
								throw new ClassNotFoundException(name);
							}
							byte[] bytes = in.readAllBytes();
							c = defineClass(name, bytes, 0, bytes.length);
						} catch (java.io.IOException e) {
							throw new ClassNotFoundException(name, e);
						}
					}
					return c;
				}
			}
		};
		@SuppressWarnings("unchecked")
		Callable<T> task = (Callable<T>) loader.loadClass(prefix).getConstructor().newInstance();
		// The result crosses class loaders, so only a type both sides share works; JDK types do.
		return uiThread ? syncExec(task) : task.call();
	}

	/** Runs the task in the workbench's UI thread and hands back its result. */
	<T> T syncExec(Callable<T> task) throws Exception {
		Bundle swt = bundle("org.eclipse.swt");
		Object display = swt.loadClass("org.eclipse.swt.widgets.Display").getMethod("getDefault").invoke(null);
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Exception> failure = new AtomicReference<>();
		// syncExec blocks until the task has run; a checked exception is carried back and rethrown
		// in the calling thread.
		display.getClass().getMethod("syncExec", Runnable.class).invoke(display, (Runnable) () -> {
			try {
				result.set(task.call());
			} catch (Exception e) {
				failure.set(e);
			}
		});
		if (failure.get() != null) {
			throw failure.get();
		}
		return result.get();
	}

	private void close() {
		try {
			Class<?> iWorkbench = bundle("org.eclipse.ui.workbench").loadClass("org.eclipse.ui.IWorkbench");
			// Closed in the UI thread; the application thread then gets at most 60 s to end.
			syncExec(() -> iWorkbench.getMethod("close").invoke(workbench));
			application.join(60_000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
