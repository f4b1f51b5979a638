/*
 * Has no fields, so Gson serializes it as an empty JSON object.
 */
package ro.evvono.dvt.ai.model.responses;

public class WriteFileResponse {
    // Empty
}
