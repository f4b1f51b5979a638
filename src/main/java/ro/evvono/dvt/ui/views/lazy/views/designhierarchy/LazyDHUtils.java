/*
 * Concrete source of design hierarchy tops. It reads a top saved in the build configuration XML
 * when one exists and otherwise falls back to the elaboration manager's top designs, sorted by
 * name. getInstance lazily creates one shared object.
 */
package ro.evvono.dvt.ui.views.lazy.views.designhierarchy;

import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.views.BCXmlTopSaver;
import ro.evvono.dvt.ui.views.BCXmlTopSaverViewType;
import ro.evvono.dvt.ui.views.HistoryItemType;

public class LazyDHUtils extends LazyDHUtilsCommon {
	private static LazyDHUtils INSTANCE;

	private static final Object SYNC_OBJECT = new Object();

	public static LazyDHUtils getInstance() {
		if (INSTANCE == null) {
			synchronized (SYNC_OBJECT) {
				INSTANCE = new LazyDHUtils();
			}
		}
		return INSTANCE;
	}

	/**
	 * A null project yields null. A non-empty saved top is resolved through a history item to a
	 * named element and config, giving a single-element RECOVERD_FROM_BUILD_CONFIG_XML result.
	 * Otherwise the base class builds a COMPUTED_FROM_BUILD_CONFIG result.
	 */
	@Override
	public GetTopsResult getTops(IProject project) {
		if (project == null) {
			return null;
		}

		String bcTop = BuildConfigManager.getDesignHierarchyTop(project);
		if (bcTop == null || bcTop.isEmpty()) {
			// in case the top is not saved in the build configuration xml file
			// load it from the build configuration
			return getTopFromBuildConfig(project);
		} else {
			HistoryItemType hit = HistoryItemType.DESIGN_HIERARCHY_ELABORATION;
			HistoryItem histItem = BCXmlTopSaver.INSTANCE.getHistoryItemFromBCXml(bcTop, project, hit);
			NamedElementAndConfigInfo topAndConfig = BCXmlTopSaver.INSTANCE
					.getNamedElementAndConfigFromHistoryItem(histItem, project,
							BCXmlTopSaverViewType.DESIGN_HIERARCHY_ELABORATION);
			return getTopNamedElement(topAndConfig);
		}
	}

	@Override
	public List<IRfDesignElement> getTopsForElab(RfMixedLangProject rfProject) {
		try {
			ELManager elMan = rfProject.getELManager();
			if (elMan == null) {
				return Collections.emptyList();
			}

			List<IRfDesignElement> tops = elMan.getTopDesigns(false);

			if (tops == null || tops.isEmpty()) {
				return Collections.emptyList();
			}

			// Sorts the list returned by getTopDesigns in place by name; for example, tops named
			// top_b and top_a come back as top_a, top_b.
			Collections.sort(tops, (o1, o2) -> {
				String o1Name = o1.getName();
				String o2Name = o2.getName();
				return o1Name.compareTo(o2Name);
			});

			return tops;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return Collections.emptyList();
		}
	}

}
