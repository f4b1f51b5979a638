/*
 * Record carrying a command text plus its source line and file.
 */
package ro.evvono.dvt.buildconfig;

public record PreFullBuildCommandValue(String command, Integer line, String file) {

}
