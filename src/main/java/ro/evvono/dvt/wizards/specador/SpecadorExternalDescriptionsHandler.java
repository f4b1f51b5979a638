/*
 * Command handler that writes an external Markdown description for the last selected file of a DVT
 * project. It falls back to a project-selection dialog when the last selected project is missing,
 * closed or lacks the DVT nature. After a plugin check passes, it waits for the reparse job
 * families, resolves the file in the project's mixed-language model and passes it to
 * SpecadorExternalMarkdownHandler. Any exception is logged, and the command always returns null.
 */
package ro.evvono.dvt.wizards.specador;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.IDVTConstants;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.specador.LanguageContributor;
import ro.evvono.dvt.specador.templates.SpecadorExternalMarkdownHandler;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.actions.ProjectSelectionDialog;
import ro.evvono.dvt.ui.smartcopy.SmartCopyUtils;
import ro.evvono.dvt.utils.DVTBuildUtils;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.dvt.utils.Utils;

public class SpecadorExternalDescriptionsHandler extends AbstractHandler {

	@Override
	public boolean isEnabled() {
		IProject[] prjs = DVTUtilsCommon.getProjects();
		if (prjs.length == 0)
			return false;
		return true;
	}

	@Override
	public boolean isHandled() {
		return true;
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		try {
			IProject prj = DVTPlugin.getSelectionManager().getLastSelectedProject();
			if (prj == null || !prj.isAccessible() || !Utils.hasDvtNature(prj)) {
				IProject[] prjs = DVTUtilsCommon.getProjects();
				if (prjs.length == 0)
					return null;
				
				prj = ProjectSelectionDialog.selectProject();
				if (prj == null)
					return null;
			}

			// When this check fails, the command stops without any message.
			if (!DVTPlugin.getDefault().collect().check(prj, "F636F7265")) {
				return null;
			}
			
			// Waiting for all three reparse families means the model lookup below sees up-to-date
			// parse results.
			DVTBuildUtils.waitForAllBuildJobsDone(IDVTConstants.VLOG_FAMILY_REPARSE);
			DVTBuildUtils.waitForAllBuildJobsDone(IDVTConstants.VHDL_FAMILY_REPARSE);
			DVTBuildUtils.waitForAllBuildJobsDone(IDVTConstants.E_FAMILY_REPARSE);
			
			IRfFileDef element = getFileDef(prj);
			// A null result, from a non-file selection or a file unknown to the model, shows a
			// status-bar warning and nothing is generated.
			if (element == null) {
				SmartCopyUtils.updateStatusBarWithWarning("Specador can't generate Markdown file for the selected file!");
				return null;
			}
			// Clears any warning left from an earlier failed run.
			SmartCopyUtils.updateStatusBarWithWarning(null);
			generateTemplate(prj, element);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}

	private IRfFileDef getFileDef(IProject prj) {
		IResource selection = DVTPlugin.getSelectionManager().getLastSelectedResource();
		// Folders and projects are not files, so selecting them yields null.
		if (!(selection instanceof IFile))
			return null;

		ParserPath path = new ParserPath(selection.getLocation().toOSString());
		RfMixedLangProject mixedLangProj = RfMixedLangManager.getInstance().getRfMixedLangProject(prj, false);
		// The file is found by its operating-system path in the project's mixed-language model.
		IRfFileDef element = mixedLangProj.getFile(null, path);
		return element;
	}

	private void generateTemplate(IProject prj, IRfFileDef element) {
		// A fresh model is built on each run. LanguageContributor.init must run on it before get
		// is called for the file's language.
		SpecadorModel model = new SpecadorModel();
		model.setProject(prj);
		model.initDefaults();
		model.setExportUnnamedAlwaysBlocks(false);
		LanguageContributor.init(model);

		SpecadorExternalMarkdownHandler.createExternalMarkdownFileEclipse(element,
				LanguageContributor.get(element.getLanguageKind()));
	}
}
