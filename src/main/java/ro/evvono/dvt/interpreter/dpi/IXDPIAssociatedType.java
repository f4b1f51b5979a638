package ro.evvono.dvt.interpreter.dpi;

import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;

/**
 * DPI Types Translator will associate a compatibility interface for each of the extracted items. The compatibility
 * interface provides the mean to get types associated with a class field. Certain field types will not enter the type 
 * translator, so no compatibility interface will be generated.
 * This compatibility interface ({@link IXDPIAssociatedType}) provides the parameters required 
 * in order to generate read and write methods for the packer/unpacker code used by Simulator and VPI based fields.
 */
public interface IXDPIAssociatedType {

	/**
	 * Get compatibility field
	 * @return the instance modeling the field
	 */
	public IRfAssociatedTypeElement getField();
	
	/**
	 * Get base type (used for arrays and vectors). If null, then simple base type is used,
	 * otherwise the value returned by this method should be used.
	 * 
	 * @return the name to be used for base type
	 */
	public String getBaseType();
	
	/**
	 * Get the value to be read and write the value into C pipe
	 * @return
	 */
	public String asCmpReadParam();
	
	/**
	 * Get the opposite of {@link #asCmpReadParam()}
	 * @return
	 */
	public String asCmpWriteParam();
}
