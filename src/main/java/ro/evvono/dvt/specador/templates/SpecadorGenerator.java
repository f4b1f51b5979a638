/*
 * Builds a Sphinx documentation source tree for a project's design and verification code, then
 * runs the Sphinx build. generateDocumentationInternal prepares the output folder from bundled
 * resources. It then either renders one element as a preview, or walks tops, e packages and tests,
 * Verilog and VHDL libraries, macros, assertions, checks and covergroups. Each generator fills a
 * FreeMarker data model and passes it to FreeMarkerFileGenerator, and its boolean or list result
 * tells the parent index which sections exist. A diagrams map threaded through the walk collects
 * labelled diagram entries, and the diagrams index is rendered from it only after all element
 * pages.
 */
package ro.evvono.dvt.specador.templates;

import static java.nio.file.StandardOpenOption.CREATE;
import static java.nio.file.StandardOpenOption.TRUNCATE_EXISTING;
import static ro.evvono.dvt.LanguageKind.VHDL;
import static ro.evvono.dvt.LanguageKind.VLOG;
import static ro.evvono.dvt.comment.formatter.DVTComment.CommentFormat.JAVADOC;
import static ro.evvono.dvt.specador.SpecadorProgressMonitor.SpecadorLanguageKind.MISC;
import static ro.evvono.dvt.specador.templates.SpecadorConstants.ALPHABETIC_COMPARATOR;
import static ro.evvono.dvt.specador.templates.SpecadorConstants.configurationFile;
import static ro.evvono.dvt.specador.templates.SpecadorConstants.configurationTemplateFile;
import static ro.evvono.dvt.specador.templates.SpecadorConstants.diagramOf;
import static ro.evvono.dvt.specador.templates.SpecadorConstants.generateFileMessage;
import static ro.evvono.dvt.specador.templates.SpecadorConstants.getMessage;
import static ro.evvono.dvt.specador.templates.SpecadorConstants.indexFile;
import static ro.evvono.dvt.specador.templates.SpecadorConstants.indexFileMessage;
import static ro.evvono.dvt.specador.templates.SpecadorConstants.rstFile;
import static ro.evvono.dvt.specador.templates.SpecadorConstants.templateFile;
import static ro.evvono.dvt.utils.DVTProfilingUtils.isWinOS;

import com.google.common.collect.Maps;

import freemarker.template.SimpleHash;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.comment.formatter.DVTComment;
import ro.evvono.dvt.diagrams.wavedrom.Wavedrom;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.specador.LanguageContributor;
import ro.evvono.dvt.specador.SpecadorExitCode;
import ro.evvono.dvt.specador.SpecadorProgressMonitor;
import ro.evvono.dvt.specador.SpecadorProgressMonitor.SpecadorLanguageKind;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.JarUtils;
import ro.evvono.dvt.utils.ProgressPrinter;
import ro.evvono.dvt.wizards.specador.SpecadorManager;
import ro.evvono.dvt.wizards.specador.SpecadorModel;
import ro.evvono.dvt.wizards.specador.SpecadorModel.OutputFormat;

/**
 * Class that generates documentation using sphinx
 *
 */
public enum SpecadorGenerator {
	/**
	 * The single constant gives access to hasTops, the one instance method; every other member of
	 * the enum is static.
	 */
	INSTANCE;
	
	/** Marker in specador.js after which the generation date is inserted */
	private final static Pattern GENERATED_DATE = Pattern.compile("var generated_date='");
	
	/**
	 * Method that generates documentation
	 * @param model - model containing all options for documentation generation
	 * @return full path to the index.html file
	 */
	public static String generateDocumentation(final SpecadorModel model, final SpecadorProgressMonitor monitor, final IRfNamedElement namedElement) {
		// In preview mode namedElement chooses the page to render and must be non-null, because
		// the preview branch reads its language kind.
		return generateDocumentationInternal(model, monitor,namedElement);
	}
	
	/**
	 * Passes no element; the preview branch reads the element, so this overload suits runs with
	 * preview mode off.
	 */
	public static String generateDocumentation(final SpecadorModel model, final SpecadorProgressMonitor monitor) {
		return generateDocumentationInternal(model, monitor,null);
	}
	
	/**
	 * Builds the path Sphinx writes the main output to, as location/build/format build path/name
	 * plus extension. A null base name is recomputed from the model, so callers without the value
	 * returned by generateRstFiles still get the custom-index name.
	 */
	public static String getOutputFilePath(final SpecadorModel model, String sourceIndexBaseNameUsed) {
		if(sourceIndexBaseNameUsed == null) sourceIndexBaseNameUsed = getSourceIndexBaseName(model);
		
		final String indexFileExtension = model.getOutputFormat() == OutputFormat.PDF ? ".pdf" : ".html";
		// PDF output is named after the title instead of the index: lower-cased, trimmed, dots
		// removed, then all whitespace deleted. For example "My Spec v1.2" becomes "my spec v12"
		// and then "myspecv12", giving myspecv12.pdf. HTML uses the index base name.
		final String outputFileName = model.getOutputFormat() == OutputFormat.PDF ?
             											StringUtils.deleteWhitespace(model.getTitleText().toLowerCase().trim().replace(".", "")) :
             											sourceIndexBaseNameUsed;
		
		// Paths.get treats separators inside the base name as nested folders, so a base name such
		// as docs/guide/intro gives docs/guide/intro.html below the format's build folder.
		return Paths.get(model.getLocation(), "build", model.getOutputFormat().toBuildPath(), outputFileName + indexFileExtension).toString();
	}
	
	/**
	 * Finds the element a preview should show. A definition element is first mapped to its named
	 * element; the loop then climbs enclosing scopes and returns the first one the language
	 * contributor accepts for HTML preview. Null input, an element of neither kind, or reaching a
	 * scope that is not a named element without a match all give null.
	 */
	public static IRfNamedElement getElementForPreview(final IRfScopeElement element) {
		if(element==null){
			return null;
		}
		final IRfNamedElement namedElement;
		if(element instanceof IRfDefElement) {
			namedElement = ((IRfDefElement)element).getNamedElement();
		} else if(element instanceof IRfNamedElement){
			namedElement = (IRfNamedElement)element;
		} else {
			namedElement = null;
		}
		
		IRfScopeElement enclosingScope;
		// The cast in the update step runs only after the check below has confirmed that
		// enclosingScope is a named element. A null enclosing scope fails instanceof and ends the
		// walk as well.
		for (IRfNamedElement iRfElement = namedElement; iRfElement != null;iRfElement = (IRfNamedElement) enclosingScope) {
			// The contributor is looked up anew for each element, from that element's own language
			// kind.
			if(LanguageContributor.get(iRfElement.getLanguageKind()).isValidForHTMLPreview(iRfElement)) {
				return iRfElement;
			}
			enclosingScope = iRfElement.getEnclosingScope();
			if(!(enclosingScope instanceof IRfNamedElement)) {
				break;
			}
		}
		
		return null;
	}
	
	/**
	 * Delegates to the contributor of the given language; the language of namedElement itself is
	 * not consulted.
	 */
	public static String getHyperlink(final IRfNamedElement namedElement, final LanguageKind lang) {
		return LanguageContributor.get(lang).getHyperlink(namedElement);
	}
	
	/**
	 * Method that generates documentation
	 * @param model - model containing all options for documentation generation
	 * @return full path to the index.html file
	 */
	private static String generateDocumentationInternal(final SpecadorModel model, final SpecadorProgressMonitor monitor, IRfNamedElement namedElement) {
		// Any exception from either branch is logged against the project and the method returns
		// null. The finally block closes the monitor on every path, including success.
		try {
			// Both initialisations run before any output is written, because every later step
			// reaches language-specific behaviour through LanguageContributor.get.
			Wavedrom.initEngine();
			LanguageContributor.init(model);
			
			// create the output location
			final File location = createOutputLocation(model);
			
			// the rst files location 
			final File rstFilesLocation = new File(location, "source");
			
			// generate preview
			if(model.isPreviewMode()) {
				// Preview declares three units of work; this method reports one of them itself,
				// through worked(1) after the index file.
				monitor.beginTask("Generating Specador Preview", 3);
				// namedElement must be non-null here. The wrapper it yields decides which
				// generator generatePreviewPage uses for the single page.
				final IFreeMarkerWrapper wrapper = LanguageContributor.get(namedElement.getLanguageKind()).getWrapper(namedElement);
				
				// generate preview page
				generatePreviewPage(model, wrapper, monitor);
				
				// generate configuration file
				generateConfigurationFile(model, "Specador Preview", rstFilesLocation, "index", monitor, true);
				
				// A fresh data model whose only added value, previewPage, is the element page's
				// path relative to the output location. The preview index is rendered from it
				// instead of from section flags.
				final SimpleHash root = FreeMarkerFileGenerator.createDataModel();
				root.put("previewPage", LanguageContributor.get(namedElement.getLanguageKind()).getRelativePathToElement(namedElement, location.getAbsolutePath()));
				
				// generate index file with redirect
				generateIndexFile(model, model.getTitleText(), rstFilesLocation, root, monitor, true);
				
				monitor.worked(1);
				
				// run sphinx build
				SphinxBuildRunner sphinxBuildRunner =  new SphinxBuildRunner(model, monitor, true);
				// The build result is ignored in preview: the contributor's preview path is
				// returned whether or not Sphinx succeeded.
				sphinxBuildRunner.runBuild();
				
				return LanguageContributor.get(namedElement.getLanguageKind()).getPreviewPath(namedElement, model);
			} else {
				
				// The total work is the estimate from getNumberOfFilesToDocument, and the task
				// label names the output format, for example HTML Files.
				monitor.beginTask(getMessage(generateFileMessage, SpecadorProgressMonitor.SpecadorLanguageKind.MISC.getName(), model.getOutputFormat().toString().toUpperCase() + " Files"), getNumberOfFilesToDocument(model));
				
				// Runs before any rst file is written. A missing or wrongly typed custom index
				// sets INVALID_ERROR and throws; the exception lands in the catch below, so the
				// run returns null without generating pages.
				validateCustomIndexFile(model, monitor);
				
				// generate rst files 
				String sourceIndexBaseNameUsed = generateRstFiles(model, rstFilesLocation, monitor);
				
				// run sphinx build
				monitor.beginSphinx();
				final SphinxBuildRunner sphinxBuildRunner = new SphinxBuildRunner(model, monitor, false);
				// On failure the exit code becomes EXTERNAL_ERROR and null is returned. On success
				// the output path is printed to the project's progress output and returned.
				if(sphinxBuildRunner.runBuild()) {
					String outputPath = getOutputFilePath(model, sourceIndexBaseNameUsed);
					ProgressPrinter.INSTANCE.printProgressRaw(model.getProject(), getMessage(indexFileMessage, outputPath));
					return outputPath;
				} else {
					monitor.setExitCodeValue(SpecadorExitCode.EXTERNAL_ERROR);
					return null;
				}
			}
	    } catch (Exception e) {
	    	SpecadorManager.INSTANCE.logError(model.getProject(), e);
	    } finally {
	    	monitor.done();
	    }
		// Reached only after an exception has been logged.
		return null;
	}
	
	/**
	 * Renders one element's page for preview into the folder given by the wrapper's full path. The
	 * first type in the order below that the wrapper implements picks the generator, and a wrapper
	 * matching none produces no page. The diagrams maps passed in are filled and then discarded,
	 * since preview builds no diagrams index. isPreview true stops nested classes, architectures
	 * and components from getting pages of their own.
	 */
	private static void generatePreviewPage(final SpecadorModel model, final IFreeMarkerWrapper wrapper, final SpecadorProgressMonitor monitor) {
		File outputFile = new File(wrapper.getFullPath());
	    if (wrapper instanceof IClassWrapper) {
	    	generateClass(model, (IClassWrapper)wrapper, outputFile, Maps.newHashMap(), monitor, true);
		} else if (wrapper instanceof IModuleWrapper) {
			// Modules, interfaces and entities put their diagrams in a diagrams folder inside the
			// preview folder.
			generateModule(model, (IModuleWrapper) wrapper, outputFile, Maps.newHashMap(), new File(outputFile, "diagrams"), monitor, true);
		} else if (wrapper instanceof IInterfaceWrapper) {
			generateInterface(model, (IInterfaceWrapper) wrapper, outputFile, new File(outputFile, "diagrams"), monitor);
		} else if(wrapper instanceof IArchitectureWrapper) {
			generateArchitecture(model, (IArchitectureWrapper) wrapper, outputFile, Maps.newHashMap(), monitor, true);
		} else if(wrapper instanceof IEntityWrapper) {
			generateEntity(model, (IEntityWrapper) wrapper, outputFile, Maps.newHashMap(), new File(outputFile, "diagrams"), monitor, true);
		} else if(wrapper instanceof IComponentWrapper) {
			generateComponent(model, (IComponentWrapper) wrapper, outputFile, monitor, true);
		} else if(wrapper instanceof IUnitWrapper) {
			// The unit type comes from the wrapper itself, whereas the e package generator passes
			// a fixed Struct, Unit or Sequence label.
			generateUnit(model, (IUnitWrapper) wrapper, outputFile, Maps.newHashMap(), monitor, ((IUnitWrapper)wrapper).getUnitType(), true);
		}
	}

