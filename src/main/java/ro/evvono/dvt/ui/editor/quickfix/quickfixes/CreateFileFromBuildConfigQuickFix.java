/*
 * Creates a missing file that a build configuration refers to, then makes it visible in the
 * workspace and opens it. createFile writes the file to disk, seeding it with E_FILE_TEXT for E or
 * SLN syntaxes and leaving it empty otherwise. applyQuickFix chooses between two routes by
 * comparing the file's path with the location of the build file's project. A file inside that
 * location is refreshed, tagged with a session property, opened and reparsed, while a file outside
 * it is linked in through DVTAutoLinkManager inside a workspace runnable.
 */
package ro.evvono.dvt.ui.editor.quickfix.quickfixes;

import java.io.File;
import java.util.Map;

import org.eclipse.core.internal.resources.LinkDescription;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.AutoLinkRoot;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.builders.DVTAutoLinkManager;
import ro.evvono.dvt.resourcefilters.ApplyFilterOnNewResourceJob;
import ro.evvono.dvt.resources.properties.PropertiesManager;
import ro.evvono.dvt.resources.properties.PropertyTypes;
import ro.evvono.dvt.utils.DVTFileUtils;

public class CreateFileFromBuildConfigQuickFix extends CreateFileFromBuildConfigQuickFixCommon {

    public CreateFileFromBuildConfigQuickFix(IMarker marker, ITextViewer viewer, File fileToCreate,
            String languageSyntaxId, Image image) {
        super(marker, viewer, fileToCreate, languageSyntaxId, image);
    }

    @Override
    public void createFile() {
        // from may return null for an unknown id, which the null check below treats as a non-E
        // file, so it is written empty.
        IBuildConfigParserConstants.LanguageSyntax languageSyntax = IBuildConfigParserConstants.LanguageSyntax
                .from(languageSyntaxId);
        isEFile = (languageSyntax != null)
                && ((LanguageKind.E == languageSyntax.languageKind) || (LanguageKind.SLN == languageSyntax.languageKind));
        DVTFileUtils.getInstance().writeStringToFile(fileToCreate, isEFile ? E_FILE_TEXT : "", false);
    }

    @Override
    public void applyQuickFix(IDocument document, boolean editorChanged) throws Exception {
        // get the project based on the build config file
        IProject project = buildFile.getProject();
        if (project == null) {
            return;
        }

        // get the project location
        IPath projectLocation = project.getLocation();
        // getLocation gives null when the project's location on the file system cannot be found,
        // and the fix then stops before writing anything.
        if (projectLocation == null) {
            return;
        }

        // create the file on disk
        createFile();

        // if the file is in the project, just refresh it and we're done
        if (projectLocation.isPrefixOf(filePath)) {
            IFile file = project.getFile(filePath.makeRelativeTo(projectLocation));
            ApplyFilterOnNewResourceJob.runJob(file, true);
            // The refresh makes the workspace notice the file that was just written outside its
            // API.
            file.refreshLocal(IResource.DEPTH_ONE, null);

            if (languageSyntaxId != null) {
                // Build configuration files are tagged with the BuildConfigEditor id; any other
                // syntax id is stored as it is.
                if ("BUILD_CONFIG_FILE".equals(languageSyntaxId)) {
                    PropertiesManager.addSessionProperty(file, PropertyTypes.QN_IMPORTED_FILE,
                            "ro.evvono.dvt.ui.editor.BuildConfigEditor");
                } else {
                    PropertiesManager.addSessionProperty(file, PropertyTypes.QN_IMPORTED_FILE, languageSyntaxId);
                }
            }
            openFile(file);

            // The reparse comes after the file is opened, on both routes.
            triggerReparse();
        } else { // otherwise, we need to link the missing root

            // create a workspace runnable for autolink
            IWorkspaceRunnable r = new IWorkspaceRunnable() {

                @Override
                public void run(IProgressMonitor monitor) throws CoreException {

                    // this is the auto link operation
                    DVTAutoLinkManager.IAutoLinkOperation op = new DVTAutoLinkManager.IAutoLinkOperation() {

                        @Override
                        public void run(Map<IPath, LinkDescription> cachedLinksMap) throws CoreException {
                            Map<String, AutoLinkRoot> autoLinkedRoots = BuildConfigManager
                                    .getAutoLinkedRoots(project);

                            // create auto link
                            IFile file = DVTAutoLinkManager.getInstance().createAutoLink(project, filePath,
                                    autoLinkedRoots, null, false);
                            // When no link could be created, nothing is opened and no reparse
                            // happens.
                            if (file == null) {
                                return;
                            }

                            // open the newly created file
                            openFile(file);

                            triggerReparse();
                        }
                    };

                    // The link is created through the auto-link manager's operation wrapper,
                    // tagged "QUICK_FIX".
                    DVTAutoLinkManager.getInstance().modifyWorkspaceOperation(project, "QUICK_FIX", op, false);
                }
            };

            // run the operation in the workspace
            ResourcesPlugin.getWorkspace().run(r, null);
        }
    }
}
