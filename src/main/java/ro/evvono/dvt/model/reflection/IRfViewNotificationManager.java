/*
 * Receives view notices carrying resource and delta counts, a compiler-initialisation flag and the
 * current project.
 */
package ro.evvono.dvt.model.reflection;

import org.eclipse.core.resources.IProject;

/**
 * The Interface IRfViewNotificationManager
 *
 */
public interface IRfViewNotificationManager {

  public void notifyView(int resourceCount, int resourceDeltaCount, boolean initCompiler, IProject currentProjectTmp);

}