	/**
	 * Prepares the output root in a fixed order: record the requested output folder, create the
	 * root, optionally clean it, extract the bundled Sphinx resources, then apply custom styling.
	 */
	private static File createOutputLocation(final SpecadorModel model) {
		// Keep track of where the user wants the output to be generated
		model.setRawLocation(new File(model.getLocation(), model.getOutputFolderName()).getAbsolutePath());
		
		// The working root is model.getLocation() itself, not the raw location recorded above.
		final File location = new File(model.getLocation());
		location.mkdirs();
		
		// clean out folder
		if(model.isCleanLocation()) {
			// Cleaning runs before extraction, so the extraction step's compare-with-existing
			// logic works against the cleaned folder.
			SpecadorManager.recursiveClean(location);
		}
		
		// extract all resources to local folder
		extractSourcesFromJarTo(model, location);

		// Receives the output root, not the source folder, because copyCustomStylingFiles appends
		// source/_static itself. Running after extraction means a user's custom.css or custom.js
		// replaces any file of that name that extraction wrote.
		copyCustomStylingFiles(model, location);

		return location;
	}

	/** Method that generates all source files for a language/library 
	 * @return the base name of the index file used */
	private static String generateRstFiles(final SpecadorModel model, final File rstFilesLocation, final SpecadorProgressMonitor monitor) {
		// A single diagrams map is threaded through every generator below. It must be complete
		// before generateIndexDiagrams runs, which is why that call follows all element
		// generation.
		final Map<String, String> diagrams = new HashMap<>();
		final File externLocation = new File(rstFilesLocation, "extern");
		
		// Attached folders are copied both into source and into source/extern. Code pages from
		// generateCode are written under source/extern.
		copyAttachedFiles(model, rstFilesLocation);
		copyAttachedFiles(model, externLocation);
		
		// create index tops file
		final SimpleHash root = FreeMarkerFileGenerator.createDataModel();
		// Each flag is the generator's own report of whether it wrote its index file, so a section
		// appears in the root index only when its file was produced.
		root.put("hasDesignTops", generateDesignIndexTops(model, model.getProject(), rstFilesLocation, monitor));
		root.put("hasVerificationTops", generateVerificationIndexTops(model, rstFilesLocation, monitor));

                // The E progress bracket covers both the e packages and the e tests.
                monitor.beginLanguage(SpecadorProgressMonitor.SpecadorLanguageKind.E);
                final File edtPackagesLocation = new File(rstFilesLocation, "packages");
                // e package pages go under source/packages, and the index rows built by
                // generateIndexPackages begin with packages/ to match.
                root.put("hasPackages", generateIndexPackages(model, rstFilesLocation, edtPackagesLocation, diagrams, monitor));
                final File testsLocation = new File(rstFilesLocation, "tests");
                // Short-circuit evaluation: without the e nature, or with test export off,
                // generateIndexTests is never called and nothing is written under tests.
                root.put("hasTests", model.hasEdtNature() && model.isExportEdtTests() && generateIndexTests(model, model.getProject(), testsLocation, diagrams, monitor));
                monitor.endLanguage(SpecadorProgressMonitor.SpecadorLanguageKind.E);
		
		final File librariesLocation = new File(rstFilesLocation, "libraries");
		// libraries holds one entry per library page written, each the library file name twice
		// joined by a slash. It is an empty list when the project has neither Verilog nor VHDL
		// nature.
		root.put("libraries", model.hasVlogNature() || model.hasVhdlNature() ? generateIndexLibraries(model, librariesLocation, diagrams, monitor) : Collections.emptyList());

		root.put("hasMacros", generateIndexMacros(model, rstFilesLocation, monitor));
		// With assertion export off, short-circuit evaluation skips the asserts generator
		// entirely.
		root.put("hasAsserts", model.isExportVlogAssertions() && generateIndexAsserts(model, rstFilesLocation, monitor));
		root.put("hasChecks", generateIndexChecks(model, rstFilesLocation, monitor));
		root.put("hasCovergroups", generateIndexCovergroups(model, rstFilesLocation, monitor));
		
		// generate diagrams (skip if pdf)
		if(!model.isForPDF()) {
			generateIndexDiagrams(model, rstFilesLocation, diagrams, monitor);
			root.put("hasDiagrams", !diagrams.isEmpty());
		}
		
		// generate the index file
		final String indexFile = generateIndexFile(model, model.getTitleText(), rstFilesLocation, root, monitor, false);
		
		// generate the configuration file
		generateConfigurationFile(model, model.getTitleText(), rstFilesLocation, indexFile, monitor, false);
		return indexFile;
	}

	/**
	 * Checks a configured custom index before generation; an unset or empty path passes without
	 * checks. A relative path is resolved against the project location and stored back through
	 * setCustomIndexFile. A missing file, or a value ending in neither rst nor md, sets
	 * INVALID_ERROR and throws SpecadorCancelException.
	 */
	private static void validateCustomIndexFile(final SpecadorModel model, final SpecadorProgressMonitor monitor)
			throws SpecadorCancelException {
		if(model.getCustomIndexFilePath() != null && !model.getCustomIndexFilePath().getValue().isEmpty()) {
			File providedIndexFile = new File(model.getCustomIndexFilePath().getValue());
			if(!providedIndexFile.isAbsolute()) {
				providedIndexFile=new File(model.getProject().getLocation().toOSString(), model.getCustomIndexFilePath().getValue());
				model.setCustomIndexFile(providedIndexFile.getAbsolutePath());
			}
			if(!providedIndexFile.exists()) {
				monitor.setExitCodeValue(SpecadorExitCode.INVALID_ERROR);
				throw new SpecadorCancelException("*** Error: Custom index file path does not point to an existing file!");
			} else if(!model.getCustomIndexFilePath().getValue().endsWith("rst") && !model.getCustomIndexFilePath().getValue().endsWith("md")) {
				monitor.setExitCodeValue(SpecadorExitCode.INVALID_ERROR);
				throw new SpecadorCancelException("*** Error: Custom index file is not a reStructuredText/Markdown file!");
			}
		}
	}

	/**
	 * Renders the diagrams index from the labels collected during generation; an empty map writes
	 * no file. Entries are re-sorted by label, then by key, into a LinkedHashMap, so the template
	 * sees a stable order independent of HashMap iteration.
	 */
	private static void generateIndexDiagrams(final SpecadorModel model, final File location, Map<String, String> diagrams, final SpecadorProgressMonitor monitor) {
		if(diagrams.isEmpty()) return;
		
		// Reassigning the parameter changes only the local reference; the caller's map keeps its
		// contents.
		diagrams = diagrams.entrySet().stream().sorted(Comparator.comparing((Map.Entry<String, String> e) -> e.getValue()).thenComparing(e -> e.getKey()))
									.collect(Collectors.toMap(Map.Entry<String, String>::getKey, 
																Map.Entry<String, String>::getValue,(e1, e2) -> e1, LinkedHashMap::new));
		
		final SimpleHash root = FreeMarkerFileGenerator.createDataModel();
		root.put("diagrams", diagrams);
		
		// Each flag is true when any label starts with the given word. The UVM test corresponds to
		// the class component diagrams that generateClass registers with the kind UVM Components.
		// BitField covers struct, record and register diagrams alike.
		root.put("hasBlockDiagrams", diagrams.entrySet().stream().filter(e -> e.getValue().startsWith("Block")).findFirst().isPresent());
		root.put("hasFlowDiagrams", diagrams.entrySet().stream().filter(e -> e.getValue().startsWith("Flow")).findFirst().isPresent());
		root.put("hasSubInstancesDiagrams", diagrams.entrySet().stream().filter(e -> e.getValue().startsWith("Sub-Instances")).findFirst().isPresent());
		root.put("hasSchematicDiagrams", diagrams.entrySet().stream().filter(e -> e.getValue().startsWith("Schematic")).findFirst().isPresent());
		root.put("hasFSMDiagrams", diagrams.entrySet().stream().filter(e -> e.getValue().startsWith("FSM")).findFirst().isPresent());
		root.put("hasUMLInheritanceDiagrams", diagrams.entrySet().stream().filter(e -> e.getValue().startsWith("UML Inheritance")).findFirst().isPresent());
		root.put("hasUMLCollaborationDiagrams", diagrams.entrySet().stream().filter(e -> e.getValue().startsWith("UML Collaboration")).findFirst().isPresent());
		root.put("hasComponentsDiagrams", diagrams.entrySet().stream().filter(e -> e.getValue().startsWith("UVM")).findFirst().isPresent());
		root.put("hasBitFieldDiagrams", diagrams.entrySet().stream().filter(e -> e.getValue().startsWith("BitField")).findFirst().isPresent());
		
		FreeMarkerFileGenerator.generateFile(model, getMessage(templateFile, "index-diagrams"), new File(location, getMessage(rstFile, "index-diagrams")), root, MISC.getName(), monitor);
	}
	
	/**
	 * Copies each attached folder into sourceLocation under the attached folder's own name. An
	 * existing destination is first passed to recursiveClean and a missing one is created, then
	 * the folder's contents are copied in. A null or empty list does nothing, not even mkdirs. One
	 * IOException is logged and ends the whole loop, so any remaining attachments are skipped.
	 */
	private static void copyAttachedFiles(final SpecadorModel model, final File sourceLocation) {
		final List<File> attachedLocations = model.getAttachedLocations();
		try {
			if(attachedLocations != null && !attachedLocations.isEmpty()) {
				sourceLocation.mkdirs();
				for(File attachedLocation : attachedLocations) {
					// Only the attached folder's last name element is kept, so its parent path is
					// not reproduced under the source folder.
					final File destinationDirectory = new File(sourceLocation, attachedLocation.getName());
					if(destinationDirectory.exists()) {
						SpecadorManager.recursiveClean(destinationDirectory);
					} else {
						Files.createDirectory(destinationDirectory.toPath());
					}
					FileUtils.copyDirectory(attachedLocation, destinationDirectory);
				}
			}
		} catch (IOException e) {
			SpecadorManager.INSTANCE.logError(model.getProject(), e);
		}
	}


	/** Method that generates the configuration file for sphinx 
	 * @param isPreview */
	private static void generateConfigurationFile(final SpecadorModel model, final String title, final File location, final String index, final IProgressMonitor progressMonitor, boolean isPreview) {
		// Fills the Sphinx configuration data model and writes it to location/configurationFile.
		// The template name is built from the output format. index carries the root document's
		// base name, for example index, or docs/guide/intro for a custom index inside an attached
		// folder.
		final SimpleHash root = FreeMarkerFileGenerator.createDataModel();
		root.put("project", title);
		root.put("copyright", model.getCopyright());
		root.put("author", model.getAuthor());
		root.put("version", model.getVersion());
		root.put("specador_version", SpecadorManager.getVersion());
		root.put("hasCode", model.getExportSourceCode());
		// styleVerbatimComments is true only for the OLD_VERBATIM comment format.
		root.put("styleVerbatimComments", DVTComment.CommentFormat.OLD_VERBATIM.equals(model.getDocFormattingType()));
		root.put("location", location.getAbsolutePath());
		root.put("isPreview",isPreview);
		root.put("index",index);
		
		FreeMarkerFileGenerator.generateFile(model, getMessage(configurationTemplateFile, model.getOutputFormat().toString()), 
				new File(location, configurationFile), 
				root, 
				MISC.getName(),
				progressMonitor);
	}
	
	/**
	 * Returns the extension-less base name the custom index takes inside the source folder. It
	 * stays index unless a custom index is configured and its parent folder lies inside one of the
	 * attached folders. In that case the first such folder in list order supplies the name, and
	 * the path below it is kept.
	 */
	private static String getSourceIndexBaseName(final SpecadorModel model) {
		// By default we keep the default index file (index.html or index.pdf for the global one)
		String baseName = "index";

		if(model.getCustomIndexFilePath() != null && !model.getCustomIndexFilePath().getValue().isEmpty()) {
			File providedIndexFile = new File(model.getCustomIndexFilePath().getValue());
			try {
				if(!providedIndexFile.isAbsolute()) {
					providedIndexFile = new File(model.getProject().getLocation().toOSString(), model.getCustomIndexFilePath().getValue());
				}
				
				// Canonical paths resolve symbolic links and dot segments, so the startsWith test
				// compares real locations. Path.startsWith matches whole name elements, so
				// /p/docs2 is not treated as inside /p/docs.
				Path providedIndexPath = providedIndexFile.getCanonicalFile().toPath();
				Path providedIndexParentPath = providedIndexFile.getParentFile().getCanonicalFile().toPath();
				// Check if any of the folders we copy into the documentation is a common path beginning between the custom index's path and the documentation folder.
				// If so, we need to keep the folder structure in the source folder in order to cover any cross referencing
				for(File attached : model.getAttachedLocations()) {
					Path attachedPath = attached.getCanonicalFile().toPath();
					if(providedIndexParentPath.startsWith(attachedPath)) {
						final String indexPath = FilenameUtils.removeExtension(providedIndexPath.toString());
						// Keeps the path below the attached folder, prefixed by the folder's name;
						// e.g. /p/docs/guide/intro.rst with attachment "docs" gives
						// docs/guide/intro.
						baseName = attached.getName() + indexPath.substring(attachedPath.toString().length());
						return baseName;
					}
				}
			} catch (Exception e) {
				// Any failure, for example while canonicalising, is logged and the default index
				// name is kept.
				SpecadorManager.INSTANCE.logError(model.getProject(), e);
			}
		}
		
		return baseName;
	}
	
