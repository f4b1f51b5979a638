package ro.evvono.dvt.wizards.specador;

import de.cau.cs.kieler.core.kgraph.KGraphElement;

import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.SWT;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.DProgressMonitor;
import ro.evvono.dvt.diagrams.design.DBlockDiagram;
import ro.evvono.dvt.diagrams.design.DBlockDiagram2;
import ro.evvono.dvt.diagrams.design.DFlowDiagram;
import ro.evvono.dvt.diagrams.design.DSchematicDiagram;
import ro.evvono.dvt.diagrams.fsm.FSMDiagramBatch;
import ro.evvono.dvt.diagrams.fsm.FSMDiagramConfiguration;
import ro.evvono.dvt.diagrams.fsm.editor.FSMTransitionTableData;
import ro.evvono.dvt.diagrams.fsm.editor.FSMTransitionTableRow;
import ro.evvono.dvt.diagrams.fsm.editor.actions.TransitionLabelType;
import ro.evvono.dvt.diagrams.fsm.model.FSMModel;
import ro.evvono.dvt.diagrams.klay.utils.KLayDrawUtils;
import ro.evvono.dvt.diagrams.netlist.model.NLAbstractBase;
import ro.evvono.dvt.diagrams.netlist.model.NLInstanceGate;
import ro.evvono.dvt.diagrams.netlist.utils.NLConfig;
import ro.evvono.dvt.diagrams.netlist.utils.NLConfiguration;
import ro.evvono.dvt.diagrams.uml.UMLDiagram;
import ro.evvono.dvt.diagrams.uml.draw.UMLDrawUtils;
import ro.evvono.dvt.diagrams.uml.draw.obj.DUMLContainer;
import ro.evvono.dvt.diagrams.uml.draw.obj.DUMLObject;
import ro.evvono.dvt.diagrams.uml.model.IUMLElement;
import ro.evvono.dvt.diagrams.uml.model.UMLModel;
import ro.evvono.dvt.diagrams.uml.model.UMLNode;
import ro.evvono.dvt.draw.DExporter;
import ro.evvono.dvt.draw.debug.DNullDebug;
import ro.evvono.dvt.draw.obj.base.DGroup;
import ro.evvono.dvt.draw.obj.base.DObject;
import ro.evvono.dvt.draw.obj.design.DDesignObject;
import ro.evvono.dvt.draw.obj.design.DModule;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;
import ro.evvono.dvt.draw.obj.primitive.DText;
import ro.evvono.dvt.draw.obj.utils.DProperties;
import ro.evvono.dvt.draw.render.svg.DSVGExporter;
import ro.evvono.dvt.draw.utils.FontFactory;
import ro.evvono.dvt.fsm.convert.FSMConverter;
import ro.evvono.dvt.fsm.model.IFSMModel;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.specador.LanguageContributor;
import ro.evvono.dvt.specador.templates.ISpecadorContributor;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTPair;

/**
 * Creates the SVG diagrams of a selected element
 *
 */
public class SpecadorSVGDiagramFactory {

	/**
	 * @param element
	 *        the selected element
	 * @param fontsFilePath
	 *        path where the font.properties file is located
	 * @param modelNature
	 * 		  the language which is required for the block diagram
	 * @return the block diagram in SVG format
	 */
	public static String newBlockDiagram(IRfNamedElement element, String fontsFilePath, LanguageKind modelNature) {
		return exportDiagram(
				new DBlockDiagram(element,
					new NLConfig(getNLConfiguration()), null),
				fontsFilePath, false, modelNature);
	}

    /**
     * @param element
     *        the selected element
     * @param fontsFilePath
     *        path where the font.properties file is located
     * @param modelNature
     *         the language which is required for the block diagram
     * @return the block diagram in SVG format
     */
    public static String newBlockDiagram2(IRfNamedElement element, String fontsFilePath, LanguageKind modelNature) {
        return exportDiagram(new DBlockDiagram2(element), fontsFilePath, false, modelNature);
    }

	/**
	 * @param element
	 *        the selected element
	 * @param fontsFilePath
	 *        path where the font.properties file is located
	 * @param hasURLs
	 * 		  if the svg file will have or not urls
	 * @param modelNature
	 * 		  the language which is required for the flow diagram
	 * @return the flow diagram in SVG format
	 */
	public static String newFlowDiagram(IRfNamedElement element, String fontsFilePath, boolean hasURLs, LanguageKind modelNature) {
		return exportDiagram(
				new DFlowDiagram(element, new NLConfig(getNLConfiguration()),
						null, true),
						fontsFilePath, hasURLs, modelNature);
	}

