/*
 * Base for signal wrappers that keep a signal's id, type, bit width and path. It fetches the
 * signal's multi-dimensional metadata for a project on first request and caches it in the
 * instance.
 */
package ro.evvono.dvt.ui.waveviewer;

import org.eclipse.core.resources.IProject;

/**
 * Base class for IDE dependent signal wrappers.
 */
public abstract class AbstractDVTWaveformSignalWrapper {
	private WMultiDimensionalMetadata multiDimensionalMetadata;
	private boolean isMultiDimensionalMetadataLoaded;

	protected boolean isBigEndian;
	
	protected String id; // vcd_id for signal
	protected String type;
	protected String bitwidth;
	
	protected WSignalElementPath path;
	
	protected AbstractDVTWaveformSignalWrapper(String id, String type, String bitwidth, WSignalElementPath path) {
		this.id = id;
		this.type = type;
		this.path = path;
		this.bitwidth = bitwidth;
		
		// A real signal always gets bit width "64", whatever was passed. The type must be non-null
		// here, or the equals call throws.
		if (type.equals("real"))
			this.bitwidth = "64";
	}

	public String getVarID() {
		return this.id;
	}

	/**
	 * Loads the multi-dimensional metadata on first call and caches it.
	 */
	public WMultiDimensionalMetadata getMultiDimensionalMetadata(IProject project) {
		// The flag, not a null check, marks the load, so a null result is cached too and never
		// fetched again.
		if (!isMultiDimensionalMetadataLoaded) {
			multiDimensionalMetadata = DVTVCDUtils.getMultiDimensionalMetadata(project, path);
			isMultiDimensionalMetadataLoaded = true;
		}
		return multiDimensionalMetadata;
	}
	
	/**
	 * Returns only the cached value, which is null until the project overload has loaded it.
	 */
	public WMultiDimensionalMetadata getMultiDimensionalMetadata(){
		return multiDimensionalMetadata;
	}
	
	public WSignalElementPath getPath(){
		return this.path;
	}
	
	public String getType(){
		return this.type;
	}
	
	public String getBitWidth(){
		return this.bitwidth;
	}

	public boolean isBigEndian() {
		return isBigEndian;
	}

	public void setBigEndian(boolean isBigEndian) {
		this.isBigEndian = isBigEndian;
	}

}
