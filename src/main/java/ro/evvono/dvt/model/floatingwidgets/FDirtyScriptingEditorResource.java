package ro.evvono.dvt.model.floatingwidgets;

/**
 * Class used to describe floating widget elements belonging to a scripting
 * editor
 *
 */
public class FDirtyScriptingEditorResource extends FNotificationDirtyResource {

  /**
   * Adds no state of its own, so equality and hashing are whatever the parent type defines.
   */
  public FDirtyScriptingEditorResource(FNotificationDirtyReason dirtyReason) {
    super(dirtyReason);
  }

}
