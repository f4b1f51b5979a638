package ro.evvono.dvt.ui.custompragma;

/**
 * Translate Pragma
 * 
 */
public class TranslatePragma extends CustomPragma {

	private static final long serialVersionUID = 1L;

	/**
	 * @param name
	 *            <code>String</code> name
	 */
	public TranslatePragma(String name) {
		// The start and end markers differ only in the "translate_off"/"translate_on" suffix, so
		// add never rejects it as equal.
		super("", name + " translate_off", name + " translate_on", true, true, "210;210;210", false);
	}

}
