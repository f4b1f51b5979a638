/*
 * Checks that hasValidTooltipContent rejects a tooltip JSON whose signature, content and UPF
 * signature are all empty.
 */
package ro.evvono.dvt.test;

import static org.junit.jupiter.api.Assertions.assertFalse;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * Checking the tooltip JSON written by CopyTooltipToClipboardHelper.
 */
class CopyTooltipToClipboardHelperTest {

	@Test
	void emptyTooltipWithoutHtmlContentIsNotValid() {
		JSONObject json = new JSONObject();
		json.put("SIGNATURE", "");
		json.put("CONTENT", "");
		json.put("UPF_SIGNATURE", "");

		// No HTML key is set, so only the empty text fields are judged.
		assertFalse(CopyTooltipToClipboardHelper.hasValidTooltipContent(json));
	}
}
