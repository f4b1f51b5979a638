/*
 * Steps from a component diagram back to its parent, one breadcrumb level at a time, reusing the
 * current editor. The constructor resolves the first selected element to a CHUVMComponent.
 * isVisible offers the action for a VLOG component that is not inside the design and has no
 * parent, provided the configuration's breadcrumb has more than one segment. run drops the last
 * element of the editor's breadcrumb path, builds a new breadcrumb input from the rest, and opens
 * a component diagram for its leaf segment.
 */
package ro.evvono.dvt.diagrams.ch.editor.actions.menu;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.ch.ICHDiagram;
import ro.evvono.dvt.diagrams.ch.draw.obj.CHDContainer;
import ro.evvono.dvt.diagrams.ch.editor.CHEditorFactory;
import ro.evvono.dvt.diagrams.ch.model.CHUVMComponent;
import ro.evvono.dvt.diagrams.ch.utils.CHAdapters;
import ro.evvono.dvt.diagrams.ch.utils.CHConfig;
import ro.evvono.dvt.diagrams.editor.DDiagramEditor;
import ro.evvono.dvt.diagrams.editor.DMenuAction;
import ro.evvono.dvt.diagrams.editor.DiagramBreadcrumbUtils;
import ro.evvono.dvt.diagrams.editor.VHDiagramBreadcrumbUtils;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;
import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbInput;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbSegment;
import ro.evvono.dvt.ui.editor.breadcrumb.IDVTBreadcrumbHost;
import ro.evvono.dvt.ui.editor.vhbreadcrumb.VHBreadcrumbUtils;
import ro.evvono.dvt.ui.editor.vhbreadcrumb.VHBreadcrumbViewer;
import ro.evvono.dvt.ui.views.DVTTreeElementWrapper;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;

/**
 * A step out action implementation where the parent component diagram is
 * opened, one level at a time, using the breadcrumb.
 */
public class DCHStepOutAction extends DMenuAction {
	
	/** The selection. */
	private CHUVMComponent selection;
	
	/**
	 * Instantiates a new DCH step out action.
	 *
	 * @param diagram
	 *            the diagram
	 * @param selection
	 *            the selection set
	 */
	public DCHStepOutAction(DDiagram diagram, Set<DSelectable> selection) {
		super(diagram, DMenuActionMessages.stepOutTitle);
		// Only the first selected element is used; a non-container selection leaves selection
		// null, so getLanguageKind returns null and the action is hidden.
		DSelectable selectable = selection.iterator().next();
		this.selection = (selectable instanceof CHDContainer)
				? CHAdapters.getCHObjectFromCHDObject((CHDContainer) selectable, CHUVMComponent.class)
				: null;
	}
	
	@Override
	public boolean isVisible() {
		LanguageKind langKind = getLanguageKind();
		if (langKind != null && langKind.equals(LanguageKind.VLOG)) {
			
			ICHDiagram componentsDiagram = null;
			// Any missing link in the chain from the diagram to its breadcrumb segments hides the
			// action.
			if (diagram instanceof ICHDiagram)
				componentsDiagram = (ICHDiagram) diagram;
			else
				return false;
			
			CHConfig config = componentsDiagram.getConfig();
			if (config == null)
				return false;
			
			BreadcrumbInput breadcrumbInput = config.getBreadcrumbInput();
			if (breadcrumbInput == null)
				return false;
			
			List<BreadcrumbSegment> breadcrumbSegments = breadcrumbInput.getInputSegments();
			if (breadcrumbSegments == null)
				return false;
			
			// More than one segment is needed because run removes the last one, and the parent
			// path must keep at least one.
			if (selection != null && !selection.isInsideDesign()
					&& selection.getParent() == null && breadcrumbSegments.size() > 1) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public void run() {
		IDVTBreadcrumbHost activeEditor = getEditor();
		if (activeEditor == null)
			return;
		
		IDVTBreadcrumbHost editor = activeEditor;
		DDiagramEditor diagEditor = null;
		// Only a DDiagramEditor can be reused, so any other host ends the run.
		if (editor instanceof DDiagramEditor)
			diagEditor = (DDiagramEditor) editor;
		else
			return;
		
		DDiagram diagram = getDiagram();
		if (diagram == null)
			return;
		
		ICHDiagram componentsDiagram = null;
		if (diagram instanceof ICHDiagram)
			componentsDiagram = (ICHDiagram) diagram;
		else
			return;
		
		// run reads the breadcrumb attached to the editor, while isVisible checks the one stored
		// in the diagram's configuration.
		BreadcrumbInput breadcrumbInput = DiagramBreadcrumbUtils
				.getBreadcrumbInput(VHBreadcrumbViewer.class, diagEditor);
		if (breadcrumbInput == null)
			return;
		
		CHConfig config = componentsDiagram.getConfig();
		if (config == null)
			return;
		
		// The new breadcrumb input is set on the getCopy result, not on the current diagram's
		// configuration.
		config = config.getCopy();
		
		LanguageKind langKind = getLanguageKind();
		if (langKind == null)
			return;
		
		List<IRfBreadcrumbElement> inputPathElements = breadcrumbInput.getInputPathElements();
		// An empty path would make remove(size() - 1) throw IndexOutOfBoundsException.
		if (inputPathElements == null || inputPathElements.isEmpty())
			return;
		
		// Dropping the last element leaves the parent's path: [A, B, C] becomes [A, B].
		inputPathElements.remove(inputPathElements.size() - 1);
		
		List<BreadcrumbSegment> breadcrumbSegments = inputPathElements.stream()
				.map(namedElement -> new BreadcrumbSegment(namedElement)).collect(Collectors.toList());
		
		VHBreadcrumbUtils utils = VHDiagramBreadcrumbUtils.getUtils(langKind);
		
		
		BreadcrumbInput parentBreadcrumbInput = new BreadcrumbInput(diagEditor.getProject(),
				breadcrumbSegments, utils.getBreadcrumbSerializer());
		config.setBreadcrumbInput(parentBreadcrumbInput);
		
		IRfBreadcrumbElement leafSegment = parentBreadcrumbInput.getLeafSegment();
		
		// The new input's leaf segment is wrapped as the element the parent diagram is built for,
		// with the action's project attached.
		DVTTreeElementWrapper parentTreeElementWrapper = new DVTTreeElementWrapper(leafSegment);
		parentTreeElementWrapper.setProject(getProject());
		
		openReuseEditor(
				CHEditorFactory.newComponentDiagram(parentTreeElementWrapper, diagram.getProject(),
						componentsDiagram.getModel(),
						config, componentsDiagram.getDepth(),
						componentsDiagram.isExplicitVifConnections()),
				diagEditor);
	}
	
	private LanguageKind getLanguageKind() {
		// A null selection yields no language kind, which keeps isVisible false.
		if (selection == null)
			return null;
		
		IDVTElementWrapper wrapper = selection.getWrapper();
		if (wrapper == null) {
			return null;
		}
		return wrapper.getLanguageKind();
	}
}
