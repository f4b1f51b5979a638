package ro.evvono.dvt.diagrams.klay;

import de.cau.cs.kieler.core.kgraph.KGraphPackage;
import de.cau.cs.kieler.core.kgraph.KNode;
import de.cau.cs.kieler.kiml.klayoutdata.KLayoutDataPackage;
import de.cau.cs.kieler.kiml.util.KimlUtil;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.draw.DExporter;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.dvt.wizards.specador.SpecadorSVGDiagramFactory;

/**
 * The helper class (util) for Debugging purposes<br>
 * 
 * 
 */
public final class KLayDiagramDebug {

	/**
	 * Specifies the location of the folder that contains the diagrams (in .kgx
	 * format) for the trace diagrams
	 */
	public static final String DIAGRAMS_DIRECTORY = "/dvt_diagrams/";

	/**
	 * Specifies the location of the folder that contains the diagrams (in .kgx
	 * format) for the elaboration diagrams
	 */
	public static final String EL_DIAGRAMS_DIRECTORY = "/dvt_elaboration_diagrams/";

	/**
	 * Specifies the location of the folder that contains the diagrams (in .kgx
	 * format) as reference for the trace diagrams
	 */
	public static final String DIAGRAMS_REFERENCE_DIRECTORY = "/dvt_diagrams_reference/";

	/**
	 * Specifies the location of the folder that contains the diagrams (in .kgx
	 * format) as reference for the elaboration diagrams
	 */
	public static final String EL_DIAGRAMS_REFERENCE_DIRECTORY = "/dvt_elaboration_diagrams_reference/";

	/**
	 * Specifies the location of the folder that contains the diagrams (in .kgx
	 * format) as reference for the trace diagrams
	 */
	public static final String DIAGRAMS_REFERENCE_DIRECTORY_JAVA_24 = "/dvt_diagrams_reference_java_24/";

	/**
	 * Specifies the location of the folder that contains the diagrams (in .kgx
	 * format) as reference for the elaboration diagrams
	 */
	public static final String EL_DIAGRAMS_REFERENCE_DIRECTORY_24 = "/dvt_elaboration_diagrams_reference_java_24/";

	/**
	 * The location that contains the reference files for the GUI diagrams
	 */
	public static final String DIAGRAMS_REFERENCE_LOCATION_GUI = "dvt_diagrams_reference_gui/";

	/**
	 * Tags used for the debug mode
	 * 
	 * 
	 */
	private static enum DiagramDebugTag {
		/**
		 * The text is the prefix written before the region in a debug message.
		 */
		INFO(""), ERROR("!!! ");

		private String text;

		private DiagramDebugTag(String text) {
			this.text = text;
		}

		@Override
		public String toString() {
			return text;
		}
	}

	/**
	 * The regions for which debug messages can be displayed
	 * 
	 * 
	 */
	public static enum DebugRegion {
		NL_MODEL_CONSTRUCTION, FLOW_DIAGRAM_CONSTRUCTION, TRACE_DIAGRAM_CONSTRUCTION, NL_DIAGRAM_IMPORT,
		NL_DIAGRAM_ADAPT, LAYOUT_ENGINE, STYLE_SET_UP, NL_DIAGRAM_ACTION;
	}

	/**
	 * Is an utility class - should remain not instantiable
	 */
	private KLayDiagramDebug() {
	}

	private static final Pattern regexHomeProjects = Pattern.compile("/home/.*/projects/"); //$NON-NLS-1$
	private static final Pattern regexHomeGit = Pattern.compile("/home/.*/git/"); //$NON-NLS-1$
	private static final Pattern regexTmp = Pattern.compile("/tmp/.*/projects/"); //$NON-NLS-1$

	/**
	 * Returns the filepath of the diagram that should be stored, creating the
	 * directory if needed
	 * 
	 * @param elementName
	 * @param directoryName
	 * @param prefixText
	 * @param diagramKind
	 * @param fileExtension
	 * @return the file path
	 */
	public static final String getDiagramFilePath(String elementName, String directoryName, String prefixText,
			String diagramKind, String fileExtension) {
		// Creates the directory before building the path so the later file write does not fail on
		// a missing folder. The directory name is used as a prefix as is, so it must end with a
		// separator.
		new File(directoryName).mkdirs();
		StringBuilder filePath = new StringBuilder(directoryName);
		if (prefixText != null) {
			filePath.append(prefixText).append('_');
		}
		if (diagramKind != null) {
			filePath.append(diagramKind.toLowerCase()).append('_');
		}
		// Builds names such as prefix_flow_name.svg. A null prefix or kind is left out together
		// with its underscore.
		filePath.append(elementName).append(fileExtension);
		return filePath.toString();
	}