	/**
	 * @param element
	 *        the selected element
	 * @param fontsFilePath
	 *        path where the font.properties file is located
	 * @param hasURLs
	 * 		  if the svg file will have or not urls
	 * @param modelNature
	 * 		  the language which is required for the schematic diagram
	 * @return the schematic diagram of selected element in SVG format
	 */
	public static String newSubInstancesDiagram(IRfNamedElement element, String fontsFilePath, boolean hasURLs, LanguageKind modelNature) {
		NLConfig config = new NLConfig(getNLConfiguration());
		config.getFlags().add(NLConfiguration.SCHEMATIC_HIDE_LOGIC_GATES);
		config.setReduceGates(true);
		return exportDiagram(
				new DSchematicDiagram(1, element, config, null, true),
				fontsFilePath, hasURLs, modelNature);
	}

	/**
	 * @param element
	 *        the selected element
	 * @param fontsFilePath
	 *        path where the font.properties file is located
	 * @param hasURLs
	 * 		  if the svg file will have or not urls
	 * @param modelNature
	 * 		  the language which is required for the schematic diagram
	 * @return the schematic diagram in SVG format
	 */
	public static String newSchematicDiagram(IRfNamedElement element, String fontsFilePath, boolean hasURLs, LanguageKind modelNature) {
		return exportDiagram(
				new DSchematicDiagram(1, element, new NLConfig(
						getNLConfiguration()), null, true), fontsFilePath, hasURLs, modelNature);
	}

	/**
	 * Create a new UML diagram of the provided {@link UMLModel}
	 *
	 * @param name
	 *        name of the diagram
	 * @param umlModel
	 *        the UML model
	 * @param fontsFilePath
	 *        path where the font.properties file is located
	 * @param hasURLs
	 * 		  if the svg file will have or not urls
	 * @param modelNature
	 * 		  the language which is required for the uml diagram
	 * @return the UML diagram in SVG format
	 */
	public static String newUMLDiagram(String name, UMLModel umlModel, String fontsFilePath, boolean hasURLs, LanguageKind modelNature) {
		return exportDiagram(
				new UMLDiagram("UML of " + name, name, umlModel),
				fontsFilePath, hasURLs, modelNature);
	}

	/**
	 * Generate a map between the name of each {@link IRfFieldElement} of this
	 * class and its coresponding FSM diagram in SVG format together with the
	 * transitions table.
	 *
	 * @param element
	 *        the selected element
	 * @param fontsFilePath
	 *        path where the font.properties file is located
	 * @param progressMonitor
	 *        progress monitor
	 * @param specadorModel
	 * 		  specador model which contains the preferences for fsm diagrams
	 * @return the name of each {@link IRfFieldElement} of this class and its
	 *         coresponding FSM diagram in SVG format together with the
	 *         transitions table.
	 */
	public static Map<String, DVTPair<String, String>> newFSMDiagrams(IRfNamedElement element, String fontsFilePath,
	        IProgressMonitor progressMonitor, SpecadorModel specadorModel) {
		if (element == null) {
			return Collections.emptyMap();
		}
		// Arguments 4 and 200L are passed as given to the converter; the result is null or empty
		// when no FSM is found.
		Map<IRfFieldElement, IFSMModel> varWithModels = FSMConverter.convert(element,
		        4, 200L, progressMonitor);
		if (varWithModels == null || varWithModels.isEmpty()) {
			return Collections.emptyMap();
		}
		// LinkedHashMap keeps the converter's iteration order in the returned map.
		Map<String, DVTPair<String, String>> result = new LinkedHashMap<String, DVTPair<String, String>>();
		FSMDiagramConfiguration config = FSMDiagramConfiguration.getPreferencesSpecador(specadorModel);
		// Transition labels show indexes, and the conditions are listed in the table text built
		// below.
		config.set(FSMDiagramConfiguration.FSMDiagramConfigurationKey.SHOW_TRANSITION_LABELS, TransitionLabelType.INDEX);
		for (Map.Entry<IRfFieldElement, IFSMModel> entry : varWithModels.entrySet()) {
			IFSMModel model = entry.getValue();
			if (!(model instanceof FSMModel)) {
				// Only FSMModel instances are exported
				continue;
			}
			IRfFieldElement variable = entry.getKey();
			if (variable == null) {
				continue;
			}
			FSMDiagramBatch fsmDiagramBatch = new FSMDiagramBatch(variable, variable.getName(),
			        (FSMModel) model, new FSMTransitionTableData(), config);
			String svgDiagram = exportDiagram(fsmDiagramBatch, fontsFilePath, false, null);
			// The exporter escapes markup characters; they are turned back here. &amp; is replaced
			// last so that "&amp;lt;" becomes "&lt;" and not "<".
			svgDiagram = svgDiagram.replace("&lt;", "<"); // NOSONAR
			svgDiagram = svgDiagram.replace("&gt;", ">");
			svgDiagram = svgDiagram.replace("&amp;", "&");
			StringBuilder sb = new StringBuilder();
			for (FSMTransitionTableRow row : fsmDiagramBatch.getFSMTransitionTable().getRows()) {
				String condition = row.getCondition().toString();
				sb.append(row.getCurrentState().getNiceID());
				sb.append('\t');
				sb.append(row.getNextState().getNiceID());
				sb.append('\t');
				// Cuts off the first and last character of the condition text. For example "(a&b)"
				// becomes "a&b". This needs a string of at least two characters.
				sb.append(condition.substring(1, condition.length() - 1));
				sb.append('\n');
			}
			// Each value is (svg, table). The table has one line per row in the form
			// "current\tnext\tcondition". Variables with the same name overwrite earlier entries.
			result.put(variable.getName(), new DVTPair<String, String>(svgDiagram, sb.toString()));
		}
		return result;
	}

