/*
 * Describes a semantic data type: the named elements it stands for, its name with or without alias
 * info, and optional facts such as packed and unpacked dimension counts, sign, alias and cached
 * list element types. Only the four type and name accessors must be implemented. Every other
 * method has a default that reports an absent or negative fact, and the default setters store
 * nothing.
 */
package ro.evvono.dvt.model.reflection.semantic.extension2;

import java.io.Serializable;
import java.util.Collection;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfTypeAliasElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IDataType;

public interface ISDataType extends ISDataAbstract, Serializable {

	public abstract IRfNamedElement getType();
	public abstract Collection<IRfNamedElement> getTypes();
	public abstract String getName();
	public abstract String getName(boolean withAliasName);

	/* data type info - begin */
	public default
	boolean isList() { return false; }

	public default
	boolean isPacked(){ return false; }
	
	public default 
	boolean hasDimensions() { return false; }
	
	public default
	boolean hasOnlyFixedSizeDimensions() { return false; }

	public default
	boolean isUnderAlias() { return false; }
	
	/**
	 * Defaults to SDataAbstracts.UNDEFINED rather than null, unlike the other cached getter below.
	 */
	public default 
	ISDataType getCachedListBaseElementType() {return SDataAbstracts.UNDEFINED;}

	public default 
	IDataType getCachedListNoUnpackedDimensionDataType() {return null;}
	
	public default 
	void setCachedListBaseElementType(ISDataType elementType) {}
	
	public default 
	void setCachedListNoUnpackedDimensionDataType(IDataType listNoUnpackedDimensionType) {}

	/**
	 * Default setters discard their value. On an implementation that overrides neither method,
	 * setNofUnpackedDimensions(2) followed by getNofUnpackedDimensions() still yields 0, so a
	 * getter and its setter must be overridden together.
	 */
	public default
	void setNofUnpackedDimensions(int nofUnpackedDimensions) { }
	
	public default
	int getNofUnpackedDimensions() { return 0; }

	public default
	IRfTypeAliasElement getAliasType() { return null; }

	/**
	 * The default sign is 0 and isSigned is false independently; nothing links the two unless an
	 * implementation does.
	 */
	public default
	int getSign() {	return 0; }

	public default
	void setNofPackedDimensions(int nofPackedDimensions) { }

	public default
	int getNofPackedDimensions() { return 0; }

	public default
	void setSign(int sign) { }

	public default
	boolean isSigned() { return false; }

	public default
	void setHasOnlyFixedSizeDimensions(boolean hasOnlyFixedSizeDimensions) { }

	public default
	void setAliasType(IRfTypeAliasElement type) { }

	public default
	void setListSignature(String listSignature) { }
	/*-- data type info - end --*/


	public default
	boolean checkTypeCompatibility(ISDataType type) { return false; }

	/**
	 * The default copy is null, so a caller gets no fresh instance unless an implementation
	 * provides one.
	 */
	public default
	ISDataType copy(boolean withAliasName) { return null; }

	public default
	ISDataType getEnumElementType() { return null; }
	public default
	void setEnumElementType(ISDataType base_type) { }

	public default
	boolean isRealtimeType() { return false; }
}
