/*
 * Steps from a component diagram into a child component, reusing the current editor. The
 * constructor resolves the first selected element to a CHUVMComponent, and isVisible offers the
 * action for components that are not inside the design and have both children and a parent. run
 * extends the editor's breadcrumb path with the component's path segments, stores the result in a
 * copied configuration, and opens a sub-diagram of the component through CHEditorFactory.
 */
package ro.evvono.dvt.diagrams.ch.editor.actions.menu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.ch.CHDiagram;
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
import ro.evvono.dvt.ui.views.IDVTElementWrapper;

/**
 * A step into action implementation where sub-components will be browsed
 * using the breadcrumb.
 */
public class DCHStepIntoAction extends DMenuAction {
	
	/** The selection. */
	private CHUVMComponent selection;
	
	/**
	 * Instantiates a new DCH step into action.
	 *
	 * @param diagram
	 *            the diagram
	 * @param selection
	 *            the selection set
	 */
	public DCHStepIntoAction(DDiagram diagram, Set<DSelectable> selection) {
		super(diagram, DMenuActionMessages.stepIntoTitle);
		// Only the first selected element counts: an empty set makes next() throw
		// NoSuchElementException, and a non-container leaves selection null, which hides the
		// action.
		DSelectable selectable = selection.iterator().next();
		this.selection = (selectable instanceof CHDContainer)
				? CHAdapters.getCHObjectFromCHDObject((CHDContainer) selectable, CHUVMComponent.class)
				: null;
	}

	@Override
	public boolean isVisible() {
		if (selection != null && !selection.isInsideDesign()
				&& !selection.getChildren().isEmpty() && selection.getParent() != null) {
			return true;
		}
		return false;
	}

	@Override
	public void run() {
		IDVTBreadcrumbHost activeEditor = getEditor();
		if (activeEditor == null)
			return;
		
		DDiagram diagram = getDiagram();
		if (diagram == null)
			return;
		
		// The language kind comes from the selected component's wrapper; without a wrapper, run
		// stops here.
		LanguageKind langKind = getLanguageKind(diagram);
		if (langKind == null)
			return;
		
		VHBreadcrumbUtils utils = VHDiagramBreadcrumbUtils.getUtils(langKind);
		BreadcrumbInput breadcrumbInput = DiagramBreadcrumbUtils
				.getBreadcrumbInput(VHBreadcrumbViewer.class, activeEditor);
		
		List<BreadcrumbSegment> breadcrumbSegments = null;
		
		if (breadcrumbInput != null) {
			List<IRfBreadcrumbElement> inputPathElements = breadcrumbInput.getInputPathElements();
			// A missing path becomes an empty list so the component's segments can still be
			// appended.
			if (inputPathElements == null)
				inputPathElements = new ArrayList<>(2);
			
			List<IRfBreadcrumbElement> gatePathElements = utils
					.getPathSegmentsForDiagram(selection, diagram instanceof CHDiagram);
			
			if (gatePathElements != null) {
				Collections.reverse(gatePathElements);
				
				if (!inputPathElements.isEmpty()) {
					// Segments already on the breadcrumb are dropped before appending: an input
					// path [A, B] and a reversed component path [A, B, C] leave [C], giving [A, B,
					// C].
					gatePathElements.removeAll(inputPathElements);
				}
				
				inputPathElements.addAll(gatePathElements);
				breadcrumbSegments = inputPathElements.stream()
						.map(namedElement -> new BreadcrumbSegment(namedElement)).collect(Collectors.toList());
			}
		}
		
		CHConfig config = null;
		
		// Without breadcrumb segments, config stays null and the sub-diagram is opened with no
		// configuration.
		if (breadcrumbSegments != null && langKind != null) {
			config = ((ICHDiagram) diagram).getConfig().getCopy();
			config.setBreadcrumbInput(new BreadcrumbInput(activeEditor.getProject(), breadcrumbSegments,
					utils.getBreadcrumbSerializer()));
		}
		
		// The sub-diagram inherits the current diagram's depth and its explicit vif connections
		// setting.
		openReuseEditor(
				CHEditorFactory.newComponentSubDiagram((ICHDiagram) diagram, selection, config,
						((ICHDiagram) diagram).getDepth(), ((ICHDiagram) diagram).isExplicitVifConnections()),
				(DDiagramEditor) getEditor());
	}
	
	private LanguageKind getLanguageKind(DDiagram diagram) {
		// The diagram parameter is not consulted; only the selection's wrapper decides the result.
		IDVTElementWrapper wrapper = selection.getWrapper();
		if (wrapper == null) {
			return null;
		}
		return wrapper.getLanguageKind();
	}
}
