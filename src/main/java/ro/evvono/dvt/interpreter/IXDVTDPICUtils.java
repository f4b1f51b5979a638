/*
 * Shared names and small holders for DPI-C stub handling: a serialisable key/value pair, and a
 * wrapper that pairs a method element with its elaboration instance. A helper follows type aliases
 * down to the type underneath.
 */
package ro.evvono.dvt.interpreter;

import java.io.Serializable;

import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfTypeAliasElement;
import ro.evvono.dvt.model.reflection.NotNull;

public interface IXDVTDPICUtils {

    public static String SO_FILES_TEMP_FILE = "dvt_dpic_tmp_file";

    public static String DVT_COMPILATION_ROOT_DIRECTIVE = "+dvt_compilation_root+";

    /**
     * Both fields are final and set once in the constructor; the fixed serialVersionUID keeps
     * serialised pairs readable across compatible changes to the class.
     */
    public static class StubPairUtil implements Serializable {
		private static final long serialVersionUID = -7689769731822214548L;


		private final String key;
        private final String value;


        public StubPairUtil(String key, String value) {
            super();
            this.key = key;
            this.value = value;
        }


        public String getKey() {
            return key;
        }


        public String getValue() {
            return value;
        }
    }

    public static class MethodElementInstanceWrapper {

        @NotNull
        private final IRfMethodElement method;

        @NotNull
        private final ELInstance instance;


        /**
         * The instance is passed first and the method second, so callers must keep that argument
         * order.
         */
        public MethodElementInstanceWrapper(ELInstance holder, IRfMethodElement method) {
            super();
            this.method = method;
            this.instance = holder;
        }


        public IRfMethodElement getMethodElement() {
            return method;
        }


        public ELInstance getInstanceHolder() {
            return instance;
        }
    }

    /**
     * Extract the type if it's necessary or simply return the type.
     * 
     * @param currType
     *            type to be checked
     * @return the type with all aliases resolved
     */
    public static IRfNamedElement getRecursiveResolvedType(IRfNamedElement currType) {
        // Recurses while the type is an alias, so a chain where A aliases B and B aliases int ends
        // at int; getResolvedType(true) supplies each next step, and a non-alias value, including
        // null, comes back unchanged.
        if (currType instanceof IRfTypeAliasElement) {
            return getRecursiveResolvedType(((IRfTypeAliasElement) currType).getResolvedType(true));
        }

        return currType;
    }
}
