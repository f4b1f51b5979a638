package ro.evvono.dvt.interpreter.dpi.types;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPackageElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfTypeAliasElement;

/**
 * DPI C utils interface
 *
 */
public interface IXDPICUtils {
	/**
	 * Obtains translated type from an aliased type for verilog language
	 * @param type 
	 * @return The translated type , if it's an alias type
	 */
	public static IRfNamedElement getTranslatedType(IRfNamedElement type) {
		// Only Verilog aliases are unwrapped, and only one level; other kinds and languages come
		// back unchanged.
		IRfNamedElement curent = type;

		if ((curent instanceof IRfTypeAliasElement)
				&& (curent.getLanguageKind() == LanguageKind.VLOG)) {
			curent = ((IRfTypeAliasElement) curent).getTranslatedType();
		}
		return curent;
	}
	/**
	 * Utility method to get the first design scope (package, design or library) which encloses the given element.
	 * 
	 * For example let's think of the following VHDL/Verilog code:
	 * 
	 * <pre>
	 * module module_a (
	 * ) ;
	 *   ...
	 *   typedef class base;
	 * 
	 *   class base;
	 *   ...
	 *   endclass
	 * 
	 * endmodule
	 * </pre>
	 * 
	 * <pre>
	 * package pack_a
	 * ;
	 *   ...
	 *   type t_int_list is array of integer;
	 * end package
	 * </pre>
	 * <pre>
	 * entity module_a is
	 * generic (
	 * ) ;
	 * port (
	 * ) ;
	 * end entity
	 * 
	 * architecture arch of module_a is
	 *   ...
	 *   
	 *   procedure proc( arg : integer ) is
	 *     ...
	 *     
	 *   end procedure;
	 * begin
	 *   ...
	 *   
	 * end architecture
	 * </pre>
	 * @param element
	 * @return the first enclosing design scope, or null if there is none
	 */
	public static IRfNamedElement xGetFirstEnclosingDesignElement( IRfNamedElement element ){
		// Starts from the enclosing scope, so the element itself is never returned even when it is
		// a design scope.
		IRfScopeElement enclosingScope	= element.getEnclosingScope();
		
		// first step - the direct enclosing scope is already a design scope
		if ( isDesignScope( enclosingScope )){
			// Checked before the null test; a null scope is not an instance of any design type, so
			// it falls through to the null return.
			return (IRfNamedElement) enclosingScope;
		} else if ( enclosingScope == null ){
			return null;
		}

		// The first pass repeats the check above on the same scope before climbing, which gives
		// the same result.
		do {
			if ( isDesignScope( enclosingScope )){
				return (IRfNamedElement) enclosingScope ;
			}
			
			enclosingScope = enclosingScope.getEnclosingScope();
		} while ( enclosingScope !=null  );
		
		return null;
	}

	
	/**
	 * Package, design and library scopes count as design scopes; null gives false.
	 */
	public static boolean isDesignScope( final IRfScopeElement element ){
		return element instanceof IRfPackageElement 
				|| element instanceof IRfDesignElement
				|| element instanceof IRfLibraryElement;
	}

}
