package ro.evvono.dvt.model.reflection;

import ro.evvono.dvt.diagrams.netlist.model.NLPortLabelOptions;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.ui.waveviewer.AbstractDVTWaveformSignalRfInfo;

/**
 * Field kinds are single-bit flags, so several kinds can be combined in one int and tested with a
 * bitwise AND.
 */
public interface IRfFieldElement extends IRfAssociatedTypeElement {
	
	/*
	 * diferent field kinds on dimenssions 
	 */
	public static final int VLOG_FIELD = 1 << 0;
	public static final int VLOG_ARGUMENT = 1 << 1;
	public static final int VLOG_VARIABLE = 1 << 2;
	public static final int VLOG_ENUM_ELEMENT = 1 << 3;
	public static final int VLOG_ENUM_RANGE_ELEMENT = 1 << 4;
	public static final int VLOG_COVERGROUP_IMPLICIT_VARIABLE = 1 << 5; // correspond to the VLOG_VARIABLE, but with the getFieldType() == "this"/"covergroup_def_name", getDefinitionName() != ""  
	public static final int VLOG_INSTANCE = 1 << 6;
	public static final int VLOG_PARAMETER = 1 << 7;
	
	
	public static final int VLOG_TYPE_PARAMETER = 1 << 8;
	public static final int VLOG_GENVAR = 1 << 9;
	
	public static final int VLOG_BRANCH = 1 << 10;
	
	public static final int VLOG_COVERPOINT = 1 << 11; // this is a sort of wrapper for the coverpoint/cross declaration
	public static final int VLOG_COVERBIN = 1 << 12;
	/**
	 * Test membership with (kind & VLOG_ANY_PARAMETER) != 0 to match either parameter kind.
	 */
	public static final int VLOG_ANY_PARAMETER = VLOG_PARAMETER | VLOG_TYPE_PARAMETER;	
	
	
	/**
	 * VHDL kinds start at bit 13, so they never share a bit with the Verilog kinds (bits 0 to 12).
	 */
	public static final int VHDL_VARIABLE		= 1 << 13;
	public static final int VHDL_CONSTANT		= 1 << 14;
	public static final int VHDL_SIGNAL			= 1 << 15;
	public static final int VHDL_FILE			= 1 << 16;
	public static final int VHDL_SHARED			= 1 << 17;
	public static final int VHDL_RECORD_ELEMENT	= 1 << 18;
	public static final int VHDL_LOOP_PARAMETER	= 1 << 19;
	public static final int VHDL_ATTRIBUTE		= 1 << 20;
	public static final int VHDL_TYPE			= 1 << 21;
	public static final int VHDL_ENUM_ELEMENT	= 1 << 22;
	public static final int VHDL_PHYSICAL_UNIT	= 1 << 23;
	
	/*
	 * different interface kinds
	 */
	public static final int VHDL_INTERFACE_NONE			= 1 << 0;
	public static final int VHDL_INTERFACE_GENERIC		= 1 << 1;
	public static final int VHDL_INTERFACE_PORT			= 1 << 2;
	public static final int VHDL_INTERFACE_ARGUMENT		= 1 << 3;
	
	

	/**
	 * Returns the field kind flags defined above.
	 */
	int getFieldKind();
	
	
	/**
	 * Get the interface kind of this field
	 */
	int getInterfaceKind();
	

	boolean isParameter();


	boolean isTypeParameter();
	

	boolean isParameterNoDataType();
	
	
	default boolean isCoverpoint() {
		return false;
	}


	default boolean isAnyParameter() {
		// True for both value parameters and type parameters.
		return isParameter() || isTypeParameter();
	}
	
	
	/**
	 * Returns whether or not this parameter is in the parameter port list
	 */
	default boolean isInParameterPortList() {
		return false;
	}
	
