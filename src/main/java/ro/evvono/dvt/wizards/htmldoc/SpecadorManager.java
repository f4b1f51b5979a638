/*
 * Collects shared helpers for Specador documentation: a singleton that tracks per-project build
 * results and a location string, plus static utilities. These read project natures, compute
 * feature keys for the license check, empty output directories, build diagram hyperlinks and
 * report errors. buildCancelUpdate stores unsuccessful results keyed by project name and
 * wasBuildCanceled reads them back. A project's entry therefore lasts until a successful build
 * clears it. Most helpers log failures or delegate to HtmlDocBatchUtils rather than throwing.
 */
package ro.evvono.dvt.wizards.htmldoc;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.IWorkbenchPart;

import ro.evvono.dvt.DVTSplashMLT;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.IBuildDoneListener;
import ro.evvono.dvt.model.IBuildDoneListener.BuildFinishReason;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.specador.LanguageContributor;
import ro.evvono.dvt.specador.templates.SpecadorConstants;
import ro.evvono.dvt.specador.templates.SpecadorGenerator;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.ProgressPrinter;
import ro.evvono.dvt.wizards.specador.SpecadorModel;

@SuppressWarnings("restriction")
public enum SpecadorManager
{
	INSTANCE;
	
	public static final String DEFAULT_PREF_FILE_NAME = "specador_preferences.xml";
	public static final String DEFAULT_DOCUMENTATION_TITLE = "API Specification";
	public static final String DEFAULT_OVERVIEW_FILE_NAME = "README.txt";
	
	/**
	 * A variable used to temporary store the full path to the documentation's location.
	 */
	private String fCurrentDocumentationLocation = "";
	/**
	 * Keyed by project name; holds only unsuccessful finish reasons.
	 */
	private HashMap<String, BuildFinishReason> buildCancelMap = new HashMap<String, IBuildDoneListener.BuildFinishReason>(1);
	
	public String getCurrentDocumentationLocation()
	{
		return fCurrentDocumentationLocation;
	}
	
	public void buildCancelUpdate(String projectName, BuildFinishReason result)
	{
		// A null name is ignored; success removes the entry, any other result replaces the stored
		// one.
		if(projectName == null)
		{
			return;
		}
		if(BuildFinishReason.isSuccessful(result))
		{
			buildCancelMap.remove(projectName);
		}
		else
		{
			buildCancelMap.put(projectName, result);
		}
	}
	
	public synchronized boolean wasBuildCanceled(IProject project)
	{
		if(project == null)
		{
			// False for a null project or a null or empty name; otherwise the stored reason, null
			// when none was recorded, goes to BuildFinishReason.isCanceled.
			return false;
		}
		String projName = project.getName();
		if(projName == null || projName.isEmpty())
		{
			return false;
		}
		return BuildFinishReason.isCanceled(buildCancelMap.get(projName));
	}
	
	public static String getVersion()
	{
		return HtmlDocBatchUtils.getVersion();
	}
	
	public static List<String> getProjectNatures(IProject project)
	{
		// Natures are added in this fixed order; if hasNature throws, the error is logged and the
		// natures found so far are returned.
		List<String> result = new LinkedList<String>();
		try
		{
			if(project.hasNature("ro.evvono.vlogdt.VlogNature"))
			{
				result.add("ro.evvono.vlogdt.VlogNature");
			}
			if(project.hasNature("ro.evvono.vhdldt.VhdlNature"))
			{
				result.add("ro.evvono.vhdldt.VhdlNature");
			}
			if(project.hasNature("ro.evvono.edt.enature"))
			{
				result.add("ro.evvono.edt.enature");
			}
			if(project.hasNature("ro.evvono.slndt.slnnature"))
			{
				result.add("ro.evvono.slndt.slnnature");
			}
			if(project.hasNature("ro.evvono.msdldt.msdlnature"))
			{
				result.add("ro.evvono.msdldt.msdlnature");
			}
			if(project.hasNature("ro.evvono.pssdt.pssnature"))
			{
				result.add("ro.evvono.pssdt.pssnature");
			}
		}
		catch(Exception e)
		{
			DVTLogger.INSTANCE.logError(e);
		}
		return result;
	}
	
	public static void recursiveClean(File dir)
	{
		try
		{
			// A null listing, for a non-directory or an I/O error, returns silently.
			File[] files = dir.listFiles();
			if(files == null)
			{
				return;
			}
			
			for(File file : files)
			{
				if(file.isDirectory())
				{
					// Depth-first: a subdirectory is emptied before it is deleted, and dir itself
					// is never deleted. The first failure stops the loop, shows a popup and leaves
					// the remaining entries.
					recursiveClean(file);
				}
				Files.delete(file.toPath());
			}
		}
		catch(Exception e)
		{
			popUp("Error Cleaning the HTML Documentation Output Directory Content", "A problem occurred while cleaning the content of '" + dir.toString()
					+ "' directory.Please check that you have write permissions in the output directory.");
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
	public static void popUp(final String title, final String message)
	{
		HtmlDocBatchUtils.popUp(title, message);
	}
	
	public static void maximizeEditor(IWorkbenchPart editorPart)
	{
		HtmlDocBatchUtils.maximizeEditor(editorPart);
	}
	
	public static final boolean checkLicense(SpecadorModel model)
	{
		// Preview mode skips the license check entirely.
		if(model.isPreviewMode())
		{
			return true;
		}
		String[] backend = getFeatures(model.getProject());
		return DVTSplashMLT.INSTANCE.cc(backend);
	}
	
	public static String[] getFeatures(IProject project)
	{
		// Returns an empty array when no listed nature matches, and null if a nature lookup fails.
		ArrayList<String> s = new ArrayList<String>();
		try
		{
			if(project.hasNature("ro.evvono.edt.enature"))
			{
				s.add("F655F7370656361646F72");
			}
			if(project.hasNature("ro.evvono.vlogdt.VlogNature"))
			{
				s.add("F73765F7370656361646F72");
			}
			if(project.hasNature("ro.evvono.vhdldt.VhdlNature"))
			{
				s.add("F7668646C5F7370656361646F72");
			}
		}
		catch(CoreException e)
		{
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
		return s.toArray(new String[s.size()]);
	}
	
	/**
	 * Gets the diagram hyperlink based on the element's language.
	 * 
	 * @param element
	 *            the element
	 * @param docLanguage
	 *            the documentation language (not used)
	 * @return the hyperlink to the diagram corresponding to the element, relative to the output directory
	 */
	public static String getHyperlinkForDiagrams(IRfNamedElement element, LanguageKind docLanguage)
	{
		LanguageKind modelNature = element.getLanguageKind();
		if(modelNature == null)
		{
			// Elements without a language kind get null; docLanguage is never read.
			return null;
		}
		
		SpecadorModel model = LanguageContributor.get(modelNature).getModel();
		String hyperlink = SpecadorGenerator.getHyperlink(element, modelNature);
		if(hyperlink.isEmpty())
		{
			// An empty hyperlink is returned unprefixed.
			return hyperlink;
		}
		// For example, output folder "html" and hyperlink "a/b.html" on Unix give
		// "/html/a/b.html".
		return File.separator + model.getOutputFolderName() + File.separator + hyperlink;
	}
	
	public void logError(IProject project, Exception e)
	{
		// The exception message is formatted into the error text and printed to the project's
		// progress output before logging.
		String errorMessage = SpecadorConstants.getMessage(SpecadorConstants.errorMessage, e.getMessage());
		ProgressPrinter.INSTANCE.printProgressRaw(project, errorMessage);
		DVTLogger.INSTANCE.logError(e);
	}
}
