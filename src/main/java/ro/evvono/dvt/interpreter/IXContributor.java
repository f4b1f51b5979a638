/*
 * Contract for a language contributor to the interpreter views. It identifies itself, says which
 * projects it accepts, takes error and success notices, cleans and serialises its model, and
 * parses XML nodes. Its default methods return false or null or do nothing, so an implementation
 * only overrides the selection, input, filter and tree-path parts it supports.
 */
package ro.evvono.dvt.interpreter;

import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.w3c.dom.Element;

import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.views.IDVTViewContributor;
import ro.evvono.dvt.ui.views.interpreter.IInterpreterViews;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;

public interface IXContributor extends IDVTViewContributor {
    String getID();

    void notifyXViewError();

    void notifyXViewSuccess();

    void deepClean();

    boolean accepts(IProject project);

    /**
     * The contributor's licence check for the project, implemented by the language plug-in; the
     * views show nothing when it answers false.
     */
    boolean c(IProject project);

    void serializeModel(Map<String, String> hidManager, String key);
    
    default boolean canHandle(SelectionChangedEvent event) {
        return false;
    }

    default Object getInput(Object input) {
        return null;
    }

    void parseNode(Element node, IProject project, String id);

    default void setHasGuiFilters(boolean has) {
    }

    /**
     * The default returns null, like the other createTreePath overload and computeGoToInfo, so a
     * contributor that does not override these gives no tree-path or go-to mapping.
     */
    public default TreePath createTreePath(GoToInfo goToInfo, IRfNamedElement namedElement_) {
        return null;
    }
    
    public default TreePath createTreePath(GoToInfo goToInfo, IInterpreterViews template, IRfNamedElement namedElement_) {
        return null;
    }
    
    public default GoToInfo computeGoToInfo(TreePath treePath) {
        return null;
    }
}
