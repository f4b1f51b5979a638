/*
 * Common base of semantic data values such as ISDataType, giving their language kind.
 */
package ro.evvono.dvt.model.reflection.semantic.extension2;

import ro.evvono.dvt.LanguageKind;

public interface ISDataAbstract {

	static final String UNKNOWN = "unknown";

	LanguageKind getLanguageKind();
}
