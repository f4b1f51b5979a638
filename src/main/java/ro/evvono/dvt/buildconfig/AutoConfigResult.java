package ro.evvono.dvt.buildconfig;

import java.util.ArrayList;
import java.util.List;

import ro.evvono.dvt.LanguageKind;

/**
 * Outcome of an auto-configuration step: a status, the generated build directives and the error
 * messages met on the way. Results of several steps (one per language, or a project import) are
 * combined with {@link #merge(AutoConfigResult)}.
 */
public class AutoConfigResult {

	public enum Status {
		/** Directives were produced. */
		OK,
		/** The step found nothing to write. */
		EMPTY,
		/** The scan found no file suitable for compilation. */
		NO_FILES,
		/** The step failed; the rest of the auto-configuration may still run. */
		ERROR,
		/** The auto-configuration failed as a whole. */
		FATAL_ERROR,
		/** The time limit was reached; the directives are partial. */
		TIMEOUT,
		/** The user canceled the build. */
		CANCELED
	}

	/**
	 * Which algorithm produced the directives: the language scan or a vendor project import.
	 */
	public enum AlgorithmKind {
		DEFAULT, XILINX, ALTERA
	}

	/** Shared result of a canceled step; it carries no directives. */
	public static final AutoConfigResult CANCELED = new AutoConfigResult(Status.CANCELED);

	/** Shared result of a step that found nothing; it carries no directives. */
	public static final AutoConfigResult EMPTY = new AutoConfigResult(Status.EMPTY);

	private Status fStatus;

	private final AlgorithmKind fAlgorithmKind;

	private final LanguageKind fLanguageKind;

	/**
	 * Directives accumulate in the order of appends and merges.
	 */
	private final StringBuilder fDirectives = new StringBuilder();

	private final List<String> fErrorMessages = new ArrayList<String>();

	public AutoConfigResult(Status status) {
		this(status, AlgorithmKind.DEFAULT, null);
	}

	public AutoConfigResult(Status status, LanguageKind languageKind) {
		this(status, AlgorithmKind.DEFAULT, languageKind);
	}

	public AutoConfigResult(Status status, AlgorithmKind algorithmKind) {
		this(status, algorithmKind, null);
	}

	private AutoConfigResult(Status status, AlgorithmKind algorithmKind, LanguageKind languageKind) {
		fStatus = status;
		fAlgorithmKind = algorithmKind;
		fLanguageKind = languageKind;
	}

	public Status getResultKind() {
		return fStatus;
	}

	/**
	 * Sets the status directly, without the ranking merge applies.
	 */
	public void setResultKind(Status status) {
		fStatus = status;
	}

	public LanguageKind getLanguageKind() {
		return fLanguageKind;
	}

	public String getDirectives() {
		return fDirectives.toString();
	}

	public List<String> getErrorMessages() {
		// The live list is returned; changes made by the caller change this result.
		return fErrorMessages;
	}

	public AutoConfigResult append(Object text) {
		fDirectives.append(text);
		return this;
	}

	public AutoConfigResult addErrorMessage(String message) {
		fErrorMessages.add(message);
		return this;
	}

	/**
	 * Adds the directives and messages of another result to this one. The status becomes the
	 * stronger of the two, in the order CANCELED, TIMEOUT, FATAL_ERROR, OK, ERROR, NO_FILES, EMPTY:
	 * a language that produced directives makes the whole result OK even when another language
	 * failed, whose messages are still kept.
	 */
	public AutoConfigResult merge(AutoConfigResult other) {
		// Changes this result in place. Merging into the shared CANCELED or EMPTY would therefore
		// change them for every holder. A null result is ignored.
		if (other == null) {
			return this;
		}
		fDirectives.append(other.fDirectives);
		fErrorMessages.addAll(other.fErrorMessages);
		// Strictly greater, so on a tie the current status stays. ERROR merged into OK stays OK;
		// OK merged into TIMEOUT stays TIMEOUT.
		if (rank(other.fStatus) > rank(fStatus)) {
			fStatus = other.fStatus;
		}
		return this;
	}

	private static int rank(Status status) {
		switch (status) {
		case CANCELED:
			return 6;
		case TIMEOUT:
			return 5;
		case FATAL_ERROR:
			return 4;
		case OK:
			return 3;
		case ERROR:
			return 2;
		case NO_FILES:
			return 1;
		// EMPTY ranks 0, as would any status given no case here.
		default:
			return 0;
		}
	}

	@Override
	public String toString() {
		return fStatus + ": " + fDirectives;
	}
}
