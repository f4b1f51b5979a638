package ro.evvono.dvt.specador.templates;

import java.io.File;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Common interface for Structures wrappers
 */
public interface IStructWrapper extends IFreeMarkerWrapper {

	/**
	 * Generate a bitfield diagram for the struct wrapper
	 * @param destDir
	 * 			the destination directory of the generate diagram
	 * @param monitor
	 * 			the progress monitor
	 * @return the success of the operation
	 */
	public boolean generateBitfieldDiagram(File destDir, IProgressMonitor monitor);

	/**
	 * Sets the flag which indicates that this structure is a bitfield
	 * @param isBitfiled
	 * 			true if the structure is a bitfield
	 */
	public void setBitField(boolean isBitfiled);

	/**
	 * Returns if this struct is bitfield
	 * @return if this struct is bitfield
	 */
	public boolean hasBitField();

}
