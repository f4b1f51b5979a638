/*
 * Supplies a fresh array of strings as new list input.
 */
package ro.evvono.dvt.ui;

public interface IListConfiguratorInputProvider {
	public String[] getNewInput();
}
