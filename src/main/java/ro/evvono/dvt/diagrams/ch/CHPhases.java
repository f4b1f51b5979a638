/*
 * Turns component-hierarchy diagram requests into laid-out KNode graphs, and graphs into drawable
 * scenes. Each builder first makes a CHRoot, either for a single component, from the model, from a
 * menu action or from an XML file. It then applies the config's filters and imports the root
 * through CHDiagramImporter; createCHDScene converts the resulting KNode afterwards. Exceptions
 * are logged rather than passed on, and a null or DUMMY_ROOT root or a null KNode ends in a
 * DMessageException, so callers never get an empty diagram. The shared CHConfig keeps the built
 * root and a breadcrumb input, and later expand or collapse actions reuse that root.
 */
package ro.evvono.dvt.diagrams.ch;

import de.cau.cs.kieler.core.kgraph.KNode;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.diagrams.DPhases;
import ro.evvono.dvt.diagrams.DProgressMonitor;
import ro.evvono.dvt.diagrams.ch.draw.CHDrawConverter;
import ro.evvono.dvt.diagrams.ch.draw.obj.CHDScene;
import ro.evvono.dvt.diagrams.ch.editor.actions.menu.DCHActionFlags;
import ro.evvono.dvt.diagrams.ch.klay.CHDiagramImporter;
import ro.evvono.dvt.diagrams.ch.model.CHRoot;
import ro.evvono.dvt.diagrams.ch.model.CHUVMComponent;
import ro.evvono.dvt.diagrams.ch.model.CHUtils;
import ro.evvono.dvt.diagrams.ch.model.CHXMLParser;
import ro.evvono.dvt.diagrams.ch.utils.CHConfig;
import ro.evvono.dvt.diagrams.exceptions.DCanceledException;
import ro.evvono.dvt.diagrams.exceptions.DMessageException;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbInput;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbSegment;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbSerializerRepo;
import ro.evvono.dvt.ui.editor.breadcrumb.DummyBreadcrumbSerializer;

public class CHPhases extends DPhases {
	/**
	 * Converts a laid out KNode into a scene
	 * @param input the KNode to convert
	 * @param monitor the progress monitor
	 * @return a CHDScene
	 * @throws DCanceledException 
	 */
	public static CHDScene createCHDScene(final KNode input, final DProgressMonitor monitor) throws DCanceledException {
		checkInput(input);
		monitor.subTask("Converting to scene");
		return CHDrawConverter.INSTANCE.convert(input, monitor);
	}
	
