/*
 * Supplies the toolbar actions an editor shows; EMPTY contributes none, returning an immutable
 * empty set.
 */
package ro.evvono.dvt.diagrams.editor;

import java.util.Collections;
import java.util.Set;

import org.eclipse.jface.action.IAction;

@FunctionalInterface
public interface DToolbarContributor {

	public Set<IAction> getToolbarActions(DDiagramEditor diagramEditor);

	public static DToolbarContributor EMPTY = d -> Collections.emptySet();
}