	/**
	 * Writes the serialized graph to the given file, with user specific paths
	 * replaced by generic ones; the output is written in chunks and is limited in
	 * size
	 */
	public static final void saveToKgx(String filePath, final KNode graph) {
		BufferedWriter kLayWriter = null;
		try {
			// A null graph returns before any file is created.
			if (graph == null) {
				return;
			}
			// A null filePath still serializes the graph, but nothing is written.
			if (filePath != null) {
				kLayWriter = new BufferedWriter(new FileWriter(filePath));
			}
			String diagramString = serialize(graph);
			// The three replacements run in this order on the whole serialized text so that stored
			// diagrams do not depend on the user's home or temp folder. Each ".*" is greedy, so a
			// line with two matching paths collapses from the first "/home/" to the last
			// "/projects/".
			Matcher matcherHomeProjects = regexHomeProjects.matcher(diagramString);
			diagramString = matcherHomeProjects.replaceAll("/path/projects/"); //$NON-NLS-1$
			Matcher matcherHomeGit = regexHomeGit.matcher(diagramString);
			diagramString = matcherHomeGit.replaceAll("/path/git/"); //$NON-NLS-1$
			Matcher matcherTmp = regexTmp.matcher(diagramString);
			diagramString = matcherTmp.replaceAll("/path/projects/"); //$NON-NLS-1$
			int length = diagramString.length();
			int i = 0;
			// Writes at most about 5,000,000 characters: the loop stops once i passes 5,000,000,
			// so the last chunk starts at 5,000,000 and ends at 5,001,000 or at the string end.
			// Each chunk is 1000 characters, for example a 2,500 character string is written as
			// 1000, 1000 and 500.
			while (i < length && i <= 5000000) {
				int start = i;
				i = i + 1000;
				String substring = diagramString.substring(start, Math.min(length, i));
				if (kLayWriter != null) {
					kLayWriter.write(substring);
				}
			}
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		} finally {
			DVTUtilsCommon.INSTANCE.closeClosable(kLayWriter);
		}
	}

	private static final String serialize(KNode graph) {
		if (graph == null) {
			return ""; //$NON-NLS-1$
		}
		// Data elements are persisted before serialization so that the layout data is part of the
		// saved model.
		KimlUtil.persistDataElements(graph);
		final ByteArrayOutputStream target = new ByteArrayOutputStream();
		try {
			serializeBinary(graph, target, Collections.emptyMap());
			// Decodes the bytes with the platform default charset.
			return target.toString();
		} catch (IOException e) {
			DVTLogger.INSTANCE.logError(e);
			return ""; //$NON-NLS-1$
		} finally {
			DVTUtilsCommon.INSTANCE.closeClosable(target);
		}
	}

	/**
	 * Serializes the given KGraph as a byte stream.
	 */
	private static final void serializeBinary(KNode graph, OutputStream target, Map<Object, Object> options)
			throws IOException {
		// First resolve all references so that there are no cyclic references when
		// saving to a file.
		EcoreUtil.resolveAll(graph);
		// Create a resource
		final URI uri = URI.createURI("temp.kgx"); //$NON-NLS-1$
		ResourceSet resourceSet = createResourceSet();
		Resource resource = resourceSet.createResource(uri);
		// Adding the graph to a new resource moves it out of any resource or container it was in
		// before, so the graph is detached from its previous owner after saving.
		resource.getContents().add(graph);
		resource.save(target, (options == null) ? Collections.emptyMap() : options);
	}

	/**
	 * Registers the kgx factory and the KGraph packages if needed and creates a
	 * new resource set
	 * 
	 * @return the new resource set
	 */
	private static final ResourceSet createResourceSet() {
		// The registrations are global and made only when missing, so repeated calls reuse the
		// first factory and packages and leave entries made elsewhere in place.
		Map<String, Object> extensionMap = Resource.Factory.Registry.INSTANCE.getExtensionToFactoryMap();
		if (!extensionMap.containsKey("kgx")) { //$NON-NLS-1$
			extensionMap.put("kgx", new XMIResourceFactoryImpl()); //$NON-NLS-1$
		}
		EPackage.Registry registry = EPackage.Registry.INSTANCE;
		if (!registry.containsKey("http://kieler.cs.cau.de/KGraph")) { //$NON-NLS-1$
			registry.put("http://kieler.cs.cau.de/KGraph", KGraphPackage.eINSTANCE); //$NON-NLS-1$
		}
		if (!registry.containsKey("http://kieler.cs.cau.de/KLayoutData")) { //$NON-NLS-1$
			registry.put("http://kieler.cs.cau.de/KLayoutData", KLayoutDataPackage.eINSTANCE); //$NON-NLS-1$
		}
		return new ResourceSetImpl();
	}

