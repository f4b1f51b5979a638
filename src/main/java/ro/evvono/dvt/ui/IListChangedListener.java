/*
 * Callback for list changes; the notification type is one of the three constants.
 */
package ro.evvono.dvt.ui;

public interface IListChangedListener  {
	public static final int LIST_NO_ELEMENT = 0;
	public static final int LIST_ADD_ELEMENT = 1;
	public static final int LIST_REMOVE_ELEMENT = 2;
	
	
	public void notifyListChanged (int notificationType);
}
