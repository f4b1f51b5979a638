package ro.evvono.dvt.interpreter.dpi.types;

import java.io.IOException;

import org.msgpack.core.MessagePacker;

import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.reflection.IRfNamedElement;

/**
 * Used to pack all Simulator extracted information into expected data that will be used by C Server.
 *
 */
public interface IXDPITypePackerManager {
	
	/**
	 * Pack options
	 *
	 */
	public final static class DPIPackerOptions {
		/**
		 * Bit flags meant to be combined with of and tested with contains.
		 */
		public static final int NONE						=	0x00000000;
		public static final int IS_OUPUT					=	0x00000001;
		public static final int IS_FIXED_SIZE_ARRAY			=	0x00000002;
		public static final int READ_OPEN_ARRAY_PTR			=	0x00000004;
		public static final int IS_STRUCT_MEMBER			=	0x00000008;
	
		/**
		 * ORs all given flags together; no arguments gives NONE, and repeated flags have no
		 * further effect.
		 */
		public static int 		of( int...options ){
			int packedOptions	=	0x00000000;
			
			for ( int option : options ){
				packedOptions	|=	option;
			}
			
			return packedOptions;
		}
			
		/**
		 * True when any bit of query is set in options, so a query made of several flags matches
		 * if just one of them is present; NONE never matches.
		 */
		public static boolean	contains( int query, int options ){
			if ( (options & query) != 0 ){
				return true;
			} else {
				return false;
			}
		}
		
	}
	
	/**
	 * Write extracted value as expected by C Server
	 * 
	 * @param value
	 * @param type
	 * @param packer
	 * @param options
	 * @param isStructMember
	 * @throws IOException 
	 */
	public void packValue( IELParamValue value, IRfNamedElement type, MessagePacker packer, int options, boolean isStructMember ) throws IOException;
}
