package ro.evvono.dvt.ui.views;

/**
 * What a view contributor gets when asked for the label provider of an element: the element and
 * the reference data of the proxy that asks.
 */
public class LabelProviderInput {

	public final Object element;
	public final Object referenceData;

	/**
	 * Both values are kept as given, and the public final fields never change afterwards.
	 */
	public LabelProviderInput(Object element, Object referenceData) {
		this.element = element;
		this.referenceData = referenceData;
	}
}
