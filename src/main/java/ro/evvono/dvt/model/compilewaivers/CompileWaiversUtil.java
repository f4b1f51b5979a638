package ro.evvono.dvt.model.compilewaivers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

import ro.evvono.dvt.buildconfig.BuildConfigManager;

/**
 * Singleton that builds the tree shown in the Compile Waivers view. Its state is shared and
 * changes with each createModel call.
 */
public class CompileWaiversUtil {

	private static final CompileWaiversUtil INSTANCE = new CompileWaiversUtil();

	private CompileWaiversUtil() {
	};

	public static CompileWaiversUtil getInstance() {
		return INSTANCE;
	}

	/**
	 * Temporary values used to create TmpFiles - used in computing
	 * readOnly/writable files information
	 */
	private static final String TEMP_FILE_NAME = "temp";
	private static final String TEMP_FILE_EXTENSION = ".tmp";

	/**
	 * Root of the compile waivers tree
	 */
	private CompileWaiversTreeNode compileWaiversTreeRoot = new CompileWaiversTreeNode();
	
	/**
	 * The absolute path of the last selected file;
	 * This is not a relative project path, but an absolute one!
	 */
	private String lastSelectedFile;
	
	/**
	 * Name of the project whose compile waivers tree is currently built
	 */
	private String currentProjectName;
	
	public void resetLastSelectedFile(IProject project) {
		IFile file = project.getFile(CompileWaiversConstants.XML_PROJECT_RELATIVE_PATH);
		// Leaves the last selected file unchanged when the project-level file cannot be resolved
		// to a local location.
		if(file == null) return;
		
		IPath location = file.getLocation();
		if(location == null) return;
		
		setLastSelectedFile(location.toFile().getAbsolutePath());
	}

	public void setLastSelectedFile(String lastSelectedFile) {
		this.lastSelectedFile = lastSelectedFile;
	}

	public String getLastSelectedFile() {
		return lastSelectedFile;
	}
	
	public CompileWaiversTreeNode getCompileWaiversTreeRoot() {
		return compileWaiversTreeRoot;
	}

	public void setCurrentProjectName(String currentProjectName) {
		this.currentProjectName = currentProjectName;
	}
	
	/**
	 * Populates the tree model with all compile waivers files' paths
	 * 
	 * @param project
	 * @return Set of all files to be displayed in Compile Waivers View
	 */
	public Set<File> createModel(IProject project, List<File> files) {
		// Clearing the tree wipes every node, so all files end up as direct children of the root
		// with no nesting.
		Set<File> allWaiversFiles = computeCompileWaiversFileSet(project, files);
		init(project.getName());
		for (File file : allWaiversFiles) {
			createNode(file, null);
		}
		return allWaiversFiles;
	}

	/**
	 * Computes the set of all Compile Waivers files to be displayed within the
	 * Compile Waivers view
	 * 
	 * @param project
	 * @return Ordered set of compile waivers files; no duplicates
	 */
	private Set<File> computeCompileWaiversFileSet(IProject project, List<File> settingsManagedWaiverFiles) {
		// create the file set starting from Settings managed files
		Set<File> compileWaiversFilesSet = new LinkedHashSet<>(settingsManagedWaiverFiles);

		// add the Build Configuration managed compile waivers files
		Set<File> projectBCFilesList = BuildConfigManager.getCompileWaiversFiles(project);
		if (projectBCFilesList != null) {
			compileWaiversFilesSet.addAll(projectBCFilesList);
		}

		return compileWaiversFilesSet;
	}
	
	/**
	 * Init compileWaiversTree and relative variables:
	 * 
	 * @param projectName - the name of the DVT project
	 */
	private void init(String projectName) {
		setCurrentProjectName(projectName);
		clearCompileWaiversTreeNode(compileWaiversTreeRoot);
	}
	
	/**
	 * Clears a tree node an all its children
	 * 
	 * @param node
	 */
	private void clearCompileWaiversTreeNode(CompileWaiversTreeNode node) {		
		// Children are cleared depth-first before the parent, and the parent's clear then empties
		// its own child list.
		for(CompileWaiversTreeNode child: node.getChildren()) {		
			clearCompileWaiversTreeNode(child);
		}
		node.clearNode();
	}
	
	/**
	 * Creates a new node into the Compiler Waivers Tree model
	 * 
	 * @param includedFile - the included file
	 * @param parentFilePath - absolute path of the parent file containing the include 
	 */
	public void createNode(File includedFile, String parentFilePath) {
		// An unknown or null parent path falls back to the root, so a node is always attached
		// somewhere.
		CompileWaiversTreeNode parentNode = findParentNode(parentFilePath);
		CompileWaiversTreeNode node = new CompileWaiversTreeNode(computeUiEntryName(includedFile), includedFile.getAbsolutePath());
		parentNode.addChild(node);
	}
	
