package ro.evvono.dvt.debug.ui.model.variables;

import org.eclipse.debug.internal.ui.viewers.model.provisional.IElementEditor;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IPresentationContext;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Composite;

/**
 * Edits the value of a debugger variable in place, in the value column of the Variables view:
 * a text cell editor over the {@link VariableCellModifier}.
 */
@SuppressWarnings("restriction")
public class VariableEditor implements IElementEditor {

	/**
	 * One shared instance. Its cell modifier is handed out for every element, so it must hold no
	 * per-element state.
	 */
	private static final VariableEditor INSTANCE = new VariableEditor();

	private final ICellModifier fCellModifier = new VariableCellModifier();

	private VariableEditor() {
	}

	public static VariableEditor getInstance() {
		return INSTANCE;
	}

	@Override
	public CellEditor getCellEditor(IPresentationContext context, String columnId, Object element, Composite parent) {
		// A new text cell editor is made for each edit. Context, column and element do not change
		// the kind of editor.
		return new TextCellEditor(parent);
	}

	@Override
	public ICellModifier getCellModifier(IPresentationContext context, Object element) {
		return fCellModifier;
	}
}
