/*
 * Menu action for showing all connections around the selection; it only supplies a title with a
 * shortcut hint.
 */
package ro.evvono.dvt.diagrams.design.editor.actions.menu;

import java.util.Set;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;

/**
 * Menu action showing all connections around the selection, also reachable by Ctrl+Left-Click.
 */
public class DShowConnectionsAroundMenuAction extends DShowConnectionsAroundMenuActionCommon {

  public DShowConnectionsAroundMenuAction(final Set<DSelectable> selection, final DDiagram dDiagram) {
    super(selection, dDiagram, getNameWithShortcut());
  }

  /**
   * Static so it can build the title inside the super constructor call.
   */
  private static String getNameWithShortcut() {
    return DMenuActionMessages.showConnectionsTitle
        + "\tc+Left-Click";
  }

}