	/**
	 * Finds the node representing parentFile file
	 * 
	 * @param parentFilePath
	 * @return the matching node, or the root if none matches
	 */
	private CompileWaiversTreeNode findParentNode(String parentFilePath) {
		if (parentFilePath == null)
			return compileWaiversTreeRoot;
		
		Queue<CompileWaiversTreeNode> nodesQueue = new LinkedList<>();
		nodesQueue.add(compileWaiversTreeRoot);
		// Breadth-first search that starts at the root; poll returns null once the queue is empty,
		// which ends the loop.
		CompileWaiversTreeNode currentNode = nodesQueue.remove();
		while (currentNode != null) {

			if (parentFilePath.equals(currentNode.getFileAbsolutePath())) {
				return currentNode;
			}
			nodesQueue.addAll(currentNode.getChildren());
			currentNode = nodesQueue.poll();

		}
		// no node found, fall back to the root
		return compileWaiversTreeRoot;
	}

	/**
	 * Computes the uiEntryName for a CompileWaiversNode based on the file name,
	 * abbreviated parent(if needed) and file state
	 * 
	 * @param file - the file
	 */
	private String computeUiEntryName(File file) {
		if (file == null)
			return "";

		List<String> fileAndParentSegments = extractFileAndParentSegments(file);

		if (fileAndParentSegments.isEmpty())
			return "";

		// create uiEntryName name from file (and parent) segments
		StringBuilder buildUiEntryName = new StringBuilder(CompileWaiversConstants.UI_ENTRY_NAME_PREFIX);
		// Example: with the parent ".dvt" and the file "waivers.xml" (4 + 11 = 15 characters,
		// within 58), the name becomes ".../.dvt/waivers.xml" on a system that uses '/'.
		if (fileAndParentSegments.size() == CompileWaiversConstants.PARENT_AND_FILE_NO_SEGMENTS) {
			// display the parent folder also
			if (fileAndParentSegments.get(CompileWaiversConstants.FILE_NAME_INDEX).length() + fileAndParentSegments.get(CompileWaiversConstants.PARENT_FILE_NAME_INDEX).length() > CompileWaiversConstants.LONG_FILE_PATH_LENGTH) {
				// in case of very long names do not display parent folder
				buildUiEntryName.append(fileAndParentSegments.get(CompileWaiversConstants.FILE_NAME_INDEX));
			} else {
				buildUiEntryName.append(fileAndParentSegments.get(CompileWaiversConstants.PARENT_FILE_NAME_INDEX)).append(System.getProperty("file.separator")).append(fileAndParentSegments.get(CompileWaiversConstants.FILE_NAME_INDEX));
			}
		} else {
			// neither project_folder nor parent_folder are displayed
			buildUiEntryName.append(fileAndParentSegments.get(CompileWaiversConstants.FILE_NAME_INDEX));
		}

		// check for read_only file and created file
		if (checkReadOnly(file)) {
			buildUiEntryName.append(CompileWaiversConstants.READ_ONLY_FILE_TAG);
		
		} else if (!file.exists()){			
			buildUiEntryName.append(CompileWaiversConstants.CREATED_FILE_TAG);
		}
		
		return buildUiEntryName.toString();
	}

	/**
	 * Extracts the necessary fileName and parentFolder name segments
	 * 
	 * @param file
	 */
	private List<String> extractFileAndParentSegments(File file) {
		List<String> fileAndParentSegments = new ArrayList<>(CompileWaiversConstants.PARENT_AND_FILE_NO_SEGMENTS);

		// file name
		String fileName = file.getName();
		if (fileName == null)
			return fileAndParentSegments;

		fileAndParentSegments.add(fileName);

		// parent name
		File parentFile = file.getParentFile();
		if (parentFile == null)
			return fileAndParentSegments;

		String parentName = parentFile.getName();
		if (parentName == null)
			return fileAndParentSegments;

		fileAndParentSegments.add(parentName);
		return fileAndParentSegments;
	}
	
	/**
	 * Checks whether the given file is read only or not (as declared in the file system)
	 * 
	 * @param file
	 */
	private boolean checkReadOnly(File file) {
		// A missing file counts as writable only if a temporary file can be created and then
		// deleted in its parent folder; any IOException marks it read-only.
		if (file.exists())
			return !file.canWrite();
		
		try {
			// in case of not-existent file check if there is permission to create it
			File tempFile = File.createTempFile(TEMP_FILE_NAME, TEMP_FILE_EXTENSION, file.getParentFile());
			Files.delete(tempFile.toPath());
			return false;
		} catch (IOException e) {

			return true;
		}
	}

	/**
	 * Reloads the compile waivers when the given project differs from the
	 * current one
	 * 
	 * @param newProject - the DVT project whose compile waivers model displayed in Compile Waivers View
	 */
	public void updateCompileWaiversTree(IProject newProject) {
		// Reloading only happens when the project changes, so selecting the same project again
		// keeps the current tree and the last selected file.
		if (currentProjectName == null || !currentProjectName.equals(newProject.getName())) {
			CompileWaiversManager.INSTANCE.loadWaivers(newProject);
			setLastSelectedFile(newProject.getFile(CompileWaiversConstants.XML_PROJECT_RELATIVE_PATH).getLocation().toFile().getAbsolutePath());
		}
	}
}
