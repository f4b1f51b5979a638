package ro.evvono.dvt.model.reflection.semantic.extension2;

import java.io.Serializable;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;

/**
 * Represents a variable which has a data-type.
 */
public class SDataVariable implements ISDataAbstract, Serializable {

    private static final long serialVersionUID = 1L;

    /** The data type. **/
    public final ISDataType type;
    public final boolean isFinal;

    private SDataVariable(ISDataType type, boolean isFinal) {
        this.type = type;
        this.isFinal = isFinal;
    }

    /**
     * Null type gives null instead of throwing, so callers must check the result.
     */
    public static final SDataVariable of(ISDataType type, boolean final_) {
        if (type == null) {
            return null; // Illegal case.
        }
        return new SDataVariable(type, final_);
    }

    public static final SDataVariable of(ISDataType type, IRfNamedElement var, boolean final_) {
        if (type == null || var == null) {
            return null; // Illegal case.
        }
        // A type resolving to more than one candidate makes the variable ambiguous; the subclass
        // lets callers detect that with instanceof.
        if (type.getTypes().size() > 1) {
            return new SAmbiguousVariable(type, var, final_);
        }
        return new SDataNamedVariable(type, var, final_, false);
    }

    /**
     * Returns the named element of the variable, so callers do not need to check whether
     * an {@link SDataVariable} is a {@link SDataNamedVariable}.
     * Returns null in the absence of a named variable.
     */
    public IRfNamedElement getVariable() {
        // Base variables carry no named element; only the named subclass overrides this.
        return null;
    }

    /**
     * See {@link #getVariable()}
     */
    public String getVariableName() {
        return "unknown";
    }

    /**
     * Returns the variable if it is an enum literal, null otherwise.
     */
    public IRfNamedElement getEnumLiteral() {
        return null;
    }

    /**
     * Returns true for named variables when are enum literals and the variable is declaration and assignment at the same time.<br>
     *	 For example <code>enum e2 {e2l1_b} e2Var1 = e2l1_b;</code><br>
     *	 e2l1_b is a kind of a double reference: on the literal itself, and also as a variable initialization
     */
    public boolean isEnumDeclarationAssign(HidOperator operator) {
        return false;
    }

    //------------------------------------------------------------------------------------------------------------------
    private static class SDataNamedVariable extends SDataVariable {

        private static final long serialVersionUID = 1L;

        public final IRfNamedElement variable;

        private SDataNamedVariable(ISDataType type, IRfNamedElement variable, boolean isFinal, boolean isRandomVariable) {
            super(type, isFinal);
            this.variable = variable;
        }

        @Override
        public IRfNamedElement getVariable() {
            return variable;
        }

        @Override
        public String getVariableName() {
            return variable.getName();
        }

        @Override
        public IRfNamedElement getEnumLiteral() {
            // VLOG_ENUM_ELEMENT denotes an enum literal
            return variable instanceof IRfFieldElement && (((IRfFieldElement) variable).getFieldKind() == IRfFieldElement.VLOG_ENUM_ELEMENT) ? variable : null;
        }

        @Override
        public boolean isEnumDeclarationAssign(HidOperator operator) {
            if (!operator.hasOccurrence(HidOperatorQualifier.IS_DECLARATION_ASSIGN)) {
                return false;
            }
            return (variable instanceof IRfFieldElement && (((IRfFieldElement) variable).getFieldKind() == IRfFieldElement.VLOG_ENUM_ELEMENT));
        }
    }

    public static class SAmbiguousVariable extends SDataNamedVariable {
        private static final long serialVersionUID = 1L;

        private SAmbiguousVariable(ISDataType type, IRfNamedElement variable, boolean isFinal) {
            super(type, variable, isFinal, false);
        }
    }
    //------------------------------------------------------------------------------------------------------------------

    /** The language of the variable's data type. **/
    @Override
    public LanguageKind getLanguageKind() {
        return type == null ? null : type.getLanguageKind();
    }

    @Override
    public String toString() {
        return new StringBuilder("[Variable ").
                append(getVariableName()).
                append("]").
                append("[type ").
                append(type.toString()).
                append("]").
                toString();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // 1231 and 1237 are the values Boolean.hashCode uses for true and false.
        result = prime * result + (isFinal ? 1231 : 1237);
        result = prime * result + ((type == null) ? 0 : type.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class match means a named or ambiguous variable never equals a plain one, even
        // with the same type and finality; the named element itself is not compared.
        if (getClass() != obj.getClass())
            return false;
        SDataVariable other = (SDataVariable) obj;
        if (isFinal != other.isFinal)
            return false;
        if (type == null) {
            if (other.type != null)
                return false;
        } else if (!type.equals(other.type))
            return false;
        return true;
    }
}
