/*
 * Shows, at most once per build request, a warning that a project's build compiled no source
 * files, pointing the user to the project's active build configuration file. openWarning queues
 * all of its work on the UI thread and returns at once. The dialog is skipped when a system
 * property turns it off, when the user ticked the session checkbox, or on the first build after
 * the project was created. If the project has no active build configuration yet, a default one is
 * generated from the project's natures and written first, so the link in the dialog always has a
 * file to open.
 */
package ro.evvono.dvt.utils.buildconfig;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTStartupConstants;
import ro.evvono.dvt.startup.core.DVTUiUtils;

public class NothingToCompileDialog {
    /**
     * Static, so one tick of the checkbox silences the dialog for every project until the
     * workbench restarts; it is only read and written on the UI thread.
     */
    static boolean fDisableForThisSession = false;

    public static void openWarning(IProject project) {
        // asyncExec is needed because builds report from non-UI threads, while dialogs and widgets
        // must be created on the display thread.
        PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {

            @Override
            public void run() {
                // The Boolean(String) constructor is true only for the text "true" in any case, so
                // an unset property (null) or any other value leaves the dialog on.
                if (new Boolean(System.getProperty(
                        "ro.evvono.dvt.disable_nothing_to_build_dialog"))) {
                    return; // this dialog is disabled through a system property
                }

                if (fDisableForThisSession) {
                    return; // nothing to build dialog disabled for this session
                }

                String message = "No source files were compiled for project [" + project.getName() + "]";
                String title = "Nothing compiled";

                try {
                    // The marker is cleared as soon as it is seen, so only the first build after
                    // creation is skipped and later empty builds do show the dialog; if reading
                    // the property fails, the error is logged and the dialog is still shown.
                    if (project.getSessionProperty(DVTStartupConstants.QN_DVT_FIRST_BUILD_AFTER_CREATION) != null) {
                        project.setSessionProperty(DVTStartupConstants.QN_DVT_FIRST_BUILD_AFTER_CREATION, null);
                        return; // nothing to build dialog disabled - this is the first build after project was created
                    }
                } catch (CoreException e1) {
                    DVTLogger.INSTANCE.logError(e1);
                }

                // make sure we have a build configuration so we can open it
                if (!BuildConfigManager.hasActiveBuildConfig(project)) {
                    // Each nature check falls back to false when the project cannot be queried, so
                    // a failed query just leaves that language out of the generated default
                    // configuration.
                    DefaultBuildConfigGenerator buildConfGen = new DefaultBuildConfigGenerator() {

                        @Override
                        public boolean isE() {
                            try {
                                return project.hasNature("ro.evvono.edt.enature");
                            } catch (CoreException e) {
                                return false;
                            }
                        }

                        @Override
                        public boolean isSLN() {
                            try {
                                return project.hasNature("ro.evvono.slndt.slnnature");
                            } catch (CoreException e) {
                                return false;
                            }
                        }

                        @Override
                        public boolean isMSDL() {
                            try {
                                return project.hasNature("ro.evvono.msdldt.msdlnature");
                            } catch (CoreException e) {
                                return false;
                            }
                        }

                        @Override
                        public boolean isPSS() {
                            try {
                                return project.hasNature("ro.evvono.pssdt.pssnature");
                            } catch (CoreException e) {
                                return false;
                            }
                        }

                        @Override
                        public boolean isVlog() {
                            try {
                                return project.hasNature("ro.evvono.vlogdt.VlogNature");
                            } catch (CoreException e) {
                                return false;
                            }
                        }

                        @Override
                        public boolean isVhdl() {
                            try {
                                return project.hasNature("ro.evvono.vhdldt.VhdlNature");
                            } catch (CoreException e) {
                                return false;
                            }
                        }

                        @Override
                        public boolean isAutoconfig() {
                            // Always true, so the generated configuration always asks for
                            // automatic configuration, whatever natures are found.
                            return true;
                        }
                    };

                    // The file name is the active configuration name plus ".build", and writeFile
                    // puts it in the project's .dvt directory, creating that directory if needed.
                    buildConfGen.writeFile(project.getLocation().toFile(), BuildConfigManager.getActiveBuildConfigName(project) +
                            ".build");
                }

                // Opens the configuration in an editor before the warning appears, so the user can
                // see it while reading the message.
                Utils.openBuildConfigFile(project);

                // OK is the only button and also the default (index 0).
                new MessageDialog(DVTUiUtils.getActiveWorkbenchWindow().getShell(), title, null,
                        message, MessageDialog.WARNING, new String[]{IDialogConstants.OK_LABEL}, 0) {
                    private Button dontShowAgain;

                    // Replaces the standard message area with a row of three widgets: the message
                    // label, a link to the configuration file and the session checkbox.
                    @Override
                    protected Control createMessageArea(Composite composite) {
                        // create image
                        Image image = getImage();
                        // imageLabel and messageLabel are inherited dialog fields and are filled
                        // here just as the standard layout would fill them.
                        if (image != null) {
                            imageLabel = new Label(composite, SWT.NONE);
                            image.setBackground(imageLabel.getBackground());
                            imageLabel.setImage(image);
                            GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.BEGINNING).applyTo(imageLabel);

                        }
                        // create message
                        Composite rightSide = new Composite(composite, SWT.NONE);
                        rightSide.setLayout(new RowLayout());
                        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false)
                                .hint(convertHorizontalDLUsToPixels(300), SWT.DEFAULT).applyTo(rightSide);
                        if (message != null) {
                            messageLabel = new Label(rightSide, getMessageLabelStyle());
                            messageLabel.setText(message);
                        }
                        // top-level files
                        Link topFilesLink = new Link(rightSide, SWT.NONE);
                        final String topFilePath = BuildConfigManager.getActiveBuildConfigRelPath(project);
                        // Only the text inside the a tags is clickable, so the link is the
                        // relative path itself.
                        topFilesLink.setText("Please review the project's build configuration by editing" +
                                " <a>" + topFilePath + "</a>");
                        DVTUiUtils.setPlatformLinkColor(topFilesLink);
                        topFilesLink.setToolTipText("Open '" +topFilePath + "'");

                        topFilesLink.addSelectionListener(new SelectionAdapter() {
                            @Override
                            public void widgetSelected(SelectionEvent e) {
                                // Closing through the link does not go through buttonPressed, so
                                // the checkbox is not read in that case.
                                Utils.openBuildConfigFile(project);
                                close();
                            }
                        });

                        // don't show error in this session
                        dontShowAgain = new Button(rightSide, SWT.CHECK);
                        dontShowAgain.setText("Don't show me this message again during this session");

                        return composite;
                    }

                    @Override
                    protected void buttonPressed(int buttonId) {
                        // The only button sits at index 0, which equals Window.OK, so the checkbox
                        // is read only when OK is pressed.
                        if (buttonId == Window.OK) {
                            if (dontShowAgain.getSelection()) {
                                fDisableForThisSession = true;
                            }
                        }
                        // The superclass sets the return code and closes the dialog.
                        super.buttonPressed(buttonId);
                    }

                }.open();
            }
        });

    }
}
