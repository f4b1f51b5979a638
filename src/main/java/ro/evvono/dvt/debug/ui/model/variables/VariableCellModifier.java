/*
 * Customizes editing in the value column of the Variables view for this debugger's Variable
 * elements. getValue supplies the text put into the cell editor, and modify takes the edited text
 * back, so the two must stay inverses. Quotes stripped and characters escaped on the way in are
 * decoded and added again on the way out, before the assignment runs. Other columns and element
 * types go to the platform's default modifier.
 */
package ro.evvono.dvt.debug.ui.model.variables;

import org.eclipse.debug.internal.ui.DebugUIPlugin;
import org.eclipse.debug.internal.ui.DefaultLabelProvider;
import org.eclipse.debug.internal.ui.actions.variables.details.DetailPaneAssignValueAction;
import org.eclipse.debug.internal.ui.elements.adapters.DefaultVariableCellModifier;

import ro.evvono.dvt.debug.core.model.variables.Value;
import ro.evvono.dvt.debug.core.model.variables.Variable;

//======================================================================================================================

public class VariableCellModifier extends DefaultVariableCellModifier {
    @Override
    public Object getValue(Object element, String property) {
        if ("org.eclipse.debug.ui.VARIALBE_COLUMN_PRESENTATION.COL_VAR_VALUE".equals(property)) {
            if (element instanceof Variable) {
                Variable var = (Variable)element;
                // The variable's value is cast to this model's Value without a check.
                Value value = (Value)var.getValue();
                
                String valueExpression = value.getValueString();
                // String values are shown without their surrounding quotes
                if ("string".equals(var.getReferenceTypeName())) {
                    // For example, a string variable whose value string is "abc", quotes included,
                    // is edited as abc.
                    valueExpression = valueExpression.substring(1, valueExpression.length() - 1);
                }
                
                return DefaultLabelProvider.escapeSpecialChars(valueExpression);
            } else {
                return super.getValue(element, property);
            }
        } else {
            return super.getValue(element, property);
        }
    }
    
    @Override
    public void modify(Object element, String property, Object value) {
        // The comparison is against getValue's output, not the raw value string. An edit that
        // leaves the unquoted, escaped text unchanged therefore sends no assignment.
        Object oldValue = getValue(element, property);
        if (value.equals(oldValue)) {
            return;
        }
        
        if ("org.eclipse.debug.ui.VARIALBE_COLUMN_PRESENTATION.COL_VAR_VALUE".equals(property)) {
            if (element instanceof Variable && value instanceof String) {
                // Escape sequences in the edited text are decoded back into real characters, which
                // reverses the escaping done in getValue.
                String valueExpression = DefaultLabelProvider.encodeEsacpedChars((String)value);
                
                Variable var = (Variable)element;
                if ("string".equals(var.getReferenceTypeName())) {
                    // String values are wrapped in quotes again, so abc becomes "abc" before the
                    // assignment action receives it.
                    valueExpression = new StringBuilder("\"").append(valueExpression).append("\"").toString();
                }
                DetailPaneAssignValueAction.assignValue(DebugUIPlugin.getShell(), var, valueExpression);
            }
        }
    }
}

//======================================================================================================================