	/**
	 * Builds the tree for just the input's selected component. If filtering throws after the root
	 * is built, the unfiltered root is still returned. Null becomes the DUMMY_ROOT sentinel.
	 */
	private static CHRoot makeSubDiagram(final ICHDiagram input, final DProgressMonitor monitor) throws DCanceledException {
		checkInput(input);
		CHRoot root = null;
		try {
			root = CHUtils.makeSubRoot(input, monitor);
			CHUtils.applyFilters(root, input.getConfig(), monitor);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return root != null ? root : CHRoot.DUMMY_ROOT;
	}
	
	/**
	 * Build a component diagram for the given input as a KNode
	 * @param input the input
	 * @param monitor the progress monitor
	 * @return the generated KNode
	 * @throws DCanceledException 
	 */
	public static KNode makeComponentDiagram(final CHDiagram2 input, final DProgressMonitor monitor) throws DCanceledException {
		checkInput(input);
		input.getModel().checkInput(input.getWrapper());
		monitor.subTask("Creating root");
		CHRoot root = null;
		// A set component narrows the diagram to that subtree; otherwise the model builds the
		// whole hierarchy.
		if (input.getComponent() != null) {
			root = makeSubDiagram(input, monitor);
		} else {
			try {
				root = input.getModel().makeComponentDiagramFor(input, monitor);
				CHUtils.applyFilters(root, input.getConfig(), monitor);
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
			}
		}
		// Null and DUMMY_ROOT both mean nothing was built, whichever branch ran.
		if (root == null || root == CHRoot.DUMMY_ROOT) {
			throw new DMessageException("Could not generate diagram!");
		}
		// Caching the root here lets a later EXPAND or COLLAPSE action in computeActionCHRoot
		// reuse it instead of rebuilding.
		final CHConfig config = input.getConfig();
		if (config != null) {
			config.setRoot(root);
		}
		KNode result = null;
		try {
			result = CHDiagramImporter.INSTANCE.toKLay(root, input.getConfig(), monitor);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		if (result == null) {
			throw new DMessageException("Could not generate diagram!");
		}
		return result;
	}
	
	/**
	 * Rebuilds a diagram after a menu action by choosing a root, applying the action to it and
	 * then filtering and importing. Here filters run after the action, and a cancelled filter pass
	 * is only logged, so import still goes ahead.
	 */
	public static KNode makeComponentActionDiagram(final CHActionDiagram input, final DProgressMonitor monitor) throws DCanceledException {
		checkInput(input);
		input.getModel().checkInput(input.getWrapper());
		monitor.subTask("Creating root");
		CHRoot root = computeActionCHRoot(input, monitor);
		if (root == null || root == CHRoot.DUMMY_ROOT) {
			throw new DMessageException("Could not generate diagram!");
		}
		CHUtils.applyAction(input, root);
		try {
			CHUtils.applyFilters(root, input.getConfig(), monitor);
		} catch (DCanceledException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		KNode result = null;
		try {
			result = CHDiagramImporter.INSTANCE.toKLay(root, input.getConfig(), monitor);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		if (result == null) {
			throw new DMessageException("Could not generate diagram!");
		}
		return result;
	}
	
	/**
	 * Picks the root an action works on. SHOW_DESTINATIONS, SHOW_SOURCES and SHOW_CONNECTIONS
	 * always rebuild and re-cache it. EXPAND and COLLAPSE keep editing the cached root, so earlier
	 * expansions survive. Any other kind returns null, which the caller turns into an error.
	 * Without a config the root is built but not cached.
	 */
	private static CHRoot computeActionCHRoot(final CHActionDiagram input, final DProgressMonitor monitor) throws DCanceledException {
		CHRoot root = null;
		if (input == null) {
			return null;
		}
		final CHConfig config = input.getConfig();
		if (config == null) {
			return input.getModel().makeComponentDiagramFor(input, monitor);
		}
		switch (config.getActionKind()) {
			case SHOW_DESTINATIONS:
			case SHOW_SOURCES:
			case SHOW_CONNECTIONS:
				root = input.getModel().makeComponentDiagramFor(input, monitor);
				config.setRoot(root);
				break;
			case EXPAND:
			case COLLAPSE:
				root = config.getRoot();
				if (root == null) {
					// No root computed yet, build it now
					root = input.getModel().makeComponentDiagramFor(input, monitor);
					config.setRoot(root);
				}
				break;
			default:
				break;
		}
		return root;
	}
	
	/**
	 * Parse an XML file into a KNode
	 * @param input the input
	 * @param monitor the progress monitor
	 * @return the KNode parsed
	 * @throws DCanceledException 
	 */
	public static KNode parseXML(final CHDiagram input, final DProgressMonitor monitor) throws DCanceledException {
		checkInput(input);
		monitor.subTask("Reading file");
		CHRoot root = null;
		final CHConfig config = input.getConfig();
		
		if (input.getComponent() != null) {
			root = makeSubDiagram(input, monitor);
		} else {
			try {
				// The input is passed along with its file so the parser can tie the parsed tree to
				// this diagram.
				root = CHXMLParser.parse(input.getFile(), input, monitor);
				CHUtils.applyFilters(root, config, monitor);
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
			}
		}
		if (root == null || root == CHRoot.DUMMY_ROOT) {
			throw new DMessageException("Could not generate diagram!");
		}
		KNode result = null;
		// Any exception in this block, including from the config calls, is logged and then
		// reported through the null-result check below.
		try {
			config.setRoot(root);
			
			BreadcrumbInput configBCInput = config.getBreadcrumbInput();
			// A breadcrumb trail already in the config is kept; one is made only on first load.
			if (configBCInput == null) {
				setBCInput(input, root, config);
			}
			
			result = CHDiagramImporter.INSTANCE.toKLay(root, config, monitor);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		if (result == null) {
			throw new DMessageException("Could not generate diagram!");
		}
		return result;
	}
	
	/**
	 * Builds a one-segment breadcrumb that points at the root's UVM component. It leaves the
	 * config unchanged when any argument, the project or that component is missing.
	 */
	private static void setBCInput(final CHDiagram input, final CHRoot root, final CHConfig config) {
		if (input == null || root == null || config == null) {
			return;
		}
		final IProject project = input.getProject();
		if (project == null) {
			return;
		}
		final List<BreadcrumbSegment> bcSegments = new ArrayList<>(1);
		final CHUVMComponent uvmComponent = root.getUVMComponent();
		if (uvmComponent == null) {
			return;
		}
		bcSegments.add(new BreadcrumbSegment(uvmComponent));
		
		config.setBreadcrumbInput(new BreadcrumbInput(project, bcSegments, BreadcrumbSerializerRepo.getSerializer(LanguageKind.VLOG, DummyBreadcrumbSerializer.class)));
	}
}
