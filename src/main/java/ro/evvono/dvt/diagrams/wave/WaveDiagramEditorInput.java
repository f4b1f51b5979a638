/*
 * Wraps a waveform file path and project as an Eclipse file editor input and builds a waveform
 * diagram from it. initDiagram resolves a wcfg configuration to the waveform file it names, picks
 * FSTReader for dst files and DVTVCDParser otherwise, runs the initial parse and wraps the parser
 * in a DWaveformDiagram. Until that succeeds, getName and getToolTipText return an error text.
 * deepClean releases the diagram, and identity, storage and adapters all derive from the current
 * filePath.
 */
package ro.evvono.dvt.diagrams.wave;

import java.util.Objects;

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
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.editors.text.ILocationProvider;

import ro.evvono.dvt.ui.waveviewer.DVTVCDConfigFilesEngine;
import ro.evvono.dvt.ui.waveviewer.DVTVCDModel;
import ro.evvono.dvt.ui.waveviewer.DVTVCDParser;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtilsCommon;
import ro.evvono.dvt.ui.waveviewer.FSTReader;

public class WaveDiagramEditorInput implements IFileEditorInput{
	/**
	 * For a wcfg file, initDiagram overwrites this with the waveform file path read from the
	 * configuration, so every later path-based method sees the waveform file.
	 */
	private String filePath;
	private final IProject project;
	/**
	 * Null until initDiagram succeeds, and again after deepClean.
	 */
	private DWaveformDiagram diagram;
	
	public WaveDiagramEditorInput(String filePath, IProject project) {
		this.filePath = filePath;
		this.project = project;
	}
	
	public void initDiagram(){
		//creates a VCDModel which will be used in VCD parsing further on
		DVTVCDModel vcdModel = new DVTVCDModel();
		
		//if the file is a waveform configuration file, then the name of the vcd or fstreader file needs to be got from the configuration file
        String configFilePath = null; 
        // Suffix check without a dot, so "a.wcfg" matches; for a direct waveform file
        // configFilePath stays null and is passed to the parsers as null.
        if(filePath.endsWith("wcfg")){	
            configFilePath = filePath;

            //retrieving the name of the vcd or dst file which is in the configuration file
            filePath = DVTVCDConfigFilesEngine.INSTANCE.extractFilePathFromConfig(configFilePath, DVTVCDUtilsCommon.WaveFileFormat.ALL_TYPES);
            // Null means the configuration names no waveform file of any accepted type; the dialog
            // takes the active shell of Display.getCurrent(), which is null off the UI thread.
            if(filePath == null){
            
                new MessageDialog(
                    Display.getCurrent().getActiveShell(), 
                    "No existing file", 
                    null, 
                    "Could not find any specified Waveform Viewer source files (vcd/dst)!", 
                    MessageDialog.ERROR, 
                    new String[] { IDialogConstants.OK_LABEL }, 
                    0).open();
                    
                // Leaves diagram null and filePath null.
                return;
            }
        }
        
        //if the new file name is a dst file then it will be read by FSTReader class 
        DVTVCDParser vcdParser = null;
        if(filePath.endsWith("dst")) {
        	
            // A dst file also gets the VCD path named by the same configuration, which is handed
            // to FSTReader.
            String vcdFilePath = DVTVCDConfigFilesEngine.INSTANCE.extractFilePathFromConfig(configFilePath, DVTVCDUtilsCommon.WaveFileFormat.VCD);
        	vcdParser = new FSTReader(project, filePath, vcdFilePath, configFilePath, vcdModel);            
        }
        else {
        	vcdParser = new DVTVCDParser(project, filePath, configFilePath, vcdModel);
        }
		
		// The initial parse runs before DWaveformDiagram receives the parser.
		vcdParser.parseInitial();
		
	    diagram = new DWaveformDiagram(vcdParser);
	}	

	@Override
	public String getName() {
		if(diagram == null) {
			return "Could not generate diagram!";
		}
		return diagram.getName();
	}

	@Override
	public String getToolTipText() {
		if(diagram == null) {
			return "Could not generate diagram!";
		}
		return filePath;
	}
	

	@Override
	public boolean exists() {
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
		// Exposes filePath as an IPath through ILocationProvider; any other adapter type is
		// delegated to the platform adapter manager.
		if(ILocationProvider.class.equals(adapter))
			return new ILocationProvider() {
				@Override
				public IPath getPath(Object element) {
					return new Path(filePath);
				}
			};
		return Platform.getAdapterManager().getAdapter(this, adapter);
	}

	public DWaveformDiagram getDiagram() {
		return diagram;
	}

	public void setDiagram(DWaveformDiagram diagram) {
		this.diagram = diagram;
	}
	
	/**
	 * Lets the diagram release its own resources, then drops the reference so getName reverts to
	 * the error text; repeated calls do nothing.
	 */
	public void deepClean() {
		if(diagram == null) {
			return;
		}
		
		diagram.deepClean();
		diagram = null;
	}

	@Override
	public IStorage getStorage() throws CoreException {
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
	
		IPath path = new Path(filePath);

		// getFileForLocation maps a file-system location to a workspace file and returns null
		// outside the workspace; the fallback treats the path as workspace-relative, e.g.
		// "/proj/a.vcd".
		IFile file = root.getFileForLocation(path);
		if (file != null)
			return file;
		return root.getFile(path);
	}
	
	@Override
	public IFile getFile() {
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();

		IPath path = new Path(filePath);

		// Same two-step lookup as getStorage.
		IFile file = root.getFileForLocation(path);
		if (file != null)
			return file;
		return root.getFile(path);
	}

	@Override
	public int hashCode() {
		// Hash and equality use only filePath, so two inputs for one path match whatever their
		// project or diagram.
		return Objects.hash(filePath);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		WaveDiagramEditorInput other = (WaveDiagramEditorInput) obj;
		return Objects.equals(this.filePath, other.filePath);
	}

	
}
