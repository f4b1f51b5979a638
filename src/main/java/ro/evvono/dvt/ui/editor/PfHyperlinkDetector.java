/*
 * Offers hyperlinks on include commands in a file whose QN_IMPORTED_FILE session property equals
 * the DVTTclEditor class name string. The include records come from the PF model of the file's own
 * project, or of every workspace project if that project is not accessible. A record yields a link
 * when its including file is the open file and its command text covers the hovered offset; targets
 * are deduplicated by canonical path. One link is returned directly, and several are merged into
 * one through the inherited getDummyHyperlinkForMultipleTargets.
 */
package ro.evvono.dvt.ui.editor;

import java.io.File;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.filebuffers.ITextFileBufferManager;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.hyperlink.IHyperlink;

import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.power.format.DVTPFModel;
import ro.evvono.dvt.power.format.DVTPFParsedFiles;
import ro.evvono.dvt.resources.properties.PropertiesManager;
import ro.evvono.dvt.resources.properties.PropertyTypes;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTFileUtils;

public class PfHyperlinkDetector extends BuildConfigHyperlinkDetector {
	
	@Override
	public IHyperlink[] detectHyperlinks(final ITextViewer textViewer, final IRegion region, final boolean canShowMultipleHyperlinks) {
		// Collected across all projects; because exceptions are caught below, links found before a
		// failure are still returned.
		final List<IHyperlink> result = new LinkedList<>();    	
	    try {
	    	final ITextFileBufferManager bufferManager = FileBuffers.getTextFileBufferManager();
	        final IDocument document = textViewer.getDocument();
	        final ITextFileBuffer textFileBuffer = bufferManager.getTextFileBuffer(document);
	        // A document without a text file buffer is not backed by a file, so it has no include
	        // links.
	        if (textFileBuffer == null) {
	        	return null;
	        }
	        
	        IPath location = textFileBuffer.getLocation();
	        // The buffer location is treated as a workspace path; if it names no existing
	        // workspace file, detection stops.
	        final IFile file =  ResourcesPlugin.getWorkspace().getRoot().getFile(location);
	        if (!file.exists()) {
	        	return null;
	        }
	        
	        location = file.getLocation();
	    	final String sessionProperty = PropertiesManager.getSessionProperty(file, PropertyTypes.QN_IMPORTED_FILE);
	    	
	    	if(sessionProperty == null || 
	    		!"ro.evvono.dvt.tcl.ui.editor.DVTTclEditor".equals(sessionProperty)) {
	    		
	    		return null;
	    	}
	    	
	    	IProject[] projects = null;
	    	// The open file's project is searched when it is accessible; otherwise every project
	    	// is scanned, and inaccessible ones are skipped in the loop.
	    	if (file.exists() && file.getProject() != null && file.getProject().isAccessible()) {
	    		projects = new IProject[] {file.getProject()};
	    	} else {
				 projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
			}
			
	    	
	    	// Shared across all projects, so a target reached through several records or projects
	    	// produces a single link.
	    	final Set<String> uniquePaths = new HashSet<>();
			for (final IProject project : projects) {
				if (!project.isAccessible()) {
					continue;
				}
				final RfMixedLangProject mixedLangProject = RfMixedLangManager.getInstance().getRfMixedLangProject(project, false);
				if (mixedLangProject == null) {
					continue;
				}
				final DVTPFModel pfModel = mixedLangProject.getPFModel();
				if (pfModel == null) {
					// A project without a PF model or parsed file list ends detection with null,
					// discarding links from projects already scanned; a missing mixed-language
					// project only skips that project.
					return null;
				}			
				final List<DVTPFParsedFiles> allPfFiles = pfModel.getAllParsedPfFiles();
				if (allPfFiles == null) {
					return null;
				}
				for (final DVTPFParsedFiles pfInclude : allPfFiles) {    		            
		            String including = pfInclude.including;
		            
		            if (including == null) {
		            	continue;
		            }
		            
		            // Canonicalising resolves relative segments before comparing with the open
		            // file's OS location string.
		            including = new File(including).getCanonicalPath();
		            if (!including.equals(file.getLocation().toOSString())) {    		            		
		            	continue;
		            } 
		    	    
		            // The link region starts at the record's offset and spans the include command
		            // text.
		            final Region upfFileRegion = new Region(pfInclude.offset, pfInclude.includeCommand.length());
					// The hovered offset must fall within the command, end included; for offset 10
					// and a command of length 8, offsets 10 to 18 match.
					if ((upfFileRegion.getOffset() > region.getOffset()) || 
							(upfFileRegion.getOffset() + upfFileRegion.getLength() < region.getOffset())) {
						continue; 
					}
					
					String cannonicPath;
					// The workspace file's location is preferred for the dedup key; otherwise the
					// raw included path is canonicalised.
					final IFile iFile = DVTFileUtils.getInstance().findProjectFileUsingAbsolutePath(project, pfInclude.included);
				    if (iFile != null && iFile.getLocation() != null) {
				    	cannonicPath = iFile.getLocation().toFile().getCanonicalPath();
				    } else {
				    	cannonicPath = new File(pfInclude.included).getCanonicalPath();
				    }
				    
				    if (cannonicPath == null) {
				    	continue;
				    }
				    if (uniquePaths.contains(cannonicPath)) {
				    	continue;
				    }
				    uniquePaths.add(cannonicPath);
					
					// The link keeps the raw included string rather than the canonical path.
					final IHyperlink hyperlink = getHyperlink(upfFileRegion, pfInclude.included, project);
					if (hyperlink != null) {
						result.add(hyperlink);
					}
				}
			}    		
	    	
	    } catch (final Exception e) {
	    	DVTLogger.INSTANCE.logError(e);
	    }
	    // Null rather than an empty array signals that no link was found.
	    if (result.isEmpty()) {
	         return null;
	    } else if (result.size() == 1) {
	     	return new IHyperlink[] { result.get(0)  };
	    } else {
	         return new IHyperlink[] { getDummyHyperlinkForMultipleTargets(result) };
	    }
	}

	/**
	 * The target is looked up again when the link is opened, so the workspace file is preferred if
	 * it exists then; otherwise the file is opened by its file system path, at offset 0 in both
	 * cases.
	 */
	private IHyperlink getHyperlink(final Region region, final String included, final IProject project) {
		return new IHyperlink() {
			@Override
			public void open() {
				final IFile iFile = DVTFileUtils.getInstance().findProjectFileUsingAbsolutePath(project, included);
				if (iFile != null) {
					DVTFileUtils.getInstance().openEditor(iFile, 0, null);
				} else {
					DVTFileUtils.getInstance().openEditor(new File(included), 0);
				}
			}
			@Override
			public String getTypeLabel() {
				return null;
			}
			@Override
			public String getHyperlinkText() {
				return included;
			}
			@Override
			public IRegion getHyperlinkRegion() {
				// Each call returns a fresh copy of the command region.
				return new Region(region.getOffset(), region.getLength());
			}
		};
	}
}