	public static final void saveToSVG(DDiagram diagram, final String diagramKind, String prefix,
			final String elementName, String directoryName) {
		// Returns without writing if the diagram, kind or element name is null. An I/O error from
		// the export is ignored, so no file may appear.
		if (diagram == null || diagramKind == null || elementName == null) {
			return;
		}
		final String filePath = getDiagramFilePath(elementName, directoryName, prefix, diagramKind, ".svg"); //$NON-NLS-1$
		if (filePath == null) {
			return;
		}
		try {
			SpecadorSVGDiagramFactory.testExportDiagramToFile(filePath, diagram, filePath, DExporter.SVG);
		} catch (IOException e) {
			// ignore it
		}
	}

	public static final void saveToKgx(DDiagram diagram, final String diagramKind, String prefix,
			final String elementName, String directoryName) {
		// Same contract as saveToSVG but exports in KGX format.
		if (diagram == null || diagramKind == null || elementName == null) {
			return;
		}
		final String filePath = getDiagramFilePath(elementName, directoryName, prefix, diagramKind, ".kgx"); //$NON-NLS-1$
		if (filePath == null) {
			return;
		}
		try {
			SpecadorSVGDiagramFactory.testExportDiagramToFile(filePath, diagram, filePath, DExporter.KGX);
		} catch (IOException e) {
			// ignore it
		}

	}

	/**
	 * @return true if in debug mode, false otherwise
	 */
	public static final boolean isDebugMode() {
		return DVTLogger.INSTANCE.isDebugMode();
	}

	/**
	 * Constant enum set containing for which kinds of messages to display debug
	 * messages
	 */
	public static final EnumSet<DiagramDebugTag> ACCEPTED_TAGS = EnumSet.of(DiagramDebugTag.ERROR);

	/**
	 * Constant enum set containing for what regions to display debug messages
	 */
	public static final EnumSet<DebugRegion> ACCEPTED_REGIONS = EnumSet.of(DebugRegion.NL_MODEL_CONSTRUCTION,
			DebugRegion.FLOW_DIAGRAM_CONSTRUCTION, DebugRegion.TRACE_DIAGRAM_CONSTRUCTION, DebugRegion.NL_DIAGRAM_IMPORT,
			DebugRegion.NL_DIAGRAM_ADAPT, DebugRegion.LAYOUT_ENGINE, DebugRegion.STYLE_SET_UP,
			DebugRegion.NL_DIAGRAM_ACTION);

	/**
	 * Displays the message as info
	 * 
	 * @param debugRegion the region in which the message used in (used as tag)
	 * @param message     the message to be displayed
	 * @param objects     objects appended to the message
	 */
	public static final void debugInfo(DebugRegion debugRegion, String message, Object... objects) {
		debug(DiagramDebugTag.INFO, debugRegion, message, objects);
	}

	/**
	 * Displays the message as error
	 * 
	 * @param debugRegion the region in which the message used in (used as tag)
	 * @param message     the message to be displayed of error
	 * @param objects     objects appended to the message
	 */
	public static final void debugError(DebugRegion debugRegion, String message, Object... objects) {
		debug(DiagramDebugTag.ERROR, debugRegion, message, objects);
	}

	/**
	 * Logs the debugging message if in debug mode and if the tag and the region
	 * are accepted
	 * 
	 * @param tag
	 * @param region
	 * @param firstMessage
	 * @param objects
	 */
	private static final void debug(DiagramDebugTag tag, DebugRegion region, String firstMessage, Object... objects) {
		// A message is logged only when debug mode is on and both the tag and the region are
		// accepted. With only ERROR accepted, debugInfo never logs.
		if (!isDebugMode() || !ACCEPTED_TAGS.contains(tag) || !ACCEPTED_REGIONS.contains(region)) {
			return;
		}
		firstMessage = firstMessage != null ? firstMessage : ""; //$NON-NLS-1$
		// Keeps one leading newline when the message starts with a line break. All other line
		// breaks are replaced by spaces so the entry stays on one line.
		boolean addStartingNewLine = firstMessage.startsWith("\n") || firstMessage.startsWith("\r"); //$NON-NLS-1$ //$NON-NLS-2$
		final StringBuilder result = new StringBuilder(addStartingNewLine ? "\n" : "") //$NON-NLS-1$//$NON-NLS-2$
				.append(tag.toString()).append(region).append(" : ") //$NON-NLS-1$
				.append(firstMessage.replaceAll("\\r?\\n|\\r", " ").trim()); //$NON-NLS-1$//$NON-NLS-2$
		// Every message is logged through logError, whatever its tag.
		if (objects == null || objects.length == 0) {
			DVTLogger.INSTANCE.logError(result.toString());
			return;
		}
		result.append(" ... "); //$NON-NLS-1$
		final StringBuilder resultObjects = new StringBuilder();
		// Each object is followed by a space, and a null object prints as "null".
		for (Object object : objects) {
			resultObjects.append(object).append(" "); //$NON-NLS-1$
		}
		DVTLogger.INSTANCE.logError(
				result.append(resultObjects.toString().replaceAll("\\r?\\n|\\r", " ")).toString()); //$NON-NLS-1$//$NON-NLS-2$
	}
}
