/*
 * Steps into the selected gates that support it, opening a flow or a schematic diagram for each.
 * The constructor keeps the non-null step-into wrappers of the selected views. For each wrapper,
 * run appends the gate's path to the current breadcrumb, copies the diagram config and opens an
 * editor.
 */
package ro.evvono.dvt.diagrams.design.editor.actions.menu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.design.DTopPathDiagram;
import ro.evvono.dvt.diagrams.design.editor.DDesignEditorFactory;
import ro.evvono.dvt.diagrams.editor.DMenuAction;
import ro.evvono.dvt.diagrams.editor.DiagramBreadcrumbUtils;
import ro.evvono.dvt.diagrams.klay.utils.KLayDrawUtils;
import ro.evvono.dvt.diagrams.netlist.model.INLViewSelectable2;
import ro.evvono.dvt.diagrams.netlist.model.NLELInstanceGate;
import ro.evvono.dvt.diagrams.netlist.utils.NLConfig;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;
import ro.evvono.dvt.elaboration.model.DiagramInstanceWrapper;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbInput;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbSegment;

public class DStepIntoMenuAction extends DMenuAction {

	private final Set<INLViewSelectable2.StepIntoWrapper> selectable;

	protected DStepIntoMenuAction(Set<DSelectable> selection,
			DDiagram dDiagram) {
		super(dDiagram, DMenuActionMessages.stepIntoTitle);

		// Collected into a set, so equal wrappers coming from several views are opened once.
		selectable = selection.stream()
				.map(KLayDrawUtils::getNLViewSelectable2)
				.filter(sel -> sel != null && sel.hasStepInto())
				.map(INLViewSelectable2::stepInto).filter(Objects::nonNull)
				.collect(Collectors.toSet());
	}

	@Override
	public boolean isVisible() {
		return !selectable.isEmpty();
	}

	@Override
	public void run() {
		BreadcrumbInput breadcrumbInput = getBreadcrumbInput();

		// The flag passed to openEditor is true only when more than one wrapper is opened.
		boolean openNewEditor = selectable.size() > 1;

		for (INLViewSelectable2.StepIntoWrapper siw : selectable) {

			List<BreadcrumbSegment> breadcrumbSegments = null;

			if (breadcrumbInput != null) {
				List<BreadcrumbSegment> inputSegments = breadcrumbInput
						.getInputSegments();
				List<BreadcrumbSegment> inputPathElements = inputSegments == null ? new ArrayList<>()
						: new ArrayList<>(inputSegments);
				List<BreadcrumbSegment> gatePathElements = siw.gate
						.getPathSegments();

				if (gatePathElements != null) {
					// Reversed, then stripped of segments already in the current breadcrumb and
					// appended to it. For example, gate segments [b, a, top] reverse to [top, a,
					// b]; removing the current [top, a] leaves [b], which gives [top, a, b].
					Collections.reverse(gatePathElements);

					if (!inputPathElements.isEmpty()) {
						gatePathElements.removeAll(inputPathElements);
					}

					inputPathElements.addAll(gatePathElements);
					breadcrumbSegments = inputPathElements;
				}
			}

			// Elaborated instance gates map to a wrapper whose description is used; other gates
			// map straight to a named element.
			IRfNamedElement instanceOrDesign = siw.gate instanceof NLELInstanceGate ?
					siw.gate.getMapping(DiagramInstanceWrapper.class)
							.getDescription() : siw.gate.getMapping(IRfNamedElement.class);
			IProject project = getProject();

			// Without a project this wrapper is skipped and the loop moves on to the next one.
			if (project == null) {
				continue;
			}

			NLConfig config = new NLConfig(((DTopPathDiagram) getDiagram())
					.getConfig());
			config.setBreadcrumbInput(new BreadcrumbInput(project,
					breadcrumbSegments, (DiagramBreadcrumbUtils.getInstance())
							.getBreadcrumbSerializer()));

			DDesignEditorFactory editorFactory = siw.isFlowInstance ? DDesignEditorFactory
					.getInstance().newFlowDiagram(instanceOrDesign, config,
							siw.getTopPath()) : DDesignEditorFactory
					.getInstance().newSchematicDiagram(1, instanceOrDesign,
							config, siw.getTopPath());

			openEditor(editorFactory, openNewEditor);
		}
	}

	public int getNofSelectables() {
		return selectable.size();
	}
}
