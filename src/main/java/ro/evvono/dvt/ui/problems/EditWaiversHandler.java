/*
 * Command handler that opens a compile-waivers XML file in an editor. The file comes from the
 * "filePath" parameter, or else from the project the user picks, at the fixed waivers path. A
 * missing file is first created from the bundled waivers.xml template, and an "overwrite"
 * parameter of true rewrites it with that template. Any failure is rethrown as an
 * ExecutionException.
 */
package ro.evvono.dvt.ui.problems;

import java.io.InputStream;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.ui.ide.IDE;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.model.compilewaivers.CompileWaiversConstants;
import ro.evvono.dvt.ui.Utils;

public class EditWaiversHandler extends AbstractHandler implements IHandler {

	public static final String ID = "org.eclipse.ui.views.problems.editDVTProblemWaivers";

	public Object execute(ExecutionEvent event) throws ExecutionException {
		try {
			IFile waiversFile = getWaiversFile(event);
			if (waiversFile == null)
				return null;
			
			// The refresh syncs the workspace with disk, so exists() is right for a file created
			// or deleted outside the workbench.
			waiversFile.refreshLocal(IResource.DEPTH_ZERO, null);
			if (!waiversFile.exists()) {
				@SuppressWarnings("deprecation") 
				InputStream stream = EditWaiversHandler.class.getResource("waivers.xml").openStream();
				waiversFile.create(stream, false, null);
				stream.close();
			}
			
			String overwriteStringParameter = event.getParameter("overwrite");
			// This also runs just after creation, writing the same template a second time.
			if (overwriteStringParameter != null && Boolean.parseBoolean(overwriteStringParameter)) {
				@SuppressWarnings("deprecation") 
				InputStream stream = EditWaiversHandler.class.getResource("waivers.xml").openStream();
				waiversFile.setContents(stream, 0, null);
				stream.close();
			}
			
			IDE.openEditor(Utils.getActiveWorkbenchWindow().getActivePage(), waiversFile);
			
			return null;
		} catch (Exception e) {
			throw new ExecutionException("Unable to edit waivers file", e);
		}
	}

	private IFile getWaiversFile(ExecutionEvent event) {
		String filePath = event.getParameter("filePath");

		if (filePath != null) {
			// The path is resolved against the workspace root, so it must be a workspace path with
			// the project name first, not a file-system location.
			return ResourcesPlugin.getWorkspace().getRoot().getFile(Path.fromOSString(filePath));
		}
		
		IProject project;
		// The dialog offers only projects with one of these natures and starts on the last
		// selected project, if any.
		project = Utils.selectProject(new String[] { 
				"ro.evvono.vhdldt.VhdlNature", "ro.evvono.vlogdt.VlogNature", "ro.evvono.edt.enature", "ro.evvono.slndt.slnnature", "ro.evvono.msdldt.msdlnature", "ro.evvono.pssdt.pssnature", "ro.evvono.dvt.dvtnature"},
				"For which projects do you want to edit waivers?", null, DVTPlugin.getSelectionManager().getLastSelectedProject() == null ? null : DVTPlugin.getSelectionManager().getLastSelectedProject());
		
		// The waivers file sits at the same project-relative path in every project.
		return project.getFile(CompileWaiversConstants.XML_PROJECT_RELATIVE_PATH);
	}
	
}
