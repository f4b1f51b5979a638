package ro.evvono.dvt.startup.cli;

import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.UnrecognizedOptionException;

/**
 * The parser of the CLI commands' options. Every option is a whole word after a single dash
 * (-lang, -force, -f), so a dash token that names no option is reported as unrecognized instead of
 * being split into a one-letter option and its value (-fast is not -f ast).
 */
public class DVTCliParser extends DefaultParser {

	/**
	 * DefaultParser hands this method a dash token that matches no option as a whole. Passing the
	 * whole token as the option makes the error report -fast itself, not one of its letters.
	 */
	@Override
	protected void handleConcatenatedOptions(String token) throws ParseException {
		throw new UnrecognizedOptionException("Unrecognized option: " + token, token);
	}
}
