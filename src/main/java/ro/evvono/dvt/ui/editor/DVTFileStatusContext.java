package ro.evvono.dvt.ui.editor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.filebuffers.IDocumentSetupParticipant;
import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.IRegion;
import org.eclipse.ltk.core.refactoring.RefactoringStatusContext;

/**
 * Implementation of a refactoring status context providing a position and an
 * associated file.
 */
public abstract class DVTFileStatusContext extends RefactoringStatusContext {

	/**
	 * Assigned only in the constructor, so it is never null; pairs keep their insertion order and
	 * duplicates are kept.
	 */
	private List<FileRegionPair> fileRegions;

	public DVTFileStatusContext() {
		fileRegions = new ArrayList<>();
	}

	/**
	 * Adds a pair consisting of a file and a corresponding region to the current
	 * context.
	 * 
	 * @param file   The file to add
	 * @param region The region to add
	 */
	public void addFileRegions(IFile file, IRegion region) {
		// Neither argument is checked, so null files or regions can be stored.
		fileRegions.add(new FileRegionPair(file, region));
	}

	@Override
	public Object getCorrespondingElement() {
		if (fileRegions == null || fileRegions.isEmpty()) {
			return null;
		}

		FileRegionPair fileRegionPair = fileRegions.get(0);
		if (fileRegionPair == null) {
			return null;
		}

		return fileRegionPair.getFile();
	}

	/**
	 * Returns the live list, so changes made by callers change this context.
	 */
	public List<FileRegionPair> getFileRegions() {
		return fileRegions;
	}

	public abstract DVTSourceViewerConfiguration getSourceViewerConfiguration();

	public abstract IDocumentSetupParticipant getDocumentSetupParticipant();
}