	/**
	 * Returns whether or not this is parameter (localparam/parameter/localparam type/parameter type) in a Verilog model
	 */
	default boolean isRegularParameter() {
		return false;
	}
	
	
	/**
	 * Returns whether or not this is parameter (localparam/localparam type) in a Verilog model
	 */
	default boolean isLocalParameter() {
		return false;
	}
	
	
	/**
	 * Returns whether or not this is an "effective" localparam 
	 * ({@link #isLocalParameter()} OR (a parameter {@link #isParameter()} and whose declaration location does not corresponds to the parameter port list)) 
	 * in a Verilog model
	 */
	default boolean isEffectiveLocalParameter() {
		return false;
	}
	
	
	default boolean hasInitialValueWithHierarchyPathReferences() {
		return false;
	}
	

	/** 
	 * Returned value depends on the fileKind (Verilog or VHDL) 
	 */
	boolean isEnumElement();
	
	
	default boolean isEnumRangeElement() {
		return false;
	}
	
	
	default boolean isVariable() {
		return false;
	}
	
	
	default boolean isField() {
		return false;
	}
	
	
	default boolean isGenvar() {
		return false;
	}
	
	
	default boolean isEvent() {
		return false;
	}
	
	
	default boolean isConst() {
		return false;
	}
	
	
	default boolean isElabConstant() {
		return false;
	}
	
	
	default boolean isFunctionResultImplicit() {
		return false;
	}


	default void setHidden(boolean isHidden) {
	}

	
	default boolean isHidden() {
		return false;
	}
	

	boolean isInput();
	
	
	boolean isInout();
	
	
	boolean isOutput();
	
	
	boolean isRef();
	
	
	boolean isArgument();


	boolean isLinkage();


	boolean isBuffer();
	

	boolean isPhysicalUnit();
	

	/*
	 * the complete range format is:
	 * [DownTo | To]( [TypeReference] [ElementPath:Identifier] [range start expressesion=z|x|[ElementPath:ELCfg|ELParam|Identifier]...] .... [range end expressesion=z|x|[ElementPath:ELCfg|ELParam|Identifier]...]
	 * DownTo | To 			- VHDL Range Kind
	 *  TypeReference    		- ELREC_TYPE_REFERENCE:                 ELCfg1
	 *  ElementPath:Identifier	- ELREC_ELEMENT_PATH:                   PackageName:ConstantName
	 *  range start expressesion- ELREC_NON_CONSTANT | ELREC_ELIP:     ["z"| "x"|Expression]
	 *  range ed expressesion   - ELREC_NON_CONSTANT | ELREC_ELIP:	    ["z"| "x"|Expression]
	 */
	/**
	 * Wires/Variables/Structs/Arrays possible ranges: [x|y]|[ElementPath:EnumName]
	 * Parameters ranges:							   [][Expression] | [To|DownTo][ElementPath:EnumName]['x'|range_start_value|'x'|range_end_value]
	 */
	@NotNull String getRange();
	
	
	default IHidObject getInitialValueExpression() {
		return null;
	}
	

	default String getInitialValue(boolean computeEnumValue) {
		// Empty string means no initial value is known.
		return "";
	}
	
	
	default String getNetTypeName() {
		return "";
	}

	
	default void updateInitialValueParametricDependencyValue(int rangeStartValue) {
	}
	
	
	default IRfNamedElement getParentEnumType() {
		return null;
	}
	
	
	default IRfFieldElement clone(String newFieldName) {
		// Null means cloning is not supported for this field.
		return null;
	}

	default Hid xMakeHid(HidOccurrence occurenceOfLVar) {
		return null;
	}
	
	
	default HidOperator xMakeInitDeclarationOperator(IHidObject hidObject,
			HidOperatorOccurrence hidOperatorOccurrence) {
		return null;
	}

	
	default String getLabelForDiagram(ElementPath containerPath,
			NLPortLabelOptions labelOptions) {
		return null;
	}

	
	default String getQualifiedNameForDiagram(ElementPath containerPath) {
		return null;
	}
	
	default AbstractDVTWaveformSignalRfInfo<?> getWaveformViewerInfo(ElementPath instancePath) {
		return null;
	}
}
