/*
 * Holds the fixed proposals for the additional-arguments textbox. Each constant carries the text
 * to insert, the label shown in the list, a localized description, the caret offset inside the
 * inserted text, and a flag marking verbosity values. The proposal computer walks values() in
 * declaration order, so the popup lists matches in this order. A flagged value is offered only
 * when the lowercased prefix begins with "+uvm_verbosity=", and it is then matched against the
 * text after the '='.
 */
package ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy;

/**
 * Predefined proposals offered in the additional arguments textbox
 */
public enum DVTUVMReAdditionalArgsTextBoxContentProposal {
	/**
	 * The caret offset 14 is the length of "+UVM_TESTNAME=", so taking the proposal leaves the
	 * caret just after '=', ready for a value; every other constant likewise passes its own
	 * proposal length.
	 */
	PLUSUVMTESTNAME("+UVM_TESTNAME=",
			"+UVM_TESTNAME",
			DVTUVMReAdditionalArgsTextBoxProposalMessages.plusargsProposalUvmTestnameDescription,
			14,
			false),
	PLUSUVMVERBOSITY("+UVM_VERBOSITY=",
			"+UVM_VERBOSITY",
			DVTUVMReAdditionalArgsTextBoxProposalMessages.plusargsProposalUvmVerbosityDescription,
			15,
			false),
	PLUSSEED("+SEED=",
			"+SEED",
			DVTUVMReAdditionalArgsTextBoxProposalMessages.plusargsProposalSeedDescription,
			6,
			false),
	PLUSDVTXNATIVETRACE("+dvtx_native_trace",
			"+dvtx_native_trace",
			DVTUVMReAdditionalArgsTextBoxProposalMessages.plusargsProposalDvtXNativeTraceDescription,
			18,
			false),
	PLUSDVTXNATIVEVERBOSITY("+dvtx_native_verbosity",
			"+dvtx_native_verbosity",
			DVTUVMReAdditionalArgsTextBoxProposalMessages.plusargsProposalDvtXNativeVerbosityDescription,
			22,
			false),
	PLUSDVTXNATIVENOGEN("+dvtx_native_no_gen",
			"+dvtx_native_no_gen",
			DVTUVMReAdditionalArgsTextBoxProposalMessages.plusargsProposalDvtXNativeNoGenDescription,
			19,
			false),
	PLUSDVTXNATIVEJIMPLUVM("+dvtx_native_jimpl_uvm",
			"+dvtx_native_jimpl_uvm",
			DVTUVMReAdditionalArgsTextBoxProposalMessages.plusargsProposalDvtXNativeJimplUvmDescription,
			22,
			false),
	/**
	 * Verbosity values have no leading '+', so DVTUVMReAdditionalArgsUtils starts the replaced
	 * range after the last '=' before the caret; for example, "+UVM_VERBOSITY=uvm_l" is cut to
	 * "uvm_l", which matches only UVM_LOW.
	 */
	UVMNONE("UVM_NONE",
			"UVM_NONE",
			DVTUVMReAdditionalArgsTextBoxProposalMessages.plusargsProposalUvmNoneDescription,
			8,
			true),
	UVMLOW("UVM_LOW",
			"UVM_LOW",
			DVTUVMReAdditionalArgsTextBoxProposalMessages.plusargsProposalUvmLowDescription,
			7,
			true),
	UVMMEDIUM("UVM_MEDIUM",
			"UVM_MEDIUM",
			DVTUVMReAdditionalArgsTextBoxProposalMessages.plusargsProposalUvmMediumDescription,
			10,
			true),
	UVMHIGH("UVM_HIGH",
			"UVM_HIGH",
			DVTUVMReAdditionalArgsTextBoxProposalMessages.plusargsProposalUvmHighDescription,
			8,
			true),
	UVMFULL("UVM_FULL",
			"UVM_FULL",
			DVTUVMReAdditionalArgsTextBoxProposalMessages.plusargsProposalUvmFullDescription,
			8,
			true),
	UVMDEBUG("UVM_DEBUG",
			"UVM_DEBUG",
			DVTUVMReAdditionalArgsTextBoxProposalMessages.plusargsProposalUvmDebugDescription,
			9,
			true),
	;

	private final String proposal;
	private final String displayString;
	private final String proposalDescription;
	/**
	 * Offset counted from the start of the inserted proposal text, not from the start of the
	 * textbox.
	 */
	private final int cursorPositionAfterTakingProposal;
	private boolean isVerbosityValue;

	DVTUVMReAdditionalArgsTextBoxContentProposal(String proposal, String displayString, String proposalDescription, boolean isVerbosity) {
		// Derives the caret offset from the proposal length, which places the caret at the end of
		// the inserted text, for example 7 for "UVM_LOW".
		this(proposal, displayString, proposalDescription, proposal.length(), isVerbosity);
	}

	DVTUVMReAdditionalArgsTextBoxContentProposal(String proposal,  String displayString, String proposalDescription,
			int cursorPositionAfterTakingProposal, boolean isVerbosityValue) {
		this.proposal = proposal;
		this.displayString = displayString;
		this.proposalDescription = proposalDescription;
		this.cursorPositionAfterTakingProposal = cursorPositionAfterTakingProposal;
		this.isVerbosityValue = isVerbosityValue;
	}

	public String getProposal() {
		return proposal;
	}

	public String getDisplayString() {
		return displayString;
	}
	
	public String getProposalDescription() {
		return proposalDescription;
	}

	public int getCursorPositionAfterTakingProposal() {
		return cursorPositionAfterTakingProposal;
	}

	/**
	 * @return the isVerbosityValue
	 */
	boolean isVerbosityValue() {
		return isVerbosityValue;
	}
}
