/*
 * Shared logic for build-configuration quick fixes; the only kind handled is creating a missing
 * included file. getProposalsByKindInternal checks the marker's file, project and project
 * location. collectCreateFileProposals then resolves the include against each root listed on the
 * marker, or against the project location. It keeps one proposal per distinct writable target and
 * sorts the proposals so the first root's candidate comes first. Subclasses supply the icon, the
 * rebuild prompt and the public entry point, which decides the threading.
 */
package ro.evvono.dvt.ui.editor.quickfix;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.quickfix.quickfixes.CreateFileFromBuildConfigQuickFix;

public abstract class BCQuickFixUtilCommon {
	
	/**
	 * Unknown kinds give an empty list. Any exception is logged and also gives an empty list,
	 * since proposals are added only after collection succeeds.
	 */
	protected List<ICompletionProposal> getProposalsByKindInternal(int quickFixKind, boolean isHierarchical, IMarker marker, ITextViewer viewer, int offset,
			Position position, String elementName, List<ICompletionProposal> existingProposals, IProgressMonitor monitor) {

		List<ICompletionProposal> proposals = new ArrayList<ICompletionProposal>();

		try {
			switch (quickFixKind) {
			// create a missing file referenced from a build configuration
			case QuickFixConstants.KIND_CREATE_INCLUDED_FILE:
				// KIND_CREATE_INCLUDED_FILE applies only to markers on files inside a project with
				// a local location.
				IResource resource = marker.getResource();
				if (!(resource instanceof IFile)) {
					break;
				}

				IProject project = resource.getProject();
				if (project == null) {
					break;
				}

				IPath location = project.getLocation();
				if (location == null) {
					break;
				}

				List<CreateFileFromBuildConfigQuickFix> createFileProposals = collectCreateFileProposals(elementName, (IFile) resource, marker, viewer, offset,
						position, project, location);
				if (createFileProposals != null && !createFileProposals.isEmpty()) {
					proposals.addAll(createFileProposals);
				}
				break;
			}

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return proposals;
	}
	
	private List<CreateFileFromBuildConfigQuickFix> collectCreateFileProposals(String elementName, IFile buildFile, IMarker marker, ITextViewer viewer, int offset,
			Position position, IProject project, IPath projectLocation) throws Exception {
		
		List<CreateFileFromBuildConfigQuickFix> proposals = new ArrayList<CreateFileFromBuildConfigQuickFix>();
		
		// Keeps the roots in their listed order and drops repeated roots, so proposals are built
		// in root order.
		Set<Path> includingDirPaths = new LinkedHashSet<>();
		
		String pathRootsString = marker.getAttribute("BUILD_CONFIG_ROOT_PATHS", null);
		// Roots are newline-separated. Without them, the project location is used as the only base.
		String[] pathRoots = pathRootsString == null ? null : pathRootsString.split("\n");
		// An elementName that is not a valid path throws here, and getProposalsByKindInternal logs
		// it.
		Path filePath = Paths.get(elementName);
		// A marker without a line number gets no proposals.
		int line = marker.getAttribute(IMarker.LINE_NUMBER, -1);
		if (line < 0) {
			return proposals;
		}
		
		String languageSyntaxId = marker.getAttribute("LANGUAGE_SYNTAX_INFO", null);
		Image image = getImageDescriptor(elementName, marker, filePath, languageSyntaxId);
		
		if (pathRoots != null) {
			for (String pathRoot : pathRoots) {
				includingDirPaths.add(Paths.get(pathRoot));
			}
		} else {
			includingDirPaths.add(Paths.get(projectLocation.toOSString()));
		}
		
		if (includingDirPaths.isEmpty()) {
			return proposals;
		}
		
		// Normalizing removes "." and "dir/.." segments; for example, "sub/../inc.bc" becomes
		// "inc.bc".
		Path includePath = filePath.normalize();
		if (includePath.getFileName() == null) {
			// it is the 'include "/"' so it does not point to a file, no file should be created
			return proposals;
		}
		
		Set<Path> proposalFilePaths = new HashSet<>();
		// With roots /a and /b and include "x/y.v", the candidates are /a/x/y.v and /b/x/y.v. An
		// absolute include resolves to itself under every root, so the duplicate check keeps one.
		// A target is skipped when its directory is missing, not writable or not searchable.
		for (Path includingDir : includingDirPaths) {
			Path filePathInIncDir = includingDir.resolve(includePath);
			Path normalizedFilePathInIncDir = filePathInIncDir.normalize();
			Path parentOfFileInIncDir = filePathInIncDir.getParent();
			
			if (proposalFilePaths.contains(normalizedFilePathInIncDir)
					|| parentOfFileInIncDir == null
					|| !Files.isWritable(parentOfFileInIncDir)
					|| !Files.isExecutable(parentOfFileInIncDir)) {
				continue;
			}
			
			proposalFilePaths.add(normalizedFilePathInIncDir);
			
			// the proposed file keeps the resolved path, not its normalized form
			CreateFileFromBuildConfigQuickFix proposal = new CreateFileFromBuildConfigQuickFix(marker, viewer, filePathInIncDir.toFile(), languageSyntaxId, image);
			proposal.setParameters(offset, position, buildFile, elementName);
			proposals.add(proposal);
		}
		
		Path proposalToPromote;
		// The first listed root, or the project location when the marker has no roots, marks the
		// candidate to put first.
		if (pathRoots != null && pathRoots.length > 0) {
			proposalToPromote = Paths.get(pathRoots[0]);
		} else {
			proposalToPromote = Paths.get(projectLocation.toOSString());
		}
		
		// A proposal whose getFileParentDir equals the promoted root's string sorts first, and the
		// rest follow in string order. For example, with promoted root /r1, a proposal reporting
		// /r1 comes before one reporting /r0.
		proposals.sort(new Comparator<CreateFileFromBuildConfigQuickFix>() {
			@Override
			public int compare(CreateFileFromBuildConfigQuickFix o1, CreateFileFromBuildConfigQuickFix o2) {
				String parentDir1 = o1.getFileParentDir();
				String parentDir2 = o2.getFileParentDir();
				
				if (parentDir1.equals(proposalToPromote.toString())) {
					return -1;
				}
				
				if (parentDir2.equals(proposalToPromote.toString())) {
					return 1;
				}
				
				return parentDir1.compareTo(parentDir2);
			}
		});
		
		return proposals;
	}

	/**
	 * Returns the icon shown on create-file proposals, or null when none is found.
	 */
	protected abstract Image getImageDescriptor(String elementName, IMarker marker, Path filePath, String languageSyntaxId);

	/**
	 * Called when the file to be created already exists. BCQuickFixUtil's version completes with
	 * true only when the user chose to build.
	 */
	public abstract CompletableFuture<Boolean> doProposeRebuild(IProject project, org.eclipse.core.runtime.Path filePath) throws CoreException;

	/**
	 * Public entry point. Implementations choose the thread and may compute the list with
	 * getProposalsByKindInternal.
	 */
	public abstract List<ICompletionProposal> getProposalsByKind(int quickFixKind, boolean isHierarchical, IMarker marker, ITextViewer viewer, IRfScopeElement scope,
			int offset, Position position, String elementName, List<ICompletionProposal> proposals);

}
