/*
 * Implements the "openPerspective" CLI command. It reads a perspective label from the second
 * command element and finds the registered workbench perspectives whose label equals it exactly.
 * It then switches to the first match. When nothing matches, it fails with a message listing every
 * registered label.
 */
package ro.evvono.dvt.cli;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveRegistry;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.startup.DVTPerspectiveSwitcher;
import ro.evvono.dvt.startup.cli.DVTCliException;
import ro.evvono.dvt.startup.cli.DVTCliHandlerV1;
import ro.evvono.dvt.startup.cli.ICliHandlerDelegate;

public class SwitchPerspectiveHandler implements ICliHandlerDelegate {

	public String getCommandName() {
		return "openPerspective"; //$NON-NLS-1$
	}

	@Override
	public void handle(final IProgressMonitor monitor, DVTCliHandlerV1.ResultBuilder result, String cwd, List<String> command)
			throws DVTCliException, CoreException {
		// Index 0 is never read as a label, so the label must be the second element; a one-element
		// list has none.
		if (command.size() < 2) {
			throw new DVTCliException("No perspective name specified.");
		}
		String perspectiveName = command.get(1);

		// get the perspective descriptors matching the name specified
		IPerspectiveRegistry registry = PlatformUI.getWorkbench().getPerspectiveRegistry();
		List<IPerspectiveDescriptor> allPerspectiveDescriptors = Arrays.asList(registry.getPerspectives());

		// Matching is by exact, case-sensitive label, not by id. Perspectives sharing a label all
		// become candidates, but only the first in registry order is used.
		List<IPerspectiveDescriptor> candidates = allPerspectiveDescriptors.stream()
				.filter(pd -> perspectiveName.equals(pd.getLabel()))
				.collect(Collectors.toList());
		if (candidates.isEmpty()) {
			// no perspective found we end up here
			throw new DVTCliException("Perspective '" +
					perspectiveName +
					"' does not exist, available are:\n" +
					allPerspectiveDescriptors.stream().map(pd -> pd.getLabel()).collect(Collectors.joining(", ")));
		}

		// switch the perspective
		DVTPerspectiveSwitcher.switchPerspective(candidates.get(0).getId());
	}

	@Override
	public boolean isAvailable() {
		return DVTPlugin.getDefault().collect().ccc();
	}

}
