/*
 * Language element tagged with the BC language kind, so the caller supplies only the info payload.
 */
package ro.evvono.dvt.model.reflection.views;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ui.views.DVTLanguageElement;

/**
* BC specific {@link DVTLanguageElement}
*/
public class BCLanguageElement<T> extends DVTLanguageElement<T> {

    public BCLanguageElement(T info) {
        super(info, LanguageKind.BC);
    }
}
