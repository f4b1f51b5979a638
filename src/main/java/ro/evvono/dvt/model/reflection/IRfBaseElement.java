/*
 * Single accessor for the element's single-language reflection project.
 */
package ro.evvono.dvt.model.reflection;

public interface IRfBaseElement {

	IRfSingleLangProject getRfProject();

}
