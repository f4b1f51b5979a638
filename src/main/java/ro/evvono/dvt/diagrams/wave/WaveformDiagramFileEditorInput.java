/*
 * Editor input for a waveform file given by its filesystem path. The constructor only stores the
 * path and project; the diagram is built later, when the editor calls init. init checks the
 * extension and resolves a wcfg config to the wave file it names. It then picks a reader by
 * suffix: dst goes to FSTReader, vcd to DVTVCDParser, and any other configured extension is set up
 * for external conversion into a sibling .dst file. Only the dst and vcd paths parse and attach
 * the parser to the editor's canvas before the diagram is created.
 */
package ro.evvono.dvt.diagrams.wave;

import java.util.List;
import java.util.Objects;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IStorage;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.editors.text.ILocationProvider;

import ro.evvono.dvt.diagrams.wave.draw.WCanvas;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.ui.waveviewer.DVTVCDConfigFilesEngine;
import ro.evvono.dvt.ui.waveviewer.DVTVCDModel;
import ro.evvono.dvt.ui.waveviewer.DVTVCDParser;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtilsCommon;
import ro.evvono.dvt.ui.waveviewer.FSTReader;
import ro.evvono.dvt.utils.BaseUtils;

/**
 * Used an editor input when open waveform viewer with an
 * IFile
 */
public class WaveformDiagramFileEditorInput extends AbstractWaveformDiagramEditorInput implements IFileEditorInput {

	/**
	 * Full path of the opened file.
	 */
	private String filePath;

	/**
	 * Set only when the opened path ends with wcfg; otherwise it is null, and it is passed as null
	 * to the parsers.
	 */
	private String configFilePath;

	private final IProject project;

	/**
	 * Filled only on the external-conversion branch of init, so it stays null for dst, vcd and
	 * failed inits.
	 */
	private List<String> commandAndArguments;

	/**
	 * Class constructor with parameters
	 * 
	 * @param filePath -
	 *                the full path
	 * @param project -
	 *                the project of the file
	 */
	public WaveformDiagramFileEditorInput(String filePath, IProject project) {
		// Not final, because init replaces it with the wave file path named by a wcfg config, so
		// later getToolTipText, getFilePath and equals see the resolved path.
		this.filePath = filePath;
		this.project = project;
	}

	/**
	 * None of the early returns assigns diagram, so getName and getToolTipText report "Could not
	 * generate diagram!" when diagram is null.
	 */
	@Override
	public void init(WaveDiagramEditor editor) {

		// A null result means no extension could be computed; an error is shown and no parser or
		// diagram is made.
		String fileExtension = BaseUtils.getFileExtension(filePath);
		if (fileExtension == null) {
			DVTVCDUtils.getInstance().displayConversionConfigurationNotFoundError("Invalid file extension!", "Could not compute the file extension.");
			return;
		}

		if (!DVTVCDUtils.isValidFileExtension(fileExtension)) {
			//this means the file extension is not defined in the Conversion tab of the window->preferences
			String errorDescription = new StringBuilder("Please configure the ").append(fileExtension.toUpperCase()).append(" to DST conversion inside the <a href=\"link\">Waveform Viewer Preference Page</a>.").toString();
			DVTVCDUtils.getInstance().displayConversionConfigurationNotFoundError("Unrecognized format!", errorDescription);
			return;
		}

		DVTVCDModel vcdModel = new DVTVCDModel();
		// Reset on each call, so a config path from an earlier call is never reused.
		configFilePath = null;
		// For example "run/top.wcfg" becomes configFilePath, and filePath becomes whatever wave
		// file of any supported format the config names.
		if (filePath.endsWith("wcfg")) {
			configFilePath = filePath;
			filePath = DVTVCDConfigFilesEngine.INSTANCE.extractFilePathFromConfig(configFilePath, DVTVCDUtilsCommon.WaveFileFormat.ALL_TYPES);
			// When the config names no wave file, filePath stays null after the dialog, so getFile
			// and getStorage then return null.
			if (filePath == null) {
				MessageDialog dialog = new MessageDialog(Display.getCurrent().getActiveShell(), "No existing file", null, "Could not find any specified Waveform Viewer source files (vcd/dst)!", 1,
						new String[] { IDialogConstants.OK_LABEL }, 0);
				dialog.open();
				return;
			}
		}

		DVTVCDParser vcdParser = null;

		// For a dst the config is also asked for a VCD path, which goes to FSTReader as a second
		// file; configFilePath is null here when a dst was opened directly.
		if (filePath.endsWith("dst")) {
			String vcdFilePath = DVTVCDConfigFilesEngine.INSTANCE.extractFilePathFromConfig(configFilePath, DVTVCDUtilsCommon.WaveFileFormat.VCD);
			vcdParser = new FSTReader(project, filePath, vcdFilePath, configFilePath, vcdModel);
		} else if (filePath.endsWith("vcd")) {
			vcdParser = new DVTVCDParser(project, filePath, configFilePath, vcdModel);
		} else {
			// Any other extension, e.g. "sim.abc", maps to "sim.dst" beside it. The configured
			// conversion command becomes the command line returned by getCommandAndArguments, and
			// no initial parse or canvas wiring happens on this branch.
			String dstFilePath = FilenameUtils.removeExtension(filePath) + ".dst";

			String extension = FilenameUtils.getExtension(filePath);
			String conversionScript = PrefConst.getExtensionConversionCommand(extension);

			this.commandAndArguments = DVTVCDUtils.createCommandAndArgumentsForExternalConversion(conversionScript, filePath);
			vcdParser = new FSTReader(project, dstFilePath, filePath, configFilePath, vcdModel);
			this.diagram = new DWaveformDiagram(vcdParser);
			return;
		}

		// The initial parse runs before the parser is attached to the canvas and before the
		// diagram is built.
		vcdParser.parseInitial();
		Canvas canvas = editor.getCanvas();

		// Only a WCanvas gets the parser as its provider and shares its viewport with it; any
		// other canvas type is left unlinked.
		if (canvas instanceof WCanvas) {
			WCanvas wCanvas = (WCanvas) canvas;
			wCanvas.setProvider(vcdParser);
			vcdParser.setViewport(wCanvas.getViewport());
		}

		diagram = new DWaveformDiagram(vcdParser);
	}