	/**
	 * Export the diagram as an SVG file
	 */
	public static String exportDiagram(DDiagram diagram, String fontsFilePath, boolean hasURLs, LanguageKind modelNature) {
		// A failed scene generation gives a placeholder text object, so something is always
		// exported.
		DObject result = exportDObject(diagram);

		if(hasURLs) {
			// Descend through Diagram Objects and add if needed URLs
			addURLs(result, modelNature, getSourceOfDiagram(result));
		}

		// Uses scale 1.0, with the output set to embeddable and fonts read from the given file.
		return DExporter.SVG.export(result, 1.0,
			DProperties.of(DSVGExporter.EMBEDDABLE, true, DSVGExporter.FONTS_FILE, new File(fontsFilePath)));
	}

	private static void addURLs(DObject object, LanguageKind modelNature, String sourceOfDiagram) {
		// add urls to the elements from the gates diagrams
		if (object instanceof DModule && object instanceof DSelectable) {
			DModule dModule = (DModule) object;
			NLAbstractBase nObj = KLayDrawUtils.getNLObject(dModule.getProperty(DDesignObject.KELEMENT));

			if (nObj instanceof NLInstanceGate) {
				IRfNamedElement namedElement = ((NLInstanceGate) nObj).getDesign();
				// A null modelNature disables links; FSM exports pass null and never call this.
				if (namedElement != null && modelNature != null) {
					String url = SpecadorManager.getHyperlinkForDiagrams(namedElement, modelNature);
					if (url != null && !url.isEmpty()) {
						if (!sourceOfDiagram.isEmpty()) {
							// Both paths must be valid for Paths; relativize returns a path
							// relative to the diagram's own source location.
							url = (Paths.get(sourceOfDiagram).relativize(Paths.get(url))).toString();
						}
						if (url != null && !url.isEmpty()) {
							dModule.setProperty(DModule.URL, url);
						}
					}
				}
			}
		}
		// add a url for the uml elements from the uml diagrams
		if (object instanceof DUMLContainer && object instanceof DSelectable) {
			IRfNamedElement namedElement = null;
			DUMLContainer umlGroup = (DUMLContainer) object;
			KGraphElement objectParentFromKelement = umlGroup.getProperty(DUMLObject.KELEMENT);
			IUMLElement IUMLObject = (IUMLElement) UMLDrawUtils.getUMLObjectFromKElement(objectParentFromKelement);
			if (IUMLObject instanceof UMLNode) {
				Object element = ((UMLNode) IUMLObject).getElement();
				if (element instanceof IRfDefElement) {
					namedElement = ((IRfDefElement) element).getNamedElement();
				} else if (element instanceof IRfNamedElement) {
					namedElement =  (IRfNamedElement) element;
				}
				if (namedElement != null && modelNature != null) {
					String url = SpecadorManager.getHyperlinkForDiagrams(namedElement, modelNature);
					if (url != null && !url.isEmpty()) {
						if (!sourceOfDiagram.isEmpty()) {
							url = (Paths.get(sourceOfDiagram).relativize(Paths.get(url))).toString();
						}
						if (url != null && !url.isEmpty()) {
							umlGroup.setProperty(DUMLObject.URL, url);
						}
					}
				}
			}
		}
		// Recurses through all groups, so nested modules and UML containers also get links.
		if (object instanceof DGroup) {
			List<DObject> imgChildren = ((DGroup) object).getChildren();
			if (imgChildren != null) {
				for (DObject child : imgChildren) {
					addURLs(child, modelNature, sourceOfDiagram);
				}
			}
		}
	}

