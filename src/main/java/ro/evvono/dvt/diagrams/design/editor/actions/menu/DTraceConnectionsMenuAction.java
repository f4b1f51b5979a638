/*
 * Offers a drive, load or drive-and-load connection trace for one selected view object. The
 * constructor keeps the selected elements only when every one can be unwrapped and the loop never
 * holds more than two. It then drops those that cannot trace connections. isVisible requires
 * exactly one element to remain, and run passes the operation to it.
 */
package ro.evvono.dvt.diagrams.design.editor.actions.menu;

import java.util.Collections;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.keys.IBindingService;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.editor.DMenuAction;
import ro.evvono.dvt.diagrams.klay.utils.KLayDrawUtils;
import ro.evvono.dvt.diagrams.netlist.model.INLViewSelectable3;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.trace.connections.utils.TCOperation;
import ro.evvono.dvt.ui.trace.connections.utils.TCViewUtils;
import ro.evvono.dvt.ui.views.trace.connections.actions.ITCPropertyConstants;

public class DTraceConnectionsMenuAction extends DMenuAction {

	private final Set<INLViewSelectable3> selectable;

	private final TCOperation operation;

	protected DTraceConnectionsMenuAction(Set<DSelectable> selection,
			DDiagram dDiagram, TCOperation operation) {
		super(dDiagram, getNameWithKeyBinding(operation),
				DVTImages.imageCache.getImage(TCViewUtils
						.getImageForTraceOperation(operation)));

		this.operation = operation;

		Set<INLViewSelectable3> uniqueElements = new HashSet<>();

		boolean isGoodCandidate = true;
		for (DSelectable sel : selection) {
			INLViewSelectable3 nlViewSelectable3 = KLayDrawUtils
					.getNLViewSelectable3(sel);

			// The size is checked before each add, so a third element is the first to fail. Two
			// distinct elements A and B both pass the loop, while A, A collapses to one, and any
			// object that cannot be unwrapped fails the whole selection.
			if (nlViewSelectable3 == null || uniqueElements.size() > 1) {
				isGoodCandidate = false;
				break;
			}

			uniqueElements.add(nlViewSelectable3);
		}

		// The traceability filter runs after the loop, so a pair with only one traceable element
		// still leaves exactly one.
		this.selectable = isGoodCandidate ? uniqueElements.stream()
				.filter(sel -> sel != null && sel.canTraceConnection())
				.collect(Collectors.toSet()) : Collections.emptySet();
	}

	@Override
	public boolean isVisible() {
		if (selectable.size() == 1) {
			return true;
		} else {
			return false;
		}
	}

	public TCOperation getOperation() {
		return operation;
	}

	public static String getNameWithKeyBinding(TCOperation operation) {
		StringBuilder label = new StringBuilder();

		// Any operation other than DRIVE or LOAD gets the drive-and-load title.
		label.append(operation == TCOperation.DRIVE ? DMenuActionMessages.traceDriveTitle
				: operation == TCOperation.LOAD ? DMenuActionMessages.traceLoadTitle
						: DMenuActionMessages.traceDriveAndLoadTitle);

		String commandID = ITCPropertyConstants.getCommandID(operation);

		String keyBinding = null;

		IBindingService bindingService = PlatformUI
				.getWorkbench().getAdapter(IBindingService.class);

		// Without a binding service or an active binding the label has no shortcut part; otherwise
		// the shortcut follows a tab.
		if (bindingService != null) {
			keyBinding = bindingService.getBestActiveBindingFormattedFor(commandID);
		}

		if (keyBinding != null) {
			label.append("\t").append(keyBinding);
		}

		return label.toString();
	}

	@Override
	public void run() {
		if (selectable.isEmpty()) {
			return;
		}

		Optional<INLViewSelectable3> findFirst = selectable.stream()
				.findFirst();

		if (!findFirst.isPresent()) {
			return;
		}

		INLViewSelectable3 selected = findFirst.get();

		selected.traceConnection(getOperation());
	}
}