	@Override
	public String getName() {
		if (diagram == null) {
			return "Could not generate diagram!";
		}
		return diagram.getName();
	}

	@Override
	public String getToolTipText() {
		if (diagram == null) {
			return "Could not generate diagram!";
		} else {
			// After a wcfg was opened this shows the resolved wave file path, not the config path.
			return filePath;
		}
	}

	@Override
	public String getFilePath() {
		return filePath;
	}

	@Override
	public boolean exists() {
		// Returns false whether or not the file is on disk.
		return false;
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	@Override
	public IPersistableElement getPersistable() {
		return null;
	}

	@Override
	public Object getAdapter(Class adapter) {
		// A location provider that gives this input's file path.
		if (ILocationProvider.class.equals(adapter)) {
			return new ILocationProvider() {
				@Override
				public IPath getPath(Object element) {
					return new Path(filePath);
				}
			};
		}

		// Any adapter other than the location provider is delegated to the platform adapter
		// manager.
		return Platform.getAdapterManager().getAdapter(this, adapter);
	}

	@Override
	public IStorage getStorage() throws CoreException {
		// Maps the absolute location to a workspace file; if it lies outside every project,
		// getFileForLocation gives null and root.getFile builds a handle that may not exist.
		if (filePath == null) {
			return null;
		}
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		Path location = new Path(filePath);
		final IFile file = root.getFileForLocation(location);
		if (file != null) {
			return file;
		}
		return root.getFile(location);
	}

	@Override
	public IFile getFile() {
		// Same lookup as getStorage.
		if (filePath == null) {
			return null;
		}
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		Path location = new Path(filePath);
		final IFile file = root.getFileForLocation(location);
		if (file != null) {
			return file;
		}
		return root.getFile(location);
	}

	@Override
	public int hashCode() {
		// Only filePath counts, for both hash and equality; project, config and diagram are
		// ignored.
		return Objects.hash(this.filePath);
	}

	@Override
	public boolean equals(Object obj) {

		if (this == obj) {
			return true;
		}

		if (obj == null) {
			return false;
		}

		// An exact class check, so a subclass instance with the same path is not equal.
		if (this.getClass() != obj.getClass()) {
			return false;
		}

		WaveformDiagramFileEditorInput other = (WaveformDiagramFileEditorInput) obj;
		return Objects.equals(this.filePath, other.filePath);
	}

	@Override
	public List<String> getCommandAndArguments() {
		// Null unless init took the external-conversion branch.
		return commandAndArguments;
	}
}
