/*
 * Loads localized hyperlink labels into public static fields through Eclipse NLS, and builds from
 * them per-language lists of default hyperlink label texts. The static initializer fills every
 * field when the class loads, so the four list builders always read loaded strings. Some entries
 * are formatted through getMessage with a fixed argument. Others are cut before their first '('
 * character.
 */
package ro.evvono.dvt.ui.editor.hyperlink;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;

import org.eclipse.osgi.util.NLS;

/**
 * Message class for hyperlinks
 */
public class DVTHyperlinkMessages extends NLS {

	/**
	 * The bundle base name is the fully qualified class name, so NLS looks for a properties file
	 * with that base name next to this class.
	 */
	private static final String BUNDLE_NAME = DVTHyperlinkMessages.class
			.getName();

	/**
	 * NLS assigns each public static String field from the bundle key with the same name, so
	 * renaming a field means renaming its key.
	 */
	public static String openDeclaration;
	public static String openTypeDeclaration;
	public static String openEmptyTypeDeclaration;
	public static String openFirstImplementation;
	public static String openImplementation;
	public static String openChildImplementation;
	public static String openSuperImplementation;
	public static String showConstraints;
	public static String showEmitters;
	public static String showInstances;
	public static String showInstancesInDH;
	public static String openCurrentInstance;
	public static String openWhenSubtype;
	public static String openDeterminant;
	public static String openSystemVerilogDeclaration;
	public static String openSystemVerilogImplementation;
	public static String openCPlusPlusDeclaration;
	public static String openCPlusPlusImplementation;
	public static String openEntityDeclaration;
	public static String openArchitectureDeclaration;
	public static String openComponentDeclaration;
	public static String openConfigurationDeclaration;
	public static String openCrossLanguageInstanceTypeDeclaration;
	public static String openInstanceTypeDeclaration;
	public static String openInstance;
	public static String openBoundInstance;
	public static String showReadersUsages;
	public static String showWritersUsages;
	public static String showUsages;
	public static String showSystemVerilogUsages;
	public static String showCPlusPlusUsages;
	public static String showConnectedTLMPorts;
	public static String jumpToAssignment;
	public static String jumpToBinding;
	public static String jumpToStateMachine;
	public static String jumpToFile;
	public static String jumpToIncludedFile;
	public static String jumpToNextState;
	public static String jumpToConnectedTLMPort;
	public static String showOverload;
	public static String showLayers;

	public static String predefined;

	public static String revealInFactoryOverrides;
	public static String revealInRegistersView;
	public static String revealInConfigDB;
	public static String revealGettersForSetterInConfigDB;
	public static String revealSetterForGetterInConfigDB;



	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, DVTHyperlinkMessages.class);
	}

	/**
	 * The private constructor keeps the class static-only.
	 */
	private DVTHyperlinkMessages() {}

	/**
	 * Get the message specified by pAaMessage formatted with the given arguments
	 * 
	 * @param pAaMessage
	 *            The message that follows the convention of {@link MessageFormat}
	 * @param pAaArguments
	 *            Arguments to replace parts of the message
	 * @return The formatted pAaMessage
	 */
	public static String getMessage(String pAaMessage, Object... pAaArguments) {
		// A null pattern yields an empty string instead of throwing. A null argument array returns
		// the pattern unformatted, so placeholders such as {0} stay in the text.
		if (pAaMessage == null) return "";
		if (pAaArguments == null) return pAaMessage;
		// MessageFormat replaces {n} with the nth argument; for a pattern such as "Open {0} Type"
		// and argument "Associated", the result is "Open Associated Type".
		return MessageFormat.format(pAaMessage, pAaArguments);
	}

	/**
	 * Each substring(0, indexOf('(')) call requires the label to contain '(', because indexOf
	 * returns -1 otherwise and substring then throws StringIndexOutOfBoundsException. The cut
	 * keeps any space before the parenthesis, so "Open X (y)" becomes "Open X ". Arrays.asList
	 * returns a fixed-size list, so add or remove on the result throws
	 * UnsupportedOperationException.
	 */
	public static List<String> getVLOGDefaultHyperlinks() {
		return Arrays.asList(openDeclaration,
				getMessage(openTypeDeclaration, "Associated"),
				openEmptyTypeDeclaration,
				openImplementation,
				openChildImplementation,
				openSuperImplementation,
				showConstraints,
				showInstances,
				showInstancesInDH,
				openCurrentInstance,
				openCPlusPlusDeclaration.substring(0, openCPlusPlusDeclaration.indexOf('(')),
				openCPlusPlusImplementation.substring(0, openCPlusPlusImplementation.indexOf('(')),
				openEntityDeclaration.substring(0, openEntityDeclaration.indexOf('(')),
				openArchitectureDeclaration.substring(0, openArchitectureDeclaration.indexOf('(')),
				getMessage(openInstanceTypeDeclaration, "Design"),
				openInstance.substring(0, openInstance.indexOf('(')),
				showReadersUsages,
				showWritersUsages,
				showUsages,
				jumpToAssignment,
				jumpToIncludedFile,
				jumpToNextState,
				predefined
			);
	}

	/**
	 * The cross-language label is cut before '(' first and only then formatted with "Design", so
	 * only placeholders before the parenthesis get filled.
	 */
	public static List<String> getVHDLDefaultHyperlinks() {
		return Arrays.asList(openDeclaration,
				getMessage(openTypeDeclaration, "Associated"),
				openEmptyTypeDeclaration,
				openImplementation,
				showInstances,
				showInstancesInDH,
				openCurrentInstance,
				openEntityDeclaration.substring(0, openEntityDeclaration.indexOf('(')),
				openArchitectureDeclaration.substring(0, openArchitectureDeclaration.indexOf('(')),
				openComponentDeclaration,
				openConfigurationDeclaration,
				getMessage(openCrossLanguageInstanceTypeDeclaration.substring(0, openCrossLanguageInstanceTypeDeclaration.indexOf('(')), "Design"),
				showUsages,
				jumpToAssignment,
				jumpToStateMachine,
				showOverload,
				predefined
					
			);
	}

	/**
	 * Unlike the Verilog list, this list uses openInstance whole, without cutting at '('.
	 */
	public static List<String> getPSSDefaultHyperlinks() {
		return Arrays.asList(openDeclaration,
				getMessage(openTypeDeclaration, "Associated"),
				openEmptyTypeDeclaration,
				showConstraints,
				showInstances,
				openCurrentInstance,
				openInstance,
				showUsages,
				jumpToAssignment,
				jumpToNextState,
				predefined
				);
	}

	/**
	 * Only jumpToFile is cut at '(' here, so it must contain that character.
	 */
	public static List<String> getELANGDefaultHyperlinks() {
		return Arrays.asList(	openDeclaration,
				getMessage(openTypeDeclaration, "Associated"),
				openEmptyTypeDeclaration,
				openFirstImplementation,
				openImplementation,
				openChildImplementation,
				openSuperImplementation,
				showConstraints,
				showInstances,
				openCurrentInstance,
				openWhenSubtype,
				openDeterminant,
				showUsages,
				jumpToAssignment,
				jumpToBinding,
				jumpToFile.substring(0, jumpToFile.indexOf('(')),
				showLayers,
				predefined
				) ;
	}

}