	/** Method that generates the index rst file 
	 * @param isPreview */
	private static String generateIndexFile(final SpecadorModel model, final String title, final File location, final SimpleHash root, final IProgressMonitor progressMonitor, boolean isPreview) {
		// Writes the root document and returns its base name. Outside preview, a custom index is
		// copied into the source folder under the name from getSourceIndexBaseName, keeps its own
		// extension and replaces any existing copy. Otherwise title is added to root and the index
		// template is rendered to the default index file. On IOException the error is logged and
		// index is returned.
		try {
			// By default we keep the default index file (index.html or index.pdf for the global one)
			String sourceIndexBaseName = getSourceIndexBaseName(model);	
			
			// If a custom index file is provided, we copy it in the source folder under the computed base name
			if(!isPreview && model.getCustomIndexFilePath() != null && !model.getCustomIndexFilePath().getValue().isEmpty()) {
				File providedIndexFile = new File(model.getCustomIndexFilePath().getValue());
				if(!providedIndexFile.isAbsolute()) {
					providedIndexFile=new File(model.getProject().getLocation().toOSString(), model.getCustomIndexFilePath().getValue());
				}

				String customFileExtension = FilenameUtils.getExtension(model.getCustomIndexFilePath().getValue());
				// For example base name docs/guide/intro with extension md gives
				// source/docs/guide/intro.md, replacing the copy that attached-folder copying
				// already placed there. Parent folders are created first.
				final File targetIndexFileInSourceDir = Paths.get(location.getAbsolutePath(), sourceIndexBaseName + "."+customFileExtension).toFile();
				targetIndexFileInSourceDir.getParentFile().mkdirs();
				Files.copy(providedIndexFile.toPath(), targetIndexFileInSourceDir.toPath(), StandardCopyOption.REPLACE_EXISTING);
				return sourceIndexBaseName;
			} else {
				// else the generator creates the index file
				root.put("project", title);
				
				// generate the index file from the template
				final File defaultIndexFile = new File(location, getMessage(indexFile, "rst"));
				FreeMarkerFileGenerator.generateFile(model, getMessage(templateFile, "index"), defaultIndexFile, root, MISC.getName(), progressMonitor);
				return "index";
			}
		} catch (IOException e) {
			SpecadorManager.INSTANCE.logError(model.getProject(), e);
		}
		return "index";
	}
	
	/** Checks if the current project has design tops */
	public boolean hasTops(final IProject project, final SpecadorModel model) {
		return !getDesignTops(project, model).isEmpty();
	}
	
	/**
	 * Design tops are looked up only when Verilog or VHDL libraries are being exported. The result
	 * is empty when no top configuration properties exist, no elaboration manager is available, or
	 * the manager reports null tops; the remaining tops are filtered per language. The lookup is
	 * repeated on every call, and the module, interface, entity and architecture generators call
	 * it once per element.
	 */
	private static List<IRfDesignElement> getDesignTops(final IProject project, final SpecadorModel model) {
		if((model.hasVlogNature() && model.isExportVlogLibraries())
				|| (model.hasVhdlNature() && model.isExportVhdlLibraries())
				) {
			// without top configuration properties there are no tops to list
			if(BuildConfigManager.getTopConfigurationProperties(project).isEmpty()) {
				return Collections.emptyList();
			}
			final ELManager elManager = RfMixedLangManager.getInstance().getELManager(project);
			if(elManager==null){
				return Collections.emptyList();
			}
			List<IRfDesignElement> tops = elManager.getTopDesigns(false);
			if(tops == null) return Collections.emptyList();
			tops = tops.stream().filter(top -> !(LanguageContributor.get(top.getLanguageKind()).shouldFilter(top))).collect(Collectors.toList());
			return tops;
		} else {
			return Collections.emptyList();
		}
	}
	
	/** Method that generates the design tops index rst file */
	private static boolean generateDesignIndexTops(final SpecadorModel model, final IProject project, final File location, final IProgressMonitor progressMonitor) {
		final List<IRfDesignElement> topDesigns = getDesignTops(project, model);
		if(topDesigns.isEmpty()) return false;
		location.mkdirs();
		final SimpleHash root = FreeMarkerFileGenerator.createDataModel();
		root.put("elements", topDesigns.stream().map(t -> LanguageContributor.get(t.getLanguageKind()).getDesignTopFile(t)).collect(Collectors.toList()));
		root.put("title", "Design Tops");
		FreeMarkerFileGenerator.generateFile(model, 
				getMessage(templateFile, "index-elements"), //template file name
				new File(location, getMessage(rstFile, "index-tops")), //full destination file path
				root,
				MISC.getName(),
				progressMonitor);
		return true;
	}
	
	/** returns specman and uvm top modules */
	private static Set<IRfNamedElement> getVerificationTops(final SpecadorModel model) {
		final Set<IRfNamedElement> topVerificationTests = new TreeSet<>((o1, o2) -> o1.getName().compareTo(o2.getName()));
		if(model.hasVlogNature()){
			topVerificationTests.addAll(LanguageContributor.get(VLOG).getVerificationTops(model));
		}
		if(model.hasEdtNature()){
			topVerificationTests.addAll(LanguageContributor.get(LanguageKind.E).getVerificationTops(model));
		}
		return topVerificationTests;
	}
	
	/** Method that generates the e and uvm tops. */
	private static boolean generateVerificationIndexTops(final SpecadorModel model, final File location, final IProgressMonitor progressMonitor) {
		final Set<IRfNamedElement> topVerificationTests = getVerificationTops(model);
		
		if(topVerificationTests.isEmpty()) {
			return false;
		}
		
		final SimpleHash root = FreeMarkerFileGenerator.createDataModel();
		location.mkdirs();
		
		// The capacity is twice the top count because each top adds two strings.
		final List<String> verificationTopsWithDisplayNames = new ArrayList<>(2*topVerificationTests.size());
		for(IRfNamedElement t : topVerificationTests) {
			verificationTopsWithDisplayNames.add(LanguageContributor.get(t.getLanguageKind()).getVerificationTopPath(t) + "/" +t.getName());
			if(t.getLanguageKind().equals(LanguageKind.VLOG))verificationTopsWithDisplayNames.add("Class " + t.getName());
			else verificationTopsWithDisplayNames.add("");
		}
		root.put("hasDisplayNames", true);
		root.put("elements", verificationTopsWithDisplayNames);
		root.put("title", "Verification Tops");
		
		FreeMarkerFileGenerator.generateFile(model, 
				getMessage(templateFile, "index-elements"), //template file name
				new File(location, getMessage(rstFile, "index-verification-tops")), //full destination file path
				root,
				MISC.getName(), 
				progressMonitor);
		return true;
	}
	
        /**
         * Generates every e package page and lists the packages that produced a file. Generation
         * happens inside the filter, so a package whose generatePackageELang returns false is
         * neither written nor listed. Sorting happens after generation and only orders the index
         * rows, each packages/package name/name.
         */
        private static boolean generateIndexPackages(final SpecadorModel model, final File rootLocation, final File edtLocation, final Map<String, String> diagrams, final SpecadorProgressMonitor progressMonitor) {
                final SimpleHash root = FreeMarkerFileGenerator.createDataModel();
                final List<IPackageWrapper> packages = new LinkedList<>();
                // generate e packages
                packages.addAll(LanguageContributor.get(LanguageKind.E).getPackages(model).stream().filter(pkg -> generatePackageELang(model, pkg, edtLocation, diagrams, progressMonitor)).collect(Collectors.toList()));
                if(packages.isEmpty()) return false;
                packages.sort(ALPHABETIC_COMPARATOR);
                root.put("title", "Packages");
                root.put("elements", packages.stream().map(element -> "packages/" + element.getPackageName() + "/" + element.getName()).collect(Collectors.toList()));
                FreeMarkerFileGenerator.generateFile(model, 
                                getMessage(templateFile, "index-elements"), //template file name
                                new File(rootLocation, getMessage(rstFile, "index-packages")), //full destination file path
                                root,
                                MISC.getName(),
                                progressMonitor);
                return true;
        }
	
	/** Method that generates the libraries index file */
	private static List<String> generateIndexLibraries(final SpecadorModel model, final File location, final Map<String, String> diagrams, final SpecadorProgressMonitor progressMonitor) {
            final List<ILibraryWrapper> libraries = new LinkedList<>();
            final List<ILibraryWrapper> verilogLibraries = LanguageContributor.get(VLOG).getSelectedLibraries(model);
            final List<ILibraryWrapper> vhdlLibraries = LanguageContributor.get(VHDL).getSelectedLibraries(model);
            final boolean mixedLibraries = !verilogLibraries.isEmpty() && !vhdlLibraries.isEmpty();
            // Both flags are computed from the selections before generation, so a selected library
            // that ends up writing nothing still counts toward them.
            final boolean singleLibrary = verilogLibraries.size() + vhdlLibraries.size() == 1;
			
		// generate the verilog libraries
		progressMonitor.beginLanguage(SpecadorLanguageKind.VLOG);
		// The filter both generates each library and keeps only those whose generator returned
		// true.
		libraries.addAll(verilogLibraries.stream().filter(lib -> generateLibraryVerilog(model, lib, diagrams, location, progressMonitor, mixedLibraries, !singleLibrary)).collect(Collectors.toList()));
		progressMonitor.endLanguage(SpecadorLanguageKind.VLOG);
		// generate vhdl libraries
		progressMonitor.beginLanguage(SpecadorLanguageKind.VHDL);
		libraries.addAll(vhdlLibraries.stream().filter(l -> generateLibraryVHDL(model, l, location, diagrams, progressMonitor, mixedLibraries, !singleLibrary)).collect(Collectors.toList()));
		progressMonitor.endLanguage(SpecadorLanguageKind.VHDL);
		
		// When no library page was written, the result is an empty list and no index-libraries
		// file is created.
		if(libraries.isEmpty()) return Collections.emptyList();
		
		libraries.sort(ALPHABETIC_COMPARATOR);
		
		// Each entry names a library page inside its own folder, for example work/work, in
		// alphabetical order.
		final List<String> libraryFileNames = libraries.stream().map(library -> library.getFileName() + "/" + library.getFileName()).collect(Collectors.toList());
		if(!singleLibrary) {
			final SimpleHash root = FreeMarkerFileGenerator.createDataModel();
			root.put("title", "Libraries");
			root.put("elements", libraryFileNames);
			location.mkdirs();
			FreeMarkerFileGenerator.generateFile(model, 
					"index-elements.rst.ftl",
					new File(location, "index-libraries.rst"),
					root,
					MISC.getName(),
					progressMonitor);
		}
		
		return libraryFileNames;
	}

	

	/**
	 * Collects Verilog defined and undefined control defines, defines and ifndef guards, plus e
	 * macro groups; when all of them are empty no page is written. Each list is sorted in place,
	 * so the lists returned by the contributors are reordered.
	 */
	private static boolean generateIndexMacros(final SpecadorModel model, File location, IProgressMonitor progressMonitor) {
		final List<IFreeMarkerWrapper> definedControlDefines = LanguageContributor.get(VLOG).getDefinedControlDefines(model);
		final List<IFreeMarkerWrapper> undefinedControlDefines = LanguageContributor.get(VLOG).getUndefinedControlDefines(model);
		final List<IFreeMarkerWrapper> defines = LanguageContributor.get(VLOG).getDefines(model);
		final List<IFreeMarkerWrapper> ifndefGuards = LanguageContributor.get(VLOG).getIfndefGuards(model);
		final Map<String, List<IFreeMarkerWrapper>> macros = LanguageContributor.get(LanguageKind.E).getMacros(model);
		
		if(definedControlDefines.isEmpty() && undefinedControlDefines.isEmpty() && defines.isEmpty() && ifndefGuards.isEmpty() && macros.isEmpty()) return false;
		
		final SimpleHash root = FreeMarkerFileGenerator.createDataModel();
		root.put("format", model.getOutputFormat().toString());
		definedControlDefines.sort(ALPHABETIC_COMPARATOR);
		root.put("definedControlDefines", definedControlDefines);
		undefinedControlDefines.sort(ALPHABETIC_COMPARATOR);
		root.put("undefinedControlDefines", undefinedControlDefines);
		defines.sort(ALPHABETIC_COMPARATOR);
		root.put("defines", defines);
		ifndefGuards.sort(ALPHABETIC_COMPARATOR);
		root.put("ifndefGuards", ifndefGuards);
		// Every e macro group becomes a top-level data model key named by its map key, beside the
		// fixed Verilog keys.
		for(Map.Entry<String, List<IFreeMarkerWrapper>> macro : macros.entrySet()) {
			final List<IFreeMarkerWrapper> macrosList = macro.getValue();
			macrosList.sort(ALPHABETIC_COMPARATOR);
			root.put(macro.getKey(), macrosList);
		}
		FreeMarkerFileGenerator.generateFile(model, 
				getMessage(templateFile, "index-macros"), //template file name
				new File(location, getMessage(rstFile, "index-macros")), //full destination file path
				root,
				MISC.getName(),
				progressMonitor);
		return true;
	}

