/*
 * Carries WaveDrom text as a diagram payload tagged with the kind wavedrom.
 */
package ro.evvono.dvt.diagrams.wavedrom;

import ro.evvono.dvt.diagrams.javascript.JavascriptDiagramPayload;

public record WavedromPayload(String content) implements JavascriptDiagramPayload {

	@Override
	public boolean isEmpty() {
		// Null and empty content both count as empty.
		return content == null || content.isEmpty();
	}

	@Override
	public String getKind() {
		return "wavedrom"; // SuppressWarning = IgnoredCaseWaveDrom (must not be translated)
	}

}
