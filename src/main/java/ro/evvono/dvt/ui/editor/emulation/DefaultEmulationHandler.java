/*
 * Handler for the platform's default key scheme: available when the org.eclipse.ui bundle is
 * installed, activated by switching to that scheme, with no deactivation step.
 */
package ro.evvono.dvt.ui.editor.emulation;

class DefaultEmulationHandler extends EditorEmulationHandler {

  private static final String BUNDLE_ID = "org.eclipse.ui"; //$NON-NLS-1$

  private static final String SCHEME_ID = "org.eclipse.ui.defaultAcceleratorConfiguration"; //$NON-NLS-1$

  @Override
  public boolean isAvailable() {
    return bundleExists(BUNDLE_ID);
  }

  @Override
  public void activate() {
    activateScheme(SCHEME_ID);
  }

  @Override
  public void deactivate() {
  }
}
