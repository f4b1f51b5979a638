package ro.evvono.dvt.ui.views.lazy.views.quickquery;

import java.util.Comparator;
import java.util.EnumMap;

import ro.evvono.dvt.symbolcollector.DVTSymbolKind;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.views.compileorder.CompileOrderModel;
import ro.evvono.dvt.ui.views.lazy.views.macros.MacrosModel;
import ro.evvono.dvt.ui.views.lazy.views.types.TypesModel;

/**
 * A comparator that sorts {@link TreePath}s in the
 * {@linkplain QuickQueryView Quick Query View} by symbol kind.<br/>
 * The order of sorting follows the declaration order of the {@link DVTSymbolKind}
 * enum.<br/>
 * For two paths that terminate with elements of the same symbol type
 * the order of sorting depends on the given symbol type:
 * <ul>
 * <li> {@link DVTSymbolKind#TYPE} - see {@link TypesModel#indexComparator}</li>
 * <li> {@link DVTSymbolKind#MACRO} - see {@link MacrosModel#comparator}</li>
 * <li> {@link DVTSymbolKind#COMPILED_FILE} - see {@link CompileOrderModel#TreePathComparator}</li>
 * </ul>
 */
public enum QuickQueryComparator implements Comparator<TreePath> {
	
	INSTANCE;

	/**
	 * Only three kinds have a tie-break; every other kind compares equal within its group and
	 * keeps the order produced by its source.
	 */
	private static final EnumMap<DVTSymbolKind, Comparator<TreePath>> COMPARATORS = 
			new EnumMap<DVTSymbolKind, Comparator<TreePath>>(DVTSymbolKind.class);

	static {
		COMPARATORS.put(DVTSymbolKind.TYPE, TypesModel.indexComparator);
		COMPARATORS.put(DVTSymbolKind.MACRO, MacrosModel.comparator);
		COMPARATORS.put(DVTSymbolKind.COMPILED_FILE, CompileOrderModel.TreePathComparator);
	}

	@Override
	public int compare(TreePath t1, TreePath t2) {
		DVTSymbolKind symbolKind1 = QuickQueryUtils.getSymbolKind(t1);
		// A path with no symbol kind sorts first. When both have none, they compare equal.
		if (symbolKind1 == null) {
			return QuickQueryUtils.getSymbolKind(t2) == null ? 0 : -1;
		}
		DVTSymbolKind symbolKind2 = QuickQueryUtils.getSymbolKind(t2);
		if (symbolKind2 == null) {
			return 1;
		}

		if (symbolKind1 != symbolKind2) {
			// Groups follow the declaration order of DVTSymbolKind, so reordering that enum
			// reorders the view.
			return symbolKind1.compareTo(symbolKind2);
		}

		Comparator<TreePath> comparator = COMPARATORS.get(symbolKind1);
		if (comparator == null) {
			return 0;
		}

		return comparator.compare(t1, t2);
	}

}