	/**
	 * Writes the assertions index only when the project has the Verilog nature id checked here and
	 * the contributor returns assertions. Any exception is logged and treated as no page.
	 */
	private static boolean generateIndexAsserts(final SpecadorModel model, final File location, final IProgressMonitor progressMonitor) {
		try {
			if(!model.getProject().hasNature("ro.evvono.vlogdt.VlogNature")) return false;
			
			final List<IAssertWrapper> assertions = LanguageContributor.get(VLOG).getAssertions(model.getProject());
			
			if(assertions.isEmpty()) return false;

			final SimpleHash root = FreeMarkerFileGenerator.createDataModel();
			
			root.put("format", model.getOutputFormat().toString());
			// The assertions are partitioned by isConcurrentAssertion into an immediate list and a
			// concurrent list.
			root.put("immediateAssertions", assertions.stream().filter(a -> !a.isConcurrentAssertion()).collect(Collectors.toList()));
			root.put("concurrentAssertions", assertions.stream().filter(a -> a.isConcurrentAssertion()).collect(Collectors.toList()));
			FreeMarkerFileGenerator.generateFile(model, 
					getMessage(templateFile, "index-asserts"), //template file name
					new File(location, getMessage(rstFile, "index-asserts")), //full destination file path
					root,
					MISC.getName(),
					progressMonitor);
			return true;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return false;
	}
	
	/**
	 * Checks index for e only; hasCode is forced to false for this page.
	 */
	private static boolean generateIndexChecks(final SpecadorModel model, final File location, final IProgressMonitor progressMonitor) {
		if(!model.hasEdtNature()) return false;
		
		final List<IFreeMarkerWrapper> checks = LanguageContributor.get(LanguageKind.E).getChecks(model);
		
		if(checks.isEmpty()) return false;

		final SimpleHash root = FreeMarkerFileGenerator.createDataModel();
		
		root.put("hasCode", false);
		root.put("format", model.getOutputFormat().toString());
		root.put("checks", checks);
		FreeMarkerFileGenerator.generateFile(model, 
				getMessage(templateFile, "index-checks"), //template file name
				new File(location, getMessage(rstFile, "index-checks")), //full destination file path
				root,
				MISC.getName(),
				progressMonitor);
		return true;
	}
	
	/**
	 * Runs when either nature is present, but always asks both contributors. The resulting list
	 * holds Verilog covergroups, then e covergroups, unsorted.
	 */
	private static boolean generateIndexCovergroups(final SpecadorModel model, final File location, final IProgressMonitor progressMonitor) {
		if(!model.hasVlogNature() && !model.hasEdtNature()) return false;
		
		final List<IFreeMarkerWrapper> covergroups = new ArrayList<>();
		covergroups.addAll(LanguageContributor.get(VLOG).getCovergroups(model));
		covergroups.addAll(LanguageContributor.get(LanguageKind.E).getCovergroups(model));
		
		if(covergroups.isEmpty()) return false;

		final SimpleHash root = FreeMarkerFileGenerator.createDataModel();
		
		root.put("hasCode", false);
		
		root.put("format", model.getOutputFormat().toString());
		root.put("covergroups", covergroups);
		FreeMarkerFileGenerator.generateFile(model, 
				getMessage(templateFile, "index-covergroups"), //template file name
				new File(location, getMessage(rstFile, "index-covergroups")), //full destination file path
				root,
				MISC.getName(), 
				progressMonitor);
		return true;
	}
	
	/**
	 * True only for the JAVADOC comment format. The model's formatting type must be non-null,
	 * because equals is called on it.
	 */
	private static boolean isJavadocFormat(final SpecadorModel model) {
		return model.getDocFormattingType().equals(JAVADOC);
	}

	/** Method that generates the files for a verilog library */
	private static boolean generateLibraryVerilog(final SpecadorModel model, final ILibraryWrapper lib, final Map<String, String> diagrams, final File rootLocation, final IProgressMonitor progressMonitor, boolean mixedLibraries, boolean showTitle) {
		if(!model.isExportVlogLibraries() || !model.getVlogSelectedLibraryNames().contains(lib.getName())) return false;
		final File location = new File(rootLocation, lib.getFileName());
		final SimpleHash root = FreeMarkerFileGenerator.createDataModel();
		root.put("format", model.getOutputFormat().toString());
		root.put("name", lib.getFormatedName());
		root.put("unformatedname", lib.getName());
		root.put("hasCode", !model.isForPDF() && model.getExportSourceCode());
		root.put("id", lib.getID());
		// The language value is added only when Verilog and VHDL libraries are mixed.
		if(mixedLibraries) root.put("language", "SV");
		root.put("showTitle", showTitle);
		root.put("isJavadoc", isJavadocFormat(model));
		
		final List<IModuleWrapper> modules = lib.getModules(model);
		final List<IClassWrapper> classes = lib.getClasses();
		final List<IInterfaceWrapper> interfaces = lib.getInterfaces(model);
		List<IPackageWrapper> packages = lib.getPackages(model);
		
		final File modulesLocation = new File(location, "modules");
		final File classesLocation = new File(location, "classes");
		final File interfaceLocation = new File(location, "interfaces");
		File packageLocation = new File(location, "packages");
		
		// Module and interface diagrams go under their own diagrams subfolders, while
		// library-level struct bitfield diagrams go under the library folder's diagrams.
		final File moduleDiagramsLocation = new File(modulesLocation, "diagrams");
                final File interfaceDiagramsLocation = new File(interfaceLocation, "diagrams");

		modules.stream().forEach(m -> generateModule(model, m, modulesLocation, diagrams, moduleDiagramsLocation, progressMonitor, false));
		
		classes.stream().forEach(c -> generateClass(model, c, classesLocation, diagrams, progressMonitor, false));
		
                interfaces.stream().forEach(i -> generateInterface(model, i, interfaceLocation, interfaceDiagramsLocation, progressMonitor));
        	
		// The filter generates each package under packages and keeps only those that wrote a page.
		packages = packages.stream().filter(p-> generatePackageVerilog(model, p, packageLocation, diagrams, progressMonitor)).collect(Collectors.toList());
		
		modules.sort(ALPHABETIC_COMPARATOR);
		classes.sort(ALPHABETIC_COMPARATOR);
		interfaces.sort(ALPHABETIC_COMPARATOR);
		packages.sort(ALPHABETIC_COMPARATOR);
		
		root.put("modules", modules);
		root.put("classes", classes);
		root.put("interfaces", interfaces);
		root.put("packages", packages);
		root.put("verilog", true);
		
		// generate global typedefs - from all packages
		final List<IFreeMarkerWrapper> typedefs = lib.getTypedefs();
		// Optional keys are set only when their lists are non-empty, so the template sees them as
		// absent otherwise.
		if(!typedefs.isEmpty()) root.put("typedefs", typedefs);
		
		// generate enums
		final List<IFreeMarkerWrapper> enums = lib.getEnums();
		if(!enums.isEmpty()) root.put("enums", enums);
		
		// generate structs
		final List<IFreeMarkerWrapper> structs = lib.getStructs();
		if(!structs.isEmpty()) {
			// generate all bitfield diagrams concurrently
			if(model.getBitfieldDiagram()) {
				// Bitfield diagrams are built in a parallel stream, and each task sets the result
				// only on its own struct. No diagrams map entries are added for library-level
				// structs, unlike package structs.
				structs.parallelStream().forEach(struct -> ((IStructWrapper)struct).setBitField(((IStructWrapper)struct).generateBitfieldDiagram(new File(location, "diagrams"), progressMonitor)));
			}
			root.put("structs", structs);
			// structsIndexes is computed after the bitfield step; generateStructFiles returns an
			// empty list below its threshold.
			root.put("structsIndexes", generateStructFiles(model, structs, lib.getName(), location, progressMonitor));
		}
		
		// generate functions
		final List<IFreeMarkerWrapper> functions = lib.getFunctions();
		final List<IFreeMarkerWrapper> DPIexports = lib.getDPIExports();
		final List<IFreeMarkerWrapper> DPIimports = lib.getDPIImports();
		final List<IFreeMarkerWrapper> tasks = lib.getTasks();
		if(!functions.isEmpty()) root.put("functions", functions);
		if(!DPIexports.isEmpty()) root.put("DPIexports", DPIexports);
		if(!DPIimports.isEmpty()) root.put("DPIimports", DPIimports);
		if(!tasks.isEmpty()) root.put("tasks", tasks);

		// generate events
		final List<IFreeMarkerWrapper> events = lib.getEvents();
		if(!events.isEmpty()) root.put("events", events);
		
		// generate code files
		typedefs.forEach(t -> generateCode(model, t, progressMonitor, location));
		enums.forEach(e -> generateCode(model, e, progressMonitor, location));
		structs.forEach(e -> generateCode(model, e, progressMonitor, location));
		functions.forEach(fi -> generateCode(model, fi, progressMonitor, location));
		DPIexports.forEach(df -> generateCode(model, df, progressMonitor, location));
		DPIimports.forEach(df -> generateCode(model, df, progressMonitor, location));
		tasks.forEach(t -> generateCode(model, t, progressMonitor, location));
		
		// A library with none of these kinds writes no page and is dropped from the libraries
		// index.
		if(modules.isEmpty() && classes.isEmpty() && interfaces.isEmpty() && packages.isEmpty() && typedefs.isEmpty() && enums.isEmpty() && structs.isEmpty() && functions.isEmpty() && DPIexports.isEmpty() && DPIimports.isEmpty() && tasks.isEmpty() && events.isEmpty()) return false;
		
		location.mkdirs();
		
		FreeMarkerFileGenerator.generateFile(model, 
				getMessage(templateFile, "library"), //template file name
				new File(location, lib.getFileName() + ".rst"), //full destination file path
				root,
				SpecadorLanguageKind.VLOG.getName(),
				progressMonitor,
				1);
		
		return true;
	}

	/** Generates files for a given module */
	private static void generateModule(final SpecadorModel model, final IModuleWrapper adapter, final File location, final Map<String, String> diagrams, final File diagramsLocation, final IProgressMonitor progressMonitor, final boolean isPreview) {
		final SimpleHash root = FreeMarkerFileGenerator.createDataModel();
		// look for external comments and override them
		SpecadorExternalMarkdownHandler.loadExternalMarkdownComments(adapter);
		root.put("format", model.getOutputFormat().toString());
		root.put("hasCode", !model.isForPDF() && model.getExportSourceCode());
		root.put("unformatedname", adapter.getName());
		root.put("name", adapter.getFormatedName());
		root.put("id", adapter.getID());
		root.put("isPreview", isPreview);
		root.put("isJavadoc", isJavadocFormat(model));
		root.put("declaration", adapter.getDeclarationLocation());
		
		final List<IClassWrapper> classes = adapter.getClasses();
		if(!classes.isEmpty()){
			if(!isPreview) {
				final File classesLocation = new File(location, adapter.getName());
				classesLocation.mkdirs();
				classes.stream().forEach(c -> generateClass(model, c, classesLocation, diagrams, progressMonitor, false));
			}
			root.put("classes", classes);
		}
		
		root.put("parameters", adapter.getParameters());
		root.put("ports", adapter.getPorts());
		// Variables and localparams are listed only when their model options are on; otherwise
		// empty lists keep the keys defined.
		root.put("variables", model.isExportVlogModulesVariables() ? adapter.getVariables() : Collections.emptyList());
		root.put("typedefs", adapter.getTypeAliases());
		root.put("structs", adapter.getStructTypeAliases());
		root.put("comment", adapter.getComment());
		root.put("commentLine", adapter.getCommentLine());
		root.put("line", adapter.getDeclarationLine());
		root.put("localparams", model.isExportVlogLocalparams() ? adapter.getLocalparams() : Collections.emptyList());
		if(model.isExportVlogAssertions()) {
			root.put("assertions", adapter.getAssertions());
		}

		// FSM entries are registered for every always block that has FSMs, whether or not FSM
		// diagram generation is enabled below. Each key is the module id, then -fsm-, then the FSM
		// name.
		final List<IAlwaysBlockWrapper> alwaysBlocks = adapter.getAlwaysBlocks();
		for(IAlwaysBlockWrapper alwaysBlock : alwaysBlocks) {
			if(alwaysBlock.containsFSMDiagrams()) {
				for(String fsm : alwaysBlock.getFSMDiagrams()){
					diagrams.put(adapter.getID() + "-fsm-" + fsm, getMessage(diagramOf, "FSM", adapter.getName() + "." + fsm));
				}
			}
		}
		
		final List<IRfDesignElement> topDesigns = getDesignTops(model.getProject(), model);
		
		root.put("alwaysBlocks", alwaysBlocks);
		root.put("functions", adapter.getFunctions());
		root.put("tasks", adapter.getTasks());
		root.put("clockingBlocks", adapter.getClockingBlocks());
		root.put("events", adapter.getEvents());
		
		root.put("instances", topDesigns.isEmpty() ? Collections.emptyList() : adapter.getInstances(topDesigns));
		
		// subInstances is empty without design tops, so the flow, sub-instances and schematic
		// diagrams below also need tops.
		final Map<String, List<IDesignInstanceWrapper>> subInstances = topDesigns.isEmpty() ? Collections.emptyMap() : adapter.getSubInstances();
		root.put("submodules", subInstances);
		root.put("isDesignTop", !topDesigns.isEmpty() && topDesigns.contains(adapter.getNamedElement()));
		
		// Short-circuit evaluation runs each diagram generator only when its option is on. Each
		// diagram's flag and map entry follow the generator's own return value.
		final boolean hasBlockDiagram = model.getDesignBlockDiagram() && adapter.generateBlockDiagram(diagramsLocation, progressMonitor);
		final boolean hasFlowDiagram = model.getDesignFlowDiagram() && !subInstances.isEmpty() && adapter.generateFlowDiagram(diagramsLocation, progressMonitor, model.getDesignDiagramsFiltersSet());
		final boolean hasSubInstancesDiagram = model.getDesignSubInstancesDiagram() && !subInstances.isEmpty() && adapter.generateSubInstancesDiagram(diagramsLocation, progressMonitor, model.getDesignDiagramsFiltersSet());
		final boolean hasSchematicDiagram = model.getDesignSchematicDiagram() && !subInstances.isEmpty() && adapter.generateSchematicDiagram(diagramsLocation, progressMonitor, model.getDesignDiagramsFiltersSet());
		
		root.put("hasFlowDiagram", hasFlowDiagram);
		root.put("hasSubInstancesDiagram", hasSubInstancesDiagram); 
		root.put("hasSchematicDiagram", hasSchematicDiagram);
		root.put("hasBlockDiagram", hasBlockDiagram);
		
		if(hasBlockDiagram) diagrams.put(adapter.getID() + "-block", getMessage(diagramOf, "Block", adapter.getName()));
		if(hasFlowDiagram) diagrams.put(adapter.getID() + "-flow", getMessage(diagramOf, "Flow", adapter.getName()));
		if(hasSubInstancesDiagram) diagrams.put(adapter.getID() + "-subinstances", getMessage(diagramOf, "Sub-Instances", adapter.getName()));
		if(hasSchematicDiagram) diagrams.put(adapter.getID() + "-schematic", getMessage(diagramOf, "Schematic", adapter.getName()));
		
		// FSM diagram files are written here without checking a result; their map entries were
		// added earlier.
		if(model.getFSMDiagrams()) {
			adapter.generateFSMDiagrams(diagramsLocation, progressMonitor); 
		}
		
		// generate rst file
		FreeMarkerFileGenerator.generateFile(model, 
				getMessage(templateFile, "module"), //template file name
				new File(location, getMessage(rstFile, adapter.getName())), //full destination file path
				root,
				SpecadorLanguageKind.VLOG.getName(),
				progressMonitor,
				1);
		
		generateCode(model, adapter, progressMonitor, location);
	}

	/**
	 * Renders a Verilog interface page. Unlike modules it takes no diagrams map and no isPreview
	 * argument: preview comes from model.isPreviewMode(). A generated block diagram is not
	 * registered for the diagrams index. hasCode here requires HTML output, not merely non-PDF
	 * output.
	 */
	private static void generateInterface(final SpecadorModel model, final IInterfaceWrapper adapter, final File location, final File diagramsLocation, final IProgressMonitor progressMonitor) {
		final SimpleHash root = FreeMarkerFileGenerator.createDataModel();
		// look for external comments
		SpecadorExternalMarkdownHandler.loadExternalMarkdownComments(adapter);
		root.put("format", model.getOutputFormat().toString());
		root.put("hasCode", model.getOutputFormat().equals(OutputFormat.HTML) && model.getExportSourceCode());
		root.put("unformatedname", adapter.getName());
		root.put("name", adapter.getFormatedName());
		root.put("id", adapter.getID());
		root.put("declaration", adapter.getDeclarationLocation());
		root.put("isPreview", model.isPreviewMode());
		root.put("isJavadoc", isJavadocFormat(model));
		final List<IRfDesignElement> topDesigns = getDesignTops(model.getProject(), model);
		
		root.put("parameters", adapter.getParameters());
		root.put("ports", adapter.getPorts());
		root.put("line", adapter.getDeclarationLine());
		root.put("variables", adapter.getVariables());
		root.put("comment", adapter.getComment());
		root.put("commentLine", adapter.getCommentLine());
		root.put("functions", adapter.getFunctions());
		root.put("tasks", adapter.getTasks());
		root.put("clockingBlocks", adapter.getClockingBlocks());
		root.put("events", adapter.getEvents());
		root.put("modports", adapter.getModports());
		// Instances are listed only when design tops exist.
		root.put("instances", topDesigns.isEmpty() ? Collections.emptyList() : adapter.getInstances(topDesigns));
		root.put("hasBlockDiagram", model.getDesignBlockDiagram() && adapter.generateBlockDiagram(diagramsLocation, progressMonitor));
		root.put("localparams", model.isExportVlogLocalparams() ? adapter.getLocalparams() : Collections.emptyList());
		
		if(model.isExportVlogAssertions()) {
			root.put("assertions", adapter.getAssertions());
		}
		
		// generate rst file
		FreeMarkerFileGenerator.generateFile(model, 
				getMessage(templateFile, "interface"), //template file name
				new File(location, getMessage(rstFile, adapter.getName())), //full destination file path
				root,
				SpecadorLanguageKind.VLOG.getName(),
				progressMonitor,
				1);
		
		generateCode(model, adapter, progressMonitor, location);
	}
	/** Generates the package verilog files */
	private static boolean generatePackageVerilog(final SpecadorModel model, final IPackageWrapper pkg, final File rootLocation, final Map<String, String> diagrams, final IProgressMonitor progressMonitor) {
		final File location = new File(rootLocation, pkg.getName());
		final SimpleHash root = FreeMarkerFileGenerator.createDataModel();
		// look for external comments and override them
		SpecadorExternalMarkdownHandler.loadExternalMarkdownComments(pkg);
		root.put("format", model.getOutputFormat().toString());
		root.put("name", pkg.getFormatedName());
		root.put("fullName", pkg.getName());
		root.put("unformatedname", pkg.getName());
		root.put("id", pkg.getID());
		root.put("hasCode", !model.isForPDF() && model.getExportSourceCode());
		root.put("isJavadoc", isJavadocFormat(model));
		
		final List<IFreeMarkerWrapper> typedefs = pkg.getTypedefs();
		final List<IFreeMarkerWrapper> variables = pkg.getVariables();
		final List<IFreeMarkerWrapper> enums = pkg.getEnums();
		final List<IFreeMarkerWrapper> parameters = pkg.getParameters();
		final List<IFreeMarkerWrapper> localparams = pkg.getLocalParameters();
		
		final List<IFreeMarkerWrapper> structs = pkg.getStructs();
		if(model.getBitfieldDiagram()) {
			// Struct diagrams go under the package folder's diagrams, and the parallel stream sets
			// each result only on its own struct.
			structs.parallelStream().forEach(struct -> ((IStructWrapper)struct).setBitField(((IStructWrapper)struct).generateBitfieldDiagram(new File(location, "diagrams"), progressMonitor)));
			for(IFreeMarkerWrapper s : structs) {
				// With bitfield diagrams on, every struct gets an entry whatever its diagram
				// result. The key is the struct id, a dash and the struct name, and the label uses
				// package.struct.
				diagrams.put(s.getID() + "-" +s.getName(), getMessage(SpecadorConstants.diagramOf, "BitField", pkg.getName() + "." + s.getName()));
			}
		}
		
		root.put("typedefs", typedefs);
		// Only the listing of variables is gated by the option; the code pages below are requested
		// for every variable.
		root.put("variables", model.isExportVlogPackagesVariables() ? variables : Collections.emptyList());
		root.put("enums", enums);
		root.put("parameters", parameters);
		root.put("localparams", model.isExportVlogLocalparams() ? localparams : Collections.emptyList());
		
		
		root.put("structs", structs);
		root.put("structsIndexes", generateStructFiles(model, structs, pkg.getName(), location, progressMonitor));
		
		final List<IFreeMarkerWrapper> functions = pkg.getFunctions();
		final List<IFreeMarkerWrapper> DPIexports = pkg.getDPIExports();
		final List<IFreeMarkerWrapper> DPIimports = pkg.getDPIImports();
		final List<IFreeMarkerWrapper> tasks = pkg.getTasks();
		
		root.put("functions", functions);
		root.put("DPIexports", DPIexports);
		root.put("DPIimports", DPIimports);
		root.put("tasks", tasks);
		root.put("events", pkg.getEvents());
		
		final List<IClassWrapper> classes = pkg.getClasses();
		if(!classes.isEmpty()){
			location.mkdirs();
			classes.stream().forEach(c -> generateClass(model, c, location, diagrams, progressMonitor, false));
			root.put("classes", classes);
		}
		
		// generate code files
		typedefs.forEach(t -> generateCode(model, t, progressMonitor, location));
		variables.forEach(v -> generateCode(model, v, progressMonitor, location));
		enums.forEach(e -> generateCode(model, e, progressMonitor, location));
		structs.forEach(e -> generateCode(model, e, progressMonitor, location)); 
		functions.forEach(f -> generateCode(model, f, progressMonitor, location));
		DPIexports.forEach(f -> generateCode(model, f, progressMonitor, location));
		DPIimports.forEach(f -> generateCode(model, f, progressMonitor, location));
		tasks.forEach(t -> generateCode(model, t, progressMonitor, location));
		
		// The code pages above are requested even when this check then skips the package page.
		if(classes.isEmpty() && typedefs.isEmpty() && variables.isEmpty() && enums.isEmpty() && structs.isEmpty() && functions.isEmpty() && DPIexports.isEmpty() && DPIimports.isEmpty() && tasks.isEmpty() && parameters.isEmpty() && localparams.isEmpty()) return false;
		
		location.mkdirs();
		
		// generate rst file
		FreeMarkerFileGenerator.generateFile(model, 
				getMessage(templateFile, "package"), //template file name
				new File(location, getMessage(rstFile, pkg.getDocumentationName())), //full destination file path
				root,
				SpecadorLanguageKind.VLOG.getName(),
				progressMonitor,
				0);
		return true;
	}

	/** Generates a file for a given class */
	private static void generateClass(final SpecadorModel model, final IClassWrapper clazz, final File location, final Map<String, String> diagrams, final IProgressMonitor progressMonitor, final boolean isPreview) { 
		generateClass(model, clazz, location, diagrams, true, progressMonitor, isPreview);
	}
	
	/** Generates a file for a given class */
	private static void generateClass(final SpecadorModel model, final IClassWrapper clazz, final File location, final Map<String, String> diagrams, boolean exportSourceCode, final IProgressMonitor progressMonitor, final boolean isPreview) {
		final SimpleHash root = FreeMarkerFileGenerator.createDataModel();
		// look for external comments and override them
		SpecadorExternalMarkdownHandler.loadExternalMarkdownComments(clazz);
		root.put("format", model.getOutputFormat().toString());
		root.put("name", clazz.getFormatedName());
		root.put("unformatedname", clazz.getName());
		root.put("id", clazz.getID());
		root.put("variables", clazz.getVariables());
		root.put("declaration", clazz.getDeclarationLocation());
		root.put("line", clazz.getDeclarationLine());
		root.put("hasCode", !model.isForPDF() && model.getExportSourceCode());
		root.put("comment", clazz.getComment());
		root.put("commentLine", clazz.getCommentLine());
		root.put("classHierarchy", clazz.getClassHierarchy(isPreview));
		root.put("parameters", clazz.getParameters());
		root.put("constraints", clazz.getConstraints());
		root.put("constructors", clazz.getConstructors());
		root.put("isPreview", isPreview);
		root.put("isJavadoc", isJavadocFormat(model));
		root.put("typedefs", clazz.getPureTypeAliases());
		root.put("enums", clazz.getEnumTypeAliases());
		root.put("localparams", model.isExportVlogLocalparams() ? clazz.getLocalparams() : Collections.emptyList());
		root.put("isUVMTest", clazz.isUvmTestClass());
		
		if(model.isExportVlogAssertions()) {
			root.put("assertions", clazz.getAssertions());
		}
		
		final List<IStructWrapper> structs = clazz.getStructTypeAliases();
		final File diagramsLocation = new File(location, "diagrams");
		if(model.getBitfieldDiagram()) {
			structs.parallelStream().forEach(struct -> struct.setBitField(struct.generateBitfieldDiagram(diagramsLocation, progressMonitor)));
		}
		root.put("structs", structs);
		root.put("structsIndexes", generateStructFiles(model, structs, clazz.getName(), location, progressMonitor));
		root.put("coverGroups", clazz.getCoverGroups());
		if(model.isExportVlogClassInheritedMembers()) {
			root.put("inheritedVariables", clazz.getInheritedVariables());
			root.put("inheritedFunctions", clazz.getInheritedMisc("functions"));
			root.put("inheritedTasks", clazz.getInheritedMisc("tasks"));
		}
		root.put("events", clazz.getEvents());
		root.put("functions", clazz.getFunctions());
		root.put("tasks", clazz.getTasks());
		
		// Recomputed for every class, inner classes included.
		final Set<IRfNamedElement> verificationTops = getVerificationTops(model);
		
		// The bitfield generator runs first because its result suppresses both UML diagrams; with
		// the option off, the UML generators decide alone.
		final boolean hasBitfieldDiagram = model.getBitfieldDiagram() && clazz.generateBitfieldDiagram(diagramsLocation, progressMonitor);
		final boolean hasUMLDiagram = !verificationTops.contains(clazz.getNamedElement()) && !hasBitfieldDiagram && clazz.generateUMLInheritanceDiagram(diagramsLocation, progressMonitor);
		final boolean hasUMLCollaborationDiagram = !verificationTops.contains(clazz.getNamedElement()) && !hasBitfieldDiagram && clazz.generateUMLCollaborationDiagram(diagramsLocation, progressMonitor);
		final boolean hasComponentDiagram = verificationTops.contains(clazz.getNamedElement()) && clazz.generateComponentDiagram(diagramsLocation, progressMonitor, model.getUvmComponentDiagramDepth());
		root.put("hasUMLDiagram", hasUMLDiagram);
		root.put("hasUMLCollaborationDiagram", hasUMLCollaborationDiagram);
		root.put("hasBitfieldDiagram", hasBitfieldDiagram);
		root.put("hasComponentDiagram", hasComponentDiagram);
		if(hasUMLDiagram) diagrams.put(clazz.getID() + "-uml", getMessage(diagramOf, "UML Inheritance", clazz.getFormatedName()));
		if(hasUMLCollaborationDiagram) diagrams.put(clazz.getID() + "-collaboration", getMessage(diagramOf, "UML Collaboration", clazz.getFormatedName()));
		// Register bitfield labels use UVM Register plus the class name, under the BitField kind
		// that the diagrams index tests for.
		if(hasBitfieldDiagram) diagrams.put(clazz.getID() + "-bitfield", getMessage(diagramOf, "BitField", "UVM Register " + clazz.getFormatedName()));
		if(hasComponentDiagram) diagrams.put(clazz.getID() + "-components", getMessage(diagramOf, "UVM Components", clazz.getFormatedName()));
		
		// Bit fields are exported only together with a generated bitfield diagram.
		root.put("bitfields", hasBitfieldDiagram ? clazz.getBitFields() : Collections.emptyList());
		
		List<IClassWrapper> innerClasses = model.isExportVlogInnerClasses() ? clazz.getInnerClasses() : Collections.emptyList();
		root.put("innerClasses", innerClasses);
		
		// location is created even without inner classes, because the class page below is written
		// into it.
		if(!isPreview) {
			location.mkdirs();
			File innerClassesLocation = new File(location, clazz.getName());
			// Inner classes pass exportSourceCode false at every nesting level, so nested classes
			// get pages but no code pages.
			innerClasses.forEach(c -> generateClass(model, c, innerClassesLocation, diagrams, false, progressMonitor, false));
		}
		
		// generate rst file
		FreeMarkerFileGenerator.generateFile(model, 
				getMessage(templateFile, "class"), //template file name
				new File(location, getMessage(rstFile, clazz.getName())), //full destination file path
				root,
				SpecadorLanguageKind.VLOG.getName(),
				progressMonitor,
				1);
		
		if(exportSourceCode) generateCode(model, clazz, progressMonitor, location);
	}
	
	/** Generates struct rst files and returns a list of rst file's names */
	private static List<String> generateStructFiles(final SpecadorModel model, final List<? extends IFreeMarkerWrapper> structs, final String enclosingScopeName, final File location, final IProgressMonitor progressMonitor) {
		if(model.isForPDF() || !model.getBitfieldDiagram() || structs.stream().filter(struct -> ((IStructWrapper)struct).hasBitField()).count() < 20) return Collections.emptyList();
		location.mkdirs();
		final List<String> results = new LinkedList<>();
		final int structsPerFile = 20;
		for(int i = 0; i < structs.size(); i += structsPerFile) {
			final SimpleHash root = FreeMarkerFileGenerator.createDataModel();
			// toIndex is clamped to the list size for the last, shorter chunk.
			final int toIndex = i + structsPerFile > structs.size() ? structs.size() : i + structsPerFile;
			root.put("structs", structs.subList(i, toIndex));
			root.put("hasCode", !model.isForPDF() && model.getExportSourceCode());
			root.put("format", model.getOutputFormat().toString());
			final String fileName = getMessage(rstFile, "structs_of_" + enclosingScopeName + "_" + (i / structsPerFile));
			FreeMarkerFileGenerator.generateFile(model, 
					getMessage(templateFile, "index-structs"), //template file name
					new File(location, fileName), //full destination file path
					root,
					SpecadorLanguageKind.VLOG.getName(),
					progressMonitor,
					0);
			results.add(fileName);
		}
		return results;
	}

	/** Method that generates the files for a vhdl library */
	private static boolean generateLibraryVHDL(final SpecadorModel model, final ILibraryWrapper lib, final File rootLocation, final Map<String, String> diagrams, final IProgressMonitor progressMonitor, final boolean mixedLibraries, final boolean showTitle) {
		if(!model.getVhdlSelectedLibraryNames().contains(lib.getName())) return false;
		
		final File location = new File(rootLocation, lib.getFileName());
		final File diagramsLocation = new File(location, "diagrams");
		
		final SimpleHash root = FreeMarkerFileGenerator.createDataModel();
		root.put("format", model.getOutputFormat().toString());
		root.put("name", lib.getFormatedName());
		root.put("unformatedname", lib.getName());
		root.put("id", lib.getID());
		if(mixedLibraries) root.put("language", "VHDL");
		root.put("showTitle", showTitle);
		root.put("isJavadoc", isJavadocFormat(model));
		
		final List<IEntityWrapper> entities = lib.getEntities(model);
		final List<IPackageWrapper> packages = lib.getPackages(model);
		
		if(entities.isEmpty() && packages.isEmpty()) return false;
		
		location.mkdirs();
		
		entities.sort(ALPHABETIC_COMPARATOR);
		packages.sort(ALPHABETIC_COMPARATOR);
		// Entity pages are written directly into the library folder.
		entities.stream().forEach(e -> generateEntity(model, e, location, diagrams, diagramsLocation, progressMonitor, false));
		root.put("entities", entities);
		
		packages.stream().forEach(p -> generatePackageVHDL(model, p, location, diagrams, progressMonitor));
		root.put("packages", packages);
		
		// generate rst file
		FreeMarkerFileGenerator.generateFile(model, 
				"library.rst.ftl", //template file name
				new File(location, lib.getFileName() + ".rst"), //full destination file path
				root,
				SpecadorLanguageKind.VHDL.getName(),
				progressMonitor,
				1);
		
		return true;
	}

	/** Generates the entity files */
	private static void generateEntity(final SpecadorModel model, final IEntityWrapper adapter, final File location, final Map<String, String> diagrams, final File diagramsLocation, final IProgressMonitor progressMonitor, final boolean isPreview){
		final SimpleHash root = FreeMarkerFileGenerator.createDataModel();
		// look for external comments and override them
		SpecadorExternalMarkdownHandler.loadExternalMarkdownComments(adapter);
		root.put("format", model.getOutputFormat().toString());
		root.put("hasCode", model.getOutputFormat().equals(OutputFormat.HTML) && model.getExportSourceCode());
		root.put("unformatedname", adapter.getName());
		root.put("name", adapter.getFormatedName());
		root.put("comment", adapter.getComment());
		root.put("commentLine", adapter.getCommentLine());
		root.put("declarationLine", adapter.getDeclarationLine());
		root.put("id", adapter.getID());
		root.put("isPreview", isPreview);
		root.put("isJavadoc", isJavadocFormat(model));
		
		final List<IArchitectureWrapper> architectures = adapter.getArchitectures(getDesignTops(model.getProject(), model));
		architectures.sort(ALPHABETIC_COMPARATOR);
		
		if(!isPreview) architectures.stream().forEach(architecture -> generateArchitecture(model, architecture, location, diagrams, progressMonitor, false));
		root.put("architectures", architectures);
		
		root.put("declaration", adapter.getDeclarationLocation());
		root.put("configurations", adapter.getConfigurations());
		root.put("generics", adapter.getGenerics());
		root.put("ports", adapter.getPorts());
		root.put("types", adapter.getTypes());
		root.put("functions", adapter.getFunctions());
		root.put("procedures", adapter.getProcedures());
		
		final boolean hasBlockDiagram = model.getDesignBlockDiagram() && adapter.generateBlockDiagram(diagramsLocation, progressMonitor);
		root.put("hasBlockDiagram", hasBlockDiagram);
		if(hasBlockDiagram) diagrams.put(adapter.getID() + "-block", getMessage(diagramOf, "Block", adapter.getName()));
		
		FreeMarkerFileGenerator.generateFile(model, getMessage(templateFile, "entity"), new File(location, getMessage(rstFile, adapter.getName())), root, SpecadorLanguageKind.VHDL.getName(), progressMonitor, 1);
		
		generateCode(model, adapter, progressMonitor, location);
	}

	/** Generates the architectures' files */
	private static void generateArchitecture(final SpecadorModel model, final IArchitectureWrapper adapter, final File location, final Map<String, String> diagrams, final IProgressMonitor progressMonitor, final boolean isPreview){
		final String architectureFullName = adapter.getEntityName() + "." + adapter.getName();
		final SimpleHash root = FreeMarkerFileGenerator.createDataModel();
		// look for external comments and override them
		SpecadorExternalMarkdownHandler.loadExternalMarkdownComments(adapter);
		final File architectureLocation = new File(location, adapter.getEntityName());
		// The entity folder is created even in preview, where the page itself goes to location;
		// the code page at the end is also placed relative to this folder.
		architectureLocation.mkdirs();
		
		root.put("format", model.getOutputFormat().toString());
		root.put("hasCode", model.getOutputFormat().equals(OutputFormat.HTML) && model.getExportSourceCode());
		root.put("unformatedname", adapter.getName());
		root.put("name", adapter.getFormatedName());
		root.put("comment", adapter.getComment());
		root.put("entityName", adapter.getEntityName());
		root.put("entityID", adapter.getEntityID());
		root.put("libraryName", adapter.getLibraryName());
		root.put("declarationLine", adapter.getDeclarationLine());
		root.put("declaration", adapter.getDeclarationLocation());
		root.put("id", adapter.getID());
		root.put("isPreview", isPreview);
		root.put("isJavadoc", isJavadocFormat(model));
		
		root.put("types", adapter.getTypes());
		root.put("functions", adapter.getFunctions());
		root.put("procedures", adapter.getProcedures());
		
		final List<IAlwaysBlockWrapper> processes = adapter.getProcesses();
		for(IAlwaysBlockWrapper process : processes) {
			if(process.containsFSMDiagrams()) {
				for(String fsm : process.getFSMDiagrams()){
					diagrams.put(adapter.getID() + "-fsm-" + fsm, getMessage(diagramOf, "FSM", architectureFullName + "." + fsm));
				}
			}
		}
		
		root.put("processes", processes);
		
		// Record entries are registered before their diagrams are generated. Record diagrams go to
		// location/diagrams, beside the entity pages, not under the architecture folder.
		if(model.getBitfieldDiagram()) {
			final List<IFreeMarkerWrapper> records = adapter.getRecords();
			for(IFreeMarkerWrapper r : records) {
				diagrams.put(r.getID() + "-" +r.getName(), getMessage(SpecadorConstants.diagramOf, "BitField", architectureFullName + "." + r.getName()));
			}
			records.parallelStream().forEach(r -> ((IStructWrapper)r).setBitField(((IStructWrapper)r).generateBitfieldDiagram(new File(location, "diagrams"), progressMonitor)));
			root.put("records", records);
		}
		
		final File diagramsLocation = new File(isPreview ? location : architectureLocation, "diagrams");
		
		final List<IComponentWrapper> components = adapter.getComponents();
		components.sort(ALPHABETIC_COMPARATOR);
		// Components get pages only outside preview; generateComponent then nests each one by its
		// enclosing scope under location.
		if(!isPreview) components.stream().forEach(component -> generateComponent(model, component, location, progressMonitor, false));
		root.put("components", components);
		
		final List<IRfDesignElement> topDesigns = getDesignTops(model.getProject(), model);
		
		// With no design tops, both instances and submodules get empty maps.
		root.put("instances", topDesigns.isEmpty() ? Collections.emptyMap() : adapter.getInstances(topDesigns));
		root.put("submodules", topDesigns.isEmpty() ? Collections.emptyMap() : adapter.getSubInstances());
		root.put("isDesignTop", !topDesigns.isEmpty() && topDesigns.contains(adapter.getNamedElement()));
		
		if(model.getFSMDiagrams()) {
			adapter.generateFSMDiagrams(diagramsLocation, progressMonitor); 
		}
		final boolean hasSchematicDiagram = adapter.generateSchematicDiagram(diagramsLocation, progressMonitor, model.getDesignDiagramsFiltersSet());
		final boolean hasSubInstancesDiagram = adapter.generateSubInstancesDiagram(diagramsLocation, progressMonitor, model.getDesignDiagramsFiltersSet());
		final boolean hasFlowDiagram = !topDesigns.isEmpty() && adapter.generateFlowDiagram(diagramsLocation, progressMonitor, model.getDesignDiagramsFiltersSet());
		
		root.put("hasSchematicDiagram", hasSchematicDiagram);
		root.put("hasFlowDiagram", hasFlowDiagram);
		root.put("hasSubInstancesDiagram", hasSubInstancesDiagram);
		
		if(hasSchematicDiagram) diagrams.put(adapter.getID() + "-schematic", getMessage(diagramOf, "Schematic", architectureFullName));
		if(hasFlowDiagram) diagrams.put(adapter.getID() + "-flow", getMessage(diagramOf, "Flow", architectureFullName));
		if(hasSubInstancesDiagram) diagrams.put(adapter.getID() + "-subinstances", getMessage(diagramOf, "Sub-Instances", architectureFullName));
		
		FreeMarkerFileGenerator.generateFile(model, 
				"architecture.rst.ftl", 
				new File(isPreview ? location : architectureLocation, adapter.getName() + ".rst"), 
				root, 
				SpecadorLanguageKind.VHDL.getName(),
				progressMonitor);
		
		generateCode(model, adapter, progressMonitor, architectureLocation);
	}
	
	/** Generates the package vhdl files */
	private static void generatePackageVHDL(final SpecadorModel model, final IPackageWrapper adapter, final File location, final Map<String, String> diagrams, final IProgressMonitor progressMonitor) {
		final SimpleHash root = FreeMarkerFileGenerator.createDataModel();
		// look for external comments and override them
		SpecadorExternalMarkdownHandler.loadExternalMarkdownComments(adapter);
		
		root.put("format", model.getOutputFormat().toString());
		root.put("hasCode", model.getOutputFormat().equals(OutputFormat.HTML) && model.getExportSourceCode());
		root.put("unformatedname", adapter.getName());
		root.put("name", adapter.getFormatedName());
		root.put("id", adapter.getID());
		root.put("comment", adapter.getComment());
		root.put("commentTitle", "");
		root.put("isJavadoc", isJavadocFormat(model));
		root.put("declaration", adapter.getDeclarationLocation());
		root.put("declarationLine", adapter.getDeclarationLine());
		if(model.getBitfieldDiagram()) {
			final List<IFreeMarkerWrapper> records = adapter.getRecords();
			for(IFreeMarkerWrapper r : records) {
				diagrams.put(r.getID() + "-" +r.getName(), getMessage(SpecadorConstants.diagramOf, "BitField", adapter.getName() + "." + r.getName()));
			}
			records.parallelStream().forEach(r -> ((IStructWrapper)r).setBitField(((IStructWrapper)r).generateBitfieldDiagram(new File(location, "diagrams"), progressMonitor)));
			root.put("records", records);
		}
		
		root.put("constants", adapter.getConstants());
		root.put("types", adapter.getTypes());
		root.put("functions", adapter.getFunctions());
		root.put("procedures", adapter.getProcedures());
		
		final List<IComponentWrapper> components = adapter.getComponents();
		components.sort(ALPHABETIC_COMPARATOR);
		components.stream().forEach(component -> generateComponent(model, component, location, progressMonitor, false));
		root.put("components", components);
		
		FreeMarkerFileGenerator.generateFile(model, 
				getMessage(templateFile, "package"), 
				new File(location, getMessage(rstFile, adapter.getName())), 
				root, 
				SpecadorLanguageKind.VHDL.getName(),
				progressMonitor,
				1);
		
		generateCode(model, adapter, progressMonitor, location);
	}

	/** Generates the components' files */
	private static void generateComponent(final SpecadorModel model, final IComponentWrapper adapter, final File location, final IProgressMonitor progressMonitor, final boolean isPreview){
		final SimpleHash root = FreeMarkerFileGenerator.createDataModel();
		// look for external comments and override them
		SpecadorExternalMarkdownHandler.loadExternalMarkdownComments(adapter);
		final File componentLocation = isPreview ? location : new File(location, adapter.getEnclosingScope());
		componentLocation.mkdirs();
		
		root.put("format", model.getOutputFormat().toString());
		root.put("hasCode", model.getOutputFormat().equals(OutputFormat.HTML) && model.getExportSourceCode());
		root.put("unformatedname", adapter.getName());
		root.put("name", adapter.getFormatedName());
		root.put("comment", adapter.getComment());
		root.put("id", adapter.getID());
		root.put("declaration", adapter.getDeclarationLocation());
		root.put("declarationLine", adapter.getDeclarationLine());
		
		root.put("generics", adapter.getGenerics());
		root.put("ports", adapter.getPorts());
		
		final File diagramsLocation = new File(componentLocation, "diagrams");
		if(model.getDesignBlockDiagram()) diagramsLocation.mkdirs();
		
		root.put("hasBlockDiagram", model.getDesignBlockDiagram() && adapter.generateBlockDiagram(diagramsLocation, progressMonitor));
		
		FreeMarkerFileGenerator.generateFile(model, 
				getMessage(templateFile, "component"), 
				new File(componentLocation, getMessage(rstFile, adapter.getName())), 
				root, 
				SpecadorLanguageKind.VHDL.getName(),
				progressMonitor);
		
		generateCode(model, adapter, progressMonitor, componentLocation);
	}
	
	/** Method that generates the files of an e package */
	private static boolean generatePackageELang(final SpecadorModel model, final IPackageWrapper pkg, final File rootLocation, final Map<String, String> diagrams, final IProgressMonitor progressMonitor) {
		final File location = new File(rootLocation, pkg.getName());
		final SimpleHash root = FreeMarkerFileGenerator.createDataModel();
		root.put("format", model.getOutputFormat().toString());
		root.put("name", pkg.getFormatedName());
		root.put("fullName", pkg.getName());
		root.put("unformatedname", pkg.getName());
		root.put("id", pkg.getID());
		root.put("hasCode", !model.isForPDF() && model.getExportSourceCode());
		root.put("isJavadoc", isJavadocFormat(model));
		
		final List<IFreeMarkerWrapper> structs = pkg.getStructs();
		if(!structs.isEmpty()) {
			location.mkdirs();
			// Each struct is rendered as a unit page labelled Struct inside the package folder.
			structs.stream().forEach(unit -> generateUnit(model, (IUnitWrapper)unit, location, diagrams, progressMonitor, "Struct"));
			structs.sort(ALPHABETIC_COMPARATOR);
			root.put("structures", structs);
		}
		
		final List<IFreeMarkerWrapper> units = pkg.getUnits();
		if(!units.isEmpty()) {
			location.mkdirs();
			units.stream().forEach(unit -> generateUnit(model, (IUnitWrapper)unit, location, diagrams, progressMonitor, "Unit"));
			units.sort(ALPHABETIC_COMPARATOR);
			root.put("units", units);
		}
		
		final List<IFreeMarkerWrapper> sequences = pkg.getSequences();
		if(!sequences.isEmpty()) {
			location.mkdirs();
			sequences.stream().forEach(unit -> generateUnit(model, (IUnitWrapper)unit, location, diagrams, progressMonitor, "Sequence"));
			sequences.sort(ALPHABETIC_COMPARATOR);
			root.put("sequences", sequences);
		}
		
		final List<IFreeMarkerWrapper> scalars = pkg.getScalars();
		scalars.sort(ALPHABETIC_COMPARATOR);
		root.put("scalars", scalars);
		
		// The mkdirs after this check matters when only scalars exist, since no earlier branch
		// created the folder.
		if(structs.isEmpty() && units.isEmpty() && sequences.isEmpty() && scalars.isEmpty()) return false;
		
		location.mkdirs();
		
		// generate rst file
		FreeMarkerFileGenerator.generateFile(model, 
				getMessage(templateFile, "package"), //template file name
				new File(location, getMessage(rstFile, pkg.getName())), //full destination file path
				root,
				SpecadorLanguageKind.E.getName(),
				progressMonitor,
				0);
		
		return true;
	}

	/** The unit files are generated in the specified location */
	private static void generateUnit(final SpecadorModel model, final IUnitWrapper unit, final File location, final Map<String, String> diagrams, final IProgressMonitor progressMonitor, final String type) {
		generateUnit(model, unit, location, diagrams, progressMonitor, type, 1);
	}
	
	/** The unit files are generated in the specified location */
	private static void generateUnit(final SpecadorModel model, final IUnitWrapper unit, final File location, final Map<String, String> diagrams, final IProgressMonitor progressMonitor, final String type, final int work) {
		generateUnit(model, unit, location, diagrams, progressMonitor, type, work, false);
	}
	
	/** The unit files are generated in the specified location */
	private static void generateUnit(final SpecadorModel model, final IUnitWrapper unit, final File location, final Map<String, String> diagrams, final IProgressMonitor progressMonitor, final String type, final boolean isPreview) {
		generateUnit(model, unit, location, diagrams, progressMonitor, type, 1, isPreview);
	}
	
	/** The unit files are generated in the specified location */
	private static void generateUnit(final SpecadorModel model, final IUnitWrapper unit, final File location, final Map<String, String> diagrams, final IProgressMonitor progressMonitor, final String type, final int work, final boolean isPreview) {
		final SimpleHash root = FreeMarkerFileGenerator.createDataModel();
		// look for external comments and override them
		SpecadorExternalMarkdownHandler.loadExternalMarkdownComments(unit);
		root.put("format", model.getOutputFormat().toString());
		root.put("type", type);
		root.put("name", unit.getFormatedName());
		root.put("unformatedname", unit.getName());
		root.put("id", unit.getID());
		root.put("declaration", unit.getDeclarationLocation());
		root.put("line", unit.getDeclarationLine());
		root.put("hasCode", !model.isForPDF() && model.getExportSourceCode());
		root.put("comment", unit.getComment());
		root.put("commentLine", unit.getCommentLine());
		
		
		root.put("subtypes", unit.getSubtypes());
		root.put("fields", unit.getFields());
		
		root.put("ports", unit.getPorts());
		root.put("checks", unit.getChecks());
		root.put("structHierarchy", unit.getStructHierarchy(isPreview));
		root.put("isPreview", isPreview);
		
		final List<IFreeMarkerWrapper> methods = unit.getMethods();
		root.put("methods", methods);
		if(!isPreview) methods.stream().forEach(method -> generateCode(model, method, progressMonitor, location));
		
		root.put("extendedMethods", unit.getExtendedMethods());
		
		final List<IFreeMarkerWrapper> TCMs = unit.getTCMs();
		root.put("TCMs", TCMs);
		if(!isPreview) TCMs.stream().forEach(method -> generateCode(model, method, progressMonitor, location));
		
		root.put("extendedTCMs", unit.getExtendedTCMs());
		
		final List<IFreeMarkerWrapper> events = unit.getEvents();
		root.put("events", events);
		if(!isPreview) events.stream().forEach(event -> generateCode(model, event, progressMonitor, location));
		root.put("extendedEvents", unit.getExtendedEvents());
		
		// Unit diagrams go to location/diagrams, which all units in the same package or test
		// folder share.
		final File diagramsLocation = new File(location, "diagrams");
		final boolean hasUMLDiagram = unit.generateUMLInheritanceDiagram(diagramsLocation, progressMonitor);
		root.put("hasUMLDiagram", hasUMLDiagram);
		final boolean hasUMLCollaborationDiagram = unit.generateUMLCollaborationDiagram(diagramsLocation, progressMonitor);
		root.put("hasUMLCollaborationDiagram", hasUMLCollaborationDiagram);
		
		if(hasUMLCollaborationDiagram) diagrams.put(unit.getID() + "-collaboration", getMessage(diagramOf, "UML Collaboration", unit.getName()));
		if(hasUMLDiagram) diagrams.put(unit.getID() + "-uml", getMessage(diagramOf, "UML Inheritance", unit.getName()));
		
		final File unitFileLocation = new File(location, getMessage(rstFile, unit.getName()));
		FreeMarkerFileGenerator.generateFile(model, 
				getMessage(templateFile, "unit"), //template file name
				unitFileLocation, //full destination file path
				root,
				SpecadorLanguageKind.E.getName(),
				progressMonitor,
				work);
		
		generateCode(model, unit, progressMonitor, location);
	}
	
	/** Method that generates e tests */
	private static boolean generateIndexTests(final SpecadorModel model, final IProject project, final File location, final Map<String, String> diagrams, final IProgressMonitor monitor) {
		final SimpleHash root = FreeMarkerFileGenerator.createDataModel();
		
		final List<ITestWrapper> tests = LanguageContributor.get(LanguageKind.E).getTests(project);
		if(tests.isEmpty()) return false;
		
		location.mkdirs();
		
		tests.stream().forEach(m -> generateTest(model, m, new File(location, m.getName()), diagrams, monitor));
		
		tests.sort(ALPHABETIC_COMPARATOR);
		root.put("title", "Tests");
		root.put("elements", tests.stream().map(element -> element.getName() + "/" + element.getName()).collect(Collectors.toList()));
		
		FreeMarkerFileGenerator.generateFile(model, 
				getMessage(templateFile, "index-elements"), //template file name
				new File(location, getMessage(rstFile, "index-tests")), //full destination file path
				root,
				SpecadorLanguageKind.E.getName(),
				monitor);
		
		return true;
	}

	/** Method that generates the files for a given test */
	private static void generateTest(final SpecadorModel model, final ITestWrapper test, final File location, final Map<String, String> diagrams, final IProgressMonitor monitor) {
		final SimpleHash root = FreeMarkerFileGenerator.createDataModel();
		
		root.put("format", model.getOutputFormat().toString());
		root.put("name", test.getFormatedName());
		root.put("unformatedname", test.getName());
		root.put("id", test.getID());
		root.put("declaration", test.getDeclarationLocation());
		root.put("line", test.getDeclarationLine());
		root.put("hasCode", !model.isForPDF() && model.getExportSourceCode());
		root.put("comment", test.getComment());
		
		final List<? extends IFreeMarkerWrapper> subtypes = test.getSubtypes();
		root.put("subtypes", subtypes);
		
		final List<IUnitWrapper> structs = test.getStructs();
		if(!structs.isEmpty()) {
			location.mkdirs();
			structs.stream().forEach(unit -> generateUnit(model, unit, location, diagrams, monitor, "Struct", 0));
			structs.sort(ALPHABETIC_COMPARATOR);
			root.put("structures", structs);
		}
		
		final List<IUnitWrapper> units = test.getUnits();
		if(!units.isEmpty()) {
			location.mkdirs();
			units.stream().forEach(unit -> generateUnit(model, unit, location, diagrams, monitor, "Unit", 0));
			units.sort(ALPHABETIC_COMPARATOR);
			root.put("units", units);
		}
		
		final List<IUnitWrapper> sequences = test.getSequences();
		if(!sequences.isEmpty()) {
			location.mkdirs();
			sequences.stream().forEach(unit -> generateUnit(model, unit, location, diagrams, monitor, "Sequence", 0));
			sequences.sort(ALPHABETIC_COMPARATOR);
			root.put("sequences", sequences);
		}
		
		final List<IFreeMarkerWrapper> scalars = test.getScalars();
		scalars.sort(ALPHABETIC_COMPARATOR);
		root.put("scalars", scalars);
		
		if(!subtypes.isEmpty() || !structs.isEmpty() || !units.isEmpty() || !sequences.isEmpty() || !scalars.isEmpty()) {
			location.mkdirs();
			
			// generate rst file
			FreeMarkerFileGenerator.generateFile(model, 
					getMessage(templateFile, "test"), //template file name
					new File(location, getMessage(rstFile, test.getName())), //full destination file path
					root,
					SpecadorLanguageKind.E.getName(),
					monitor,
					1);
			
			generateCode(model, test, monitor, location);
		}
	}

	/** Generates the code file for this entity */
	private static void generateCode(final SpecadorModel model, final IFreeMarkerWrapper adapter, final IProgressMonitor progressMonitor, final File location) {
		if(model.isForPDF() || !model.getExportSourceCode()) return;
		final File file = createCodeLocation(model, adapter, location);
		if(file.exists()) return;
		final SimpleHash root = FreeMarkerFileGenerator.createDataModel();
		root.put("title", adapter.getName());
		root.put("kind", adapter.getLanguageKind());
			
			// For example location source/libraries/work/modules gives staticCodePath
			// source/libraries/work/modules/code, and staticPath ../../../../_static.
			File sourceLocation = new File(model.getLocation(), "source");
			
			// get relative path to the code folder for this entity
			final Path staticCodePath = getRelativePathToHTMLGeneratedCodeFolder(model, location);

		// get the code content
		root.put("content", adapter.createFileReferenceContent(staticCodePath.toFile()));

			// get the relative path between the relative path to the code folder and the static folder path
			root.put("staticPath", staticCodePath.relativize(sourceLocation.toPath().resolve("_static")));
			
		// generate code file
		FreeMarkerFileGenerator.generateFile(model, 
				"code.ftl", 
				file, 
				root,
			SpecadorProgressMonitor.SpecadorLanguageKind.MISC.getName(),
				progressMonitor,
				-1); 
		}
		
		/**
		 * Maps a location under source to its code folder. Relativizing and then resolving against
		 * the same root gives location/code, for example source/libraries/work/modules/code.
		 */
		private static Path getRelativePathToHTMLGeneratedCodeFolder(final SpecadorModel model, final File location) {
			final File sourceLocation = new File(model.getLocation(), "source");

			// get relative path of the location of the current generated element to the root of the RST memory
			final Path relativePath = sourceLocation.toPath().relativize(location.toPath());
			
			// append the relative path
			return sourceLocation.toPath().resolve(relativePath).resolve("code");
	}
	
	/** Generates the given location of the entity's code */
	private static File createCodeLocation(final SpecadorModel model, final IFreeMarkerWrapper adapter, final File location) {
		// Get file name to generate
		final String toBeGeneratedHTMLFileName = adapter.getDeclarationLocation() + ".html";
		
		// Create extern/code of the current element that we are generating
		final File sourceLocation = new File(model.getLocation(), "source");

		// get relative path of the location of the current generated element to the root of the RST memory
		final Path relativePath = sourceLocation.toPath().relativize(location.toPath());

		// append the relative path
		final File codeLocation = sourceLocation.toPath().resolve("extern").resolve(relativePath).resolve("code").toFile();
		// codeLocation mirrors the element's folder under source/extern, for example
		// source/extern/libraries/work/modules/code. It is created here even when generateCode
		// then finds the page already present.
		codeLocation.mkdirs();
		
		// return the generated file
		return new File(codeLocation, toBeGeneratedHTMLFileName);
	}
	
	/**
	 * Copies the bundled specador_docs resources into targetDir through a temporary directory. PNG
	 * and SVG files are copied only when missing. Other files are read as text; specador.js gets
	 * the generation date, and a file is written when the target is missing or differs. Errors on
	 * single files are logged and the walk continues.
	 */
	private static void extractSourcesFromJarTo(final SpecadorModel model, final File targetDir) {
		try {
			// A fresh temporary directory receives the extracted resources and is deleted at the
			// end of the try.
			final Path sourceDir = Files.createTempDirectory("specador_docs");
			JarUtils.extractDirectory("/resources/specador_docs", SpecadorGenerator.class, true, sourceDir.toFile().getAbsolutePath(), true);
			
			// extract marked.dvt.rhino.js to use it in html preview mode
			if(model.isPreviewMode()){
				// In preview the script is extracted into the same temporary directory, so the
				// walk below copies it along with the rest.
				JarUtils.extractFile("/resources/marked/marked.dvt.rhino.js", SpecadorGenerator.class, sourceDir.toFile().getAbsolutePath(), false);
			}
		
			// Files.walk visits each directory before its contents, so createDirectories has run
			// before any file inside is written; the root itself maps to targetDir.
			try (Stream<Path> fileWalker = Files.walk(sourceDir)) {
				fileWalker.forEach(sourceFile -> {
					try {
				    	// Only one build script reaches the output: make.bat on Windows, Makefile
				    	// elsewhere.
				    	if(sourceFile.getFileName().toString().equals("Makefile") && (isWinOS())) return;
			    		if(sourceFile.getFileName().toString().equals("make.bat") && !isWinOS()) return;
			    		
						final Path targetFile = targetDir.toPath().resolve(sourceDir.relativize(sourceFile));
						if(sourceFile.toFile().isDirectory()) {
							Files.createDirectories(targetFile);
						} else {
							final boolean targetFileExists = targetFile.toFile().exists();
							// Images are copied as raw bytes, only if not already present
							if (sourceFile.toString().endsWith(".png")
									|| sourceFile.toString().endsWith(".svg")) {
								// Existing images are left untouched.
								if (!targetFileExists) {
									final byte[] originalBytes = Files
											.readAllBytes(sourceFile);
									Files.write(targetFile, originalBytes, CREATE, TRUNCATE_EXISTING);
								}
							} else {
								// Read here and written below with the platform default charset,
								// so the text round-trips unchanged.
								String originalContent = FileUtils.readFileToString(sourceFile.toFile());
								
								if("specador.js".equals(sourceFile.getFileName().toString())) {
									final LocalDate currentDate = LocalDate.now();
									final DateTimeFormatter dateFormat = DateTimeFormatter.ofPattern("MMMM dd, yyyy");
									// Inserts today's date, formatted as full month name,
									// two-digit day and four-digit year, directly after the
									// marker. Only the first occurrence is changed.
									originalContent = GENERATED_DATE.matcher(originalContent).replaceFirst(GENERATED_DATE.toString()+currentDate.format(dateFormat));
								}
								
								// Because specador.js carries the date, it differs on a later day
								// and is rewritten. An empty resource is written only when the
								// target is missing, never over an existing file.
								if(!targetFileExists
										|| (originalContent.length() > 0 &&
										!originalContent .equals(FileUtils.readFileToString(targetFile.toFile())))) {
									Files.write(targetFile, originalContent .getBytes(), CREATE, TRUNCATE_EXISTING);
								}
							}
						}
					} catch (IOException e) {
						SpecadorManager.INSTANCE.logError(model.getProject(), e);
					}
				});
			}
			
			// recursively delete the temporary directory and whatever else
			// files we may have extracted.
			FileUtils.cleanDirectory(sourceDir.toFile());
			// An IOException from cleaning or deleting the temporary directory is logged by the
			// outer catch.
			FileUtils.deleteDirectory(sourceDir.toFile());
		} catch (IOException e) {
			SpecadorManager.INSTANCE.logError(model.getProject(), e);
		}
		
	}

	/**
	 * rstFilesLocation is the output root here; the files land in source/_static under it as
	 * custom.css and custom.js.
	 */
	private static void copyCustomStylingFiles(final SpecadorModel model, final File rstFilesLocation) {
		File staticDirectory = new File(rstFilesLocation, "source/_static");
		copyCustomFile(model, model.getCustomCssFile(), staticDirectory, "custom.css");
		copyCustomFile(model, model.getCustomJsFile(), staticDirectory, "custom.js");
	}

	/**
	 * Copies a user file to destination/fileName, replacing any existing file. The path is tried
	 * as given, relative to the working directory, then resolved against the project location.
	 * Null, empty or unresolvable paths are ignored silently, and a copy failure is logged.
	 */
	private static void copyCustomFile(final SpecadorModel model, final String customFilePath, File destination, String fileName) {
		if(customFilePath != null && !customFilePath.isEmpty()) {
			File customFile = new File(customFilePath);
			if(!customFile.exists()) {
				// fall back to a path relative to the project location
				customFile = model.getProject().getLocation().toFile().toPath().resolve(customFilePath).toFile();
				if(!customFile.exists()) return;
			}
			try {
				Files.copy(customFile.toPath(), destination.toPath().resolve(fileName), StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException e) {
				SpecadorManager.INSTANCE.logError(model.getProject(), e);
			}
		}
	}
	
	/**
	 * Estimates the total work for the progress monitor from the selected libraries, packages and
	 * tests. For example, one selected Verilog library and no VHDL libraries count 1 - 1 = 0.
	 * Adding three modules holding two classes, one interface, packages holding four classes and
	 * top-level classes counting three gives 0 + 3 + 2 + 1 + 4 + 3 = 13.
	 */
	private static int getNumberOfFilesToDocument(final SpecadorModel model) {

		int totalWork = 0;
		
		// Verilog libraries
		if(model.hasVlogNature() && model.isExportVlogLibraries()) {
			List<ILibraryWrapper> libraries = LanguageContributor.get(VLOG).getLibraries(model).stream().filter(lib -> model.getVlogSelectedLibraryNames().contains(lib.getName())).collect(Collectors.toList());
			totalWork += libraries.size();
			// One unit less when exactly one Verilog library is selected and the VHDL contributor
			// lists no libraries at all; the VHDL selection is not consulted here.
			if(LanguageContributor.get(VHDL).getLibraries(model).isEmpty() && libraries.size() == 1) totalWork--;
			for(ILibraryWrapper lib : libraries) {
				// Modules and their classes
				List<IModuleWrapper> modules = lib.getModules(model);
				totalWork += modules.size();
				totalWork += modules.stream().mapToInt(m -> m.getNumberOfClasses()).sum();
				
				// Interfaces
				totalWork += lib.getInterfaces(model).size();
			
				// Packages and their classes
				totalWork += lib.getPackages(model).stream().mapToInt(p -> p.getNumberOfClasses()).sum();	
				
				// Classes
				totalWork += lib.getClasses().stream().mapToInt(c -> c.getNumberOfClasses()).sum();
			}
		}
		
		// VHDL libraries
		if(model.hasVhdlNature() && model.isExportVhdlLibraries()) {
			// VHDL counts one unit for each selected library, each of its entities and each of its
			// packages.
			List<ILibraryWrapper> libraries = LanguageContributor.get(VHDL).getLibraries(model).stream().filter(lib -> model.getVhdlSelectedLibraryNames().contains(lib.getName())).collect(Collectors.toList());
			// Libraries
			totalWork += libraries.size();
			// Entities
			totalWork += libraries.stream().mapToInt(lib -> lib.getEntities(model).size()).sum();
			// Packages
			totalWork += libraries.stream().mapToInt(lib -> lib.getPackages(model).size()).sum();
		}
		
		if(model.hasEdtNature()) {
			// Packages and their classes
			if(model.isExportEdtPackages()) {
				// e packages count through getNumberOfClasses, filtered by the selected package
				// names; tests add one unit each.
				List<IPackageWrapper> packages = LanguageContributor.get(LanguageKind.E).getPackages(model).stream().filter(pkg -> model.getEdtSelectedPackageNames().contains(pkg.getName())).collect(Collectors.toList());
				totalWork += packages.stream().mapToInt(p -> p.getNumberOfClasses()).sum();
			}
				
			// Tests
			if(model.isExportEdtTests()) {
				totalWork += LanguageContributor.get(LanguageKind.E).getTests(model.getProject()).size();
			}
		}
		return totalWork;
	}

	
}