	private static String getSourceOfDiagram(DObject object) {
		String sourceOfDiagram = "";
		// Only the first child of the top-level group decides the base location. An empty string
		// means the links stay as returned.
		if (!(object instanceof DGroup)) {
			return sourceOfDiagram;
		}
		List<DObject> imgChildren = ((DGroup) object).getChildren();
		if (imgChildren == null || imgChildren.isEmpty()) {
			return sourceOfDiagram;
		}
		DObject dObject = imgChildren.get(0);
		if (dObject instanceof DModule && dObject instanceof DSelectable) {
			DModule dModule = (DModule) dObject; // NOSONAR
			NLAbstractBase nObj = KLayDrawUtils.getNLObject(dModule.getProperty(DDesignObject.KELEMENT));
			if (!(nObj instanceof NLInstanceGate)) { // NOSONAR
				return sourceOfDiagram;
			}
			IRfNamedElement namedElement = ((NLInstanceGate) nObj).getDesign(); // NOSONAR
			if (namedElement == null) {
				return sourceOfDiagram;
			}

			ISpecadorContributor contributor = LanguageContributor.get(namedElement.getLanguageKind());
			if (contributor == null) {
				return sourceOfDiagram;
			}
			sourceOfDiagram = contributor.getURL(namedElement);
			return sourceOfDiagram;
		} else if (dObject instanceof DUMLContainer && dObject instanceof DSelectable) { // NOSONAR
			IRfNamedElement namedElement = null;
			DUMLContainer umlGroup = (DUMLContainer) dObject; // NOSONAR
			KGraphElement objectParentFromKelement = umlGroup.getProperty(DUMLObject.KELEMENT);
			IUMLElement IUMLObject = (IUMLElement) UMLDrawUtils.getUMLObjectFromKElement(objectParentFromKelement);
			if (!(IUMLObject instanceof UMLNode)) {
				return sourceOfDiagram;
			}
			Object element = ((UMLNode) IUMLObject).getElement();
			if (element instanceof IRfDefElement) {
				namedElement = ((IRfDefElement) element).getNamedElement();
			} else if (element instanceof IRfNamedElement) {
				namedElement =  (IRfNamedElement) element;
			}
			if (namedElement == null) {
				return sourceOfDiagram;
			}
			ISpecadorContributor contributor = LanguageContributor.get(namedElement.getLanguageKind());
			if (contributor == null) {
				return sourceOfDiagram;
			}
			sourceOfDiagram = contributor.getURL(namedElement);
			return sourceOfDiagram;
		}
		return sourceOfDiagram;
	}

	/**
	 * Just export the {@link DDiagram} as a {@link DObject}. This can be used
	 * for testing the scene generation without the need of mocking an {@link DExporter}.
	 */
	public static DObject exportDObject(DDiagram diagram) {
		// Progress goes nowhere; messages are only logged at info level, and debug output is
		// discarded.
		DProgressMonitor dPm = DProgressMonitor.wrap(new NullProgressMonitor(),
		        message -> DVTLogger.INSTANCE.logInfo(message),
		        () -> new DNullDebug());
		DObject result = (DObject) diagram.getSceneGenerator().generate(dPm);
		if (result == null) {
			result = new DText("Diagram generation failed!", 0, 0, FontFactory.getInstance().getFontData("Sans", 32, SWT.NORMAL)); // NOSONAR
		}
		return result;
	}

	/**
	 * Export the diagram as an SVG file. This is meant to be used by test
	 * classes for debug purposes.
	 */
	public static void testExportDiagramToFile(String filePath, DDiagram diagram, String fontsFilePath,
			DExporter exporter) throws IOException {
		DObject result = exportDObject(diagram);

		exporter.export(new File(filePath), result, 1.0, DProperties.of(DSVGExporter.EMBEDDABLE, true, DSVGExporter.FONTS_FILE,
		        new File(fontsFilePath)));
	}

	/**
	 * A new EnumSet on each call, so callers such as newSubInstancesDiagram can add flags without
	 * changing other diagrams.
	 */
	public static Set<NLConfiguration> getNLConfiguration() {
		return EnumSet.of(NLConfiguration.FOR_SPECADOR,
				NLConfiguration.FLOW_COLLAPSE_BIDIRECTIONAL_EDGES,
				NLConfiguration.FLOW_REDUCE_COMBINATIONAL_LOGIC_GATES,
				NLConfiguration.REDUCE_INTERFACES,
				NLConfiguration.REDUCE_EMPTY_BLOCKS,
				NLConfiguration.INSTANCE_GATE_LABELS_INSIDE,
				NLConfiguration.SCHEMATIC_SHOW_CONSTANTS);
	}

}
