/*
 * Base for menu actions that start from a port label selected in a component hierarchy diagram.
 * The constructor records the UVM port behind the first selected label and the shape of its drawn
 * port. run() checks the editor, diagram, language, breadcrumb input and config, stopping silently
 * at the first missing piece. It then narrows the config's breadcrumb input to its first segment
 * and wraps that segment. It hands off to actionSpecificRun with two empty port lists for the
 * subclass to fill and a depth of at least 10.
 */
package ro.evvono.dvt.diagrams.ch.editor.actions.menu;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.ch.CHActionDiagram;
import ro.evvono.dvt.diagrams.ch.CHDiagram;
import ro.evvono.dvt.diagrams.ch.CHDiagram2;
import ro.evvono.dvt.diagrams.ch.ICHDiagram;
import ro.evvono.dvt.diagrams.ch.draw.obj.CHDLabel;
import ro.evvono.dvt.diagrams.ch.draw.obj.CHDPort;
import ro.evvono.dvt.diagrams.ch.model.CHContainer;
import ro.evvono.dvt.diagrams.ch.model.CHPort;
import ro.evvono.dvt.diagrams.ch.model.CHUVMPort;
import ro.evvono.dvt.diagrams.ch.utils.CHAdapters;
import ro.evvono.dvt.diagrams.ch.utils.CHConfig;
import ro.evvono.dvt.diagrams.editor.DMenuAction;
import ro.evvono.dvt.diagrams.editor.DiagramBreadcrumbUtils;
import ro.evvono.dvt.diagrams.editor.VHDiagramBreadcrumbUtils;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbInput;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbSegment;
import ro.evvono.dvt.ui.editor.breadcrumb.IDVTBreadcrumbHost;
import ro.evvono.dvt.ui.editor.vhbreadcrumb.VHBreadcrumbUtils;
import ro.evvono.dvt.ui.editor.vhbreadcrumb.VHBreadcrumbViewer;
import ro.evvono.dvt.ui.views.DVTTreeElementWrapper;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;

public abstract class AbstractDCHShowAction extends DMenuAction {

	/**
	 * Lower bound for the depth passed on: a diagram of depth 3 gets 10, one of depth 15 keeps 15.
	 */
	private static final int SHOW_ACTION_DEFAULT_DEPTH = 10;
	private CHUVMPort portSelection;
	private CHDPort.Type chdPortType;

	protected AbstractDCHShowAction(DDiagram diagram, Set<DSelectable> selection, String actionName) {
		super(diagram, actionName);
		
		// Only the first selected element is looked at, and the selection must not be empty, since
		// next() on an empty set throws.
		DSelectable selectable = selection.iterator().next();
		// Any other kind of selectable leaves both fields null, so run() returns at once.
		if(selectable instanceof CHDLabel.CHDSelectableLabel) {
			portSelection = CHAdapters.getCHPortFromCHDSelectableLabel((CHDLabel.CHDSelectableLabel) selectable, CHUVMPort.class);
			chdPortType = ((CHDLabel.CHDSelectableLabel) selectable).getPort().getProperty(CHDPort.TYPE);
		}
	}

	@Override
	public void run() {
		if (portSelection == null) {
			return;
		}
		
		IDVTBreadcrumbHost activeEditor = getEditor();
		if (activeEditor == null) {
			return;
		}
		
		DDiagram diagram = getDiagram();
		if (diagram == null) {
			return;
		}
		
		LanguageKind langKind = getLanguageKind(diagram);
		if (langKind == null) {
			return;
		}
		
		VHBreadcrumbUtils utils = VHDiagramBreadcrumbUtils.getUtils(langKind);
		BreadcrumbInput breadcrumbInput = DiagramBreadcrumbUtils.getBreadcrumbInput(VHBreadcrumbViewer.class, activeEditor);
		if (breadcrumbInput == null) {
			return;
		}
		
		if (breadcrumbInput.getInputSegments() == null || breadcrumbInput.getInputSegments().isEmpty()) {
			return;
		}
		
		// Only the first segment of the editor's breadcrumb is kept for the new input.
		List<BreadcrumbSegment> breadcrumbSegments = new ArrayList<BreadcrumbSegment>(1);
		breadcrumbSegments.add(breadcrumbInput.getInputSegments().get(0));
		
		// The diagram is cast to ICHDiagram, so this action applies only to component hierarchy
		// diagrams.
		CHConfig config = ((ICHDiagram)diagram).getConfig();
		if (config == null) {
			return;
		}
		
		// This replaces the breadcrumb input on the current diagram's own config, before any
		// subclass copies it.
		config.setBreadcrumbInput(new BreadcrumbInput(activeEditor.getProject(), breadcrumbSegments, utils.getBreadcrumbSerializer()));
		IDVTElementWrapper wrapper = new DVTTreeElementWrapper(config.getBreadcrumbInput().getSegment(0));
		
		// The action's project is used only when the wrapped segment has none.
		if (wrapper.getProject() == null) {
			if (this.getProject() != null) {
				wrapper.setProject(this.getProject());
			}
		}
		
		ArrayList<CHPort> visibleSources = new ArrayList<CHPort>();
		ArrayList<CHPort> visibleDestinations = new ArrayList<CHPort>();
		// Only CHDiagram2 and CHActionDiagram have a depth; any other diagram gets 0 and the check
		// below ends the run.
		int diagramDepth = diagram instanceof CHDiagram2 ? ((CHDiagram2) diagram).getDepth()
				: diagram instanceof CHActionDiagram ? ((CHActionDiagram) diagram).getDepth() : 0;
		if (diagramDepth < 1) {
			return;
		}
		
		actionSpecificRun(wrapper, config, visibleSources, visibleDestinations, 
				diagramDepth > SHOW_ACTION_DEFAULT_DEPTH ? diagramDepth : SHOW_ACTION_DEFAULT_DEPTH);
	}

	/**
	 * Specific run for an action.
	 * <p>
	 * Must override to add proper implementation.
	 * </p>
	 * @param wrapper
	 * @param config
	 * @param visibleSources
	 * @param visibleDestinations
	 * @param depth
	 */
	public abstract void actionSpecificRun(IDVTElementWrapper wrapper, CHConfig config,
			ArrayList<CHPort> visibleSources, ArrayList<CHPort> visibleDestinations, final int depth);
	
	/**
	 * CHDiagram is always treated as VLOG; other diagrams take the language from the selected
	 * port's parent wrapper. The else branch needs portSelection non-null and returns null if the
	 * parent or its wrapper is missing.
	 */
	public LanguageKind getLanguageKind(DDiagram diagram) {
		if(diagram instanceof CHDiagram) {
			return LanguageKind.VLOG;
		}
		else {
			CHContainer parent = portSelection.getParent();
			if(parent == null) {
				return null;
			}
			IDVTElementWrapper wrapper = parent.getWrapper();
			if(wrapper == null) {
				return null;
			}
			return wrapper.getLanguageKind();
		}
	}

	public CHUVMPort getPortSelection() {
		return portSelection;
	}

	public void setPortSelection(CHUVMPort portSelection) {
		this.portSelection = portSelection;
	}

	public CHDPort.Type getChdPortType() {
		return chdPortType;
	}

	public void setChdPortType(CHDPort.Type chdPortType) {
		this.chdPortType = chdPortType;
	}
	
}
