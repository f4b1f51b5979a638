/*
 * Pairs a Hid with the ParserPath it belongs to, created only through the of factory.
 */
package ro.evvono.dvt.model.reflection.semantic.extension;

import ro.evvono.dvt.model.reflection.ParserPath;

public class HidWrapper extends HidObjectWrapper<Hid> {
	private HidWrapper(Hid hidObject, ParserPath path) {
		super(hidObject, path);
	}

	public static HidWrapper of(Hid hidObject, ParserPath path) {
		return new HidWrapper(hidObject, path);
	}
}
