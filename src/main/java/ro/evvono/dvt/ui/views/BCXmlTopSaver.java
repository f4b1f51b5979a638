/*
 * Saves a chosen design-hierarchy top from a history item into the project's .dvt/build_config.xml
 * and, when that write fails, shows a popup whose link opens the file's property page. The
 * remaining methods convert between build-config XML, save configs, history items and named
 * elements by delegating to the RfMixedLangManager singleton, so this enum holds no state of its
 * own.
 */
package ro.evvono.dvt.ui.views;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.dialogs.PreferencesUtil;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.ui.DVTInfoPopup;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.views.lazy.views.designhierarchy.NamedElementAndConfigInfo;

/**
 * <p>
 * The sole purpose of this utility class is to:
 * <ul>
 * <li>provide a mechanism for saving the selected top information into the
 * current project's build configuration xml file
 * </ul>
 */
public enum BCXmlTopSaver {
	INSTANCE;

	public void writeTopToBCXML(final HistoryItem hi, final BCXmlTopSaverViewType currentViewType) {
		// Items without a project are ignored, since both the write and the popup link need a
		// project.
		if (hi == null || hi.getProject() == null) {
			return;
		}

		boolean isWriteFailed = false;
		String cantWriteToBCXmlPopUpTitle = "";

		// Only DESIGN_HIERARCHY_ELABORATION performs a write; for any other view type
		// isWriteFailed stays false and the method returns with no popup. A null view type throws
		// NullPointerException at this switch.
		switch (currentViewType) {
			case DESIGN_HIERARCHY_ELABORATION: {
				// The item's string form is what gets stored as the top, and a false return from
				// the manager counts as a failed write.
				isWriteFailed = !BuildConfigManager.setDesignHierarchyTop(hi.getProject(), hi.toString(), true,
						hi.getLanguage());

				cantWriteToBCXmlPopUpTitle = "Cannot Save Design Hierarchy Top";
				break;
			}

		}

		if (!isWriteFailed) {
			// nothing else to do
			return;
		}

		// else, show an info popup
		final DVTInfoPopup popup = new DVTInfoPopup(cantWriteToBCXmlPopUpTitle,
				"<a>" + ".dvt/build_config.xml" + "</a> is not writable", null);
		popup.open();

		// Clicking the link opens the Info property page for the build config file on the
		// currently active shell.
		popup.addLinkListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				PreferencesUtil
						.createPropertyDialogOn(Display.getCurrent().getActiveShell(),
								hi.getProject().getFile(".dvt/build_config.xml"), "org.eclipse.ui.propertypages.info.file",
								null, null)
						.open();
			}
		});
	}

	public HistoryItem getHistoryItemFromBCXml(final String xmlString, final IProject project,
			final HistoryItemType historyItemType) {
		return RfMixedLangManager.getInstance().getHistoryItemFromBCXmlString(xmlString, project, historyItemType);
	}

	public HistoryItem createHistoryItem(DVTXmlSaveConfig conf, IProject project, HistoryItemType historyItemType) {
		return RfMixedLangManager.getInstance().createHistoryItem(conf, project, historyItemType);
	}

	public NamedElementAndConfigInfo getNamedElementAndConfigFromHistoryItem(final HistoryItem historyItem,
			IProject project, final BCXmlTopSaverViewType viewType) {
		return RfMixedLangManager.getInstance().getNamedElementAndConfigFromHistoryItem(historyItem, project, viewType);
	}

	public HistoryItemType getHistoryItemTypeFromHistoryItem(final HistoryItem historyItem, IProject project,
			final BCXmlTopSaverViewType viewType) {
		return RfMixedLangManager.getInstance().getHistoryItemTypeFromHistoryItem(historyItem, project, viewType);
	}

}
