/*
 * Opens the build-config include sites that pull the current editor's file into its project. run
 * first requires a DVTEditor that has both a project and a parser path. It then takes the
 * deduplicated proposals from the inherited getUniqueProposals, which are keyed by computeFileKey.
 * With one proposal, or in test mode, it uses the first one; otherwise the user picks any number
 * of them in a filterable dialog. Each chosen include is opened in its build file at the token's
 * offset and length, and entries lacking a token, filename or project file are skipped silently.
 */
package ro.evvono.dvt.ui.editor.actions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.ResourceBundle;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.dialogs.FilteredList;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.buildconfig.BuildConfigProperty;
import ro.evvono.dvt.buildconfig.BuildConfigToken;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.utils.StringMatcher;

public class ShowIncludingFileAction extends ShowIncludingFileActionCommon {

	public ShowIncludingFileAction(ResourceBundle bundle, String prefix, ITextEditor editor) {
		super(bundle, prefix, editor);
	}

	@Override
	public void run() {
		if (!(getTextEditor() instanceof DVTEditor)) {
			return;
		}
		DVTEditor dvtEditor = (DVTEditor) getTextEditor();
		IProject project = dvtEditor.getProject();
		if (project == null) {
			return;
		}
		ParserPath parserPath = dvtEditor.getParserPath();
		if (parserPath == null) {
			return;
		}
		
		// Null when no include property matches the parser path; empty when every match lacks a
		// token or filename.
		Map<String, BuildConfigProperty> hashFiles = getUniqueProposals(project, parserPath);
		if (hashFiles == null || hashFiles.isEmpty()) {
			return;
		}

		ArrayList<BuildConfigProperty> chosenFiles = new ArrayList<BuildConfigProperty>();

		// if the file is included multiple times let's choose where to open it:
		if (hashFiles.size() != 1 && !TestHelper.isTestMode()) {
			chosenFiles = getSelectedFilesFromDialog(hashFiles.values(), Path.fromOSString(parserPath.path).lastSegment());
			if (chosenFiles == null || chosenFiles.isEmpty()) {
				return;
			}
		} else {
			// The map keeps insertion order, so in test mode with several proposals this is the
			// entry whose key was inserted first.
			chosenFiles.add(hashFiles.values().iterator().next());
		}


		// open all the chosen inclusions:
		for (BuildConfigProperty configFile : chosenFiles) {
			// The token is fetched again because the map stores the property, not the token.
			BuildConfigToken tokenConfigFile = (BuildConfigToken) configFile.getAttributes().get("ATTRIBUTE_TOKEN");
			if (tokenConfigFile == null) {
				continue;
			}
			String filePath = tokenConfigFile.getFilename();
			if (filePath == null) {
				continue;
			}
			IFile buildFile = getBuildFile(project, filePath);
			if (buildFile == null) {
				continue;
			}
			// The token's offset and length become the region shown in the opened editor.
			gotoTopFile(buildFile, tokenConfigFile.getOffset(), tokenConfigFile.getLength());
		}
	}

	/**
	 * Compute the key for the given token-file: the file path followed by the
	 * offset of the token.
	 */
	@Override
	protected String computeFileKey(BuildConfigToken tokenConfigFile, String pathFile) {
		// With no separator, includes of the same file at different offsets stay distinct: "a.f"
		// at offset 12 gives "a.f12". Two properties whose tokens share both file and offset
		// collapse into one entry.
		return pathFile + tokenConfigFile.getOffset();
	}

	/**
	 * Returns an empty list on cancel and null if OK yields no result; run treats both as nothing
	 * to open.
	 */
	private ArrayList<BuildConfigProperty> getSelectedFilesFromDialog(final Collection<BuildConfigProperty> includingFiles, final String fileBaseName) {
		final ILabelProvider labelProvider = new LabelProvider() {
			@Override
			public String getText(Object element) {
				BuildConfigToken token = (BuildConfigToken) ((BuildConfigProperty)element).getAttributes().get("ATTRIBUTE_TOKEN");
				if (token == null) {
					return "N/A";
				}
				return Path.fromOSString(token.getFilename()).lastSegment() + " @ line " + token.getLine() + " in " + token.getFilename();
			}
			
			@Override
			public Image getImage(Object element) {
				return DVTImages.imageCache.getImage(DVTImages.DESC_BC_MODULE);
			}
		};
		ElementListSelectionDialog dialog = new ElementListSelectionDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), labelProvider) {
			@Override
			protected FilteredList createFilteredList(Composite parent) {
				FilteredList list = super.createFilteredList(parent);
				// The list gets the same label provider, so typed filters match the labels the
				// user sees.
				list.setLabelProvider(labelProvider);
				list.setFilterMatcher(new FilteredList.FilterMatcher() {
					private StringMatcher fMatcher;
		
					@Override
					public void setFilter(String pattern, boolean ignoreCase, boolean ignoreWildCards) {
						// The matcher is rebuilt on every pattern change, and match always uses
						// the latest one.
						fMatcher = ViewsUtils.createCamelCaseOrRegexMatcher(pattern, ignoreCase, ignoreWildCards);
					}
		
					@Override
					public boolean match(Object element) {
						return ViewsUtils.matchCamelCaseOrRegex(fMatcher, fFilteredList.getLabelProvider().getText(element));
					}
				});	
				return list;
			}
		};
		dialog.setTitle("Go To Include");
		dialog.setMessage(new StringBuilder("Select the locations you want to open ('").append(fileBaseName).append("' is included multiple times):").toString());
		// Elements appear in the map's insertion order.
		dialog.setElements(includingFiles.toArray());
		dialog.setMultipleSelection(true);
		
		ArrayList<BuildConfigProperty> selectedFiles = new ArrayList<BuildConfigProperty>();
		if (dialog.open() == Window.OK) {
			Object[] result = dialog.getResult();
			if (result == null) {
				return null;
			}
			// Null entries are skipped and each remaining object is cast back to a property.
			for (Object object : result) {
				if (object == null) {
					continue;
				} else {
					BuildConfigProperty selection = (BuildConfigProperty) object;
					selectedFiles.add(selection);
				}
			}
		} else {
			return selectedFiles;
		}
		return selectedFiles;
	}
}
