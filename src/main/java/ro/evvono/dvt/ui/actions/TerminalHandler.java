/*
 * Opens a local shell terminal in a given directory through whichever Eclipse terminal plug-in is
 * installed, TM or TCF, reaching their APIs only through reflection on bundle, class and method
 * names. hasHandler probes TM first, then TCF, and stores the first constant whose canHandle
 * succeeds, or NONE, in a static field. openTerminal then delegates to that stored constant. Each
 * constant's canHandle resolves and keeps the service object and its openConsole method, which its
 * open later invokes with a property map built from the encoding and the path. openTerminal relies
 * on hasHandler having run first, since activeHandler is null until then.
 */
package ro.evvono.dvt.ui.actions;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.WorkbenchEncoding;
import org.osgi.framework.Bundle;

import ro.evvono.dvt.startup.core.DVTLogger;

/*
 * Reflection magic abusers
 */
public enum TerminalHandler {
    /**
     * Fallback when neither plug-in is usable: it keeps the base canHandle, which returns false,
     * and the empty open, so opening a terminal does nothing.
     */
    NONE,
    TM {
    	// All three bundles must be present; canHandle returns false as soon as any one of them is
    	// missing.
    	private static final String TM_TERMINAL_VIEW_CORE_BUNDLE_ID = "org.eclipse.tm.terminal.view.core";
    	private static final String TM_TERMINAL_VIEW_UI_BUNDLE_ID = "org.eclipse.tm.terminal.view.ui";
    	private static final String TM_TERMINAL_CONNECTOR_LOCAL_BUNDLE_ID = "org.eclipse.tm.terminal.connector.local";
    	
    	private static final String TM_ITERMINAL_SERVICE_DONE_CN = "org.eclipse.tm.terminal.view.core.interfaces.ITerminalService$Done";
    	private static final String TM_TERMINAL_SERVICE_FACTORY_CN = "org.eclipse.tm.terminal.view.core.TerminalServiceFactory";
		private static final String TM_LOCAL_DELEGATE_ID = "org.eclipse.tm.terminal.connector.local.launcher.local";
        private static final String TM_LOCAL_TERMINAL_CONNECTOR_ID = "org.eclipse.tm.terminal.connector.local.LocalConnector";

		// Filled by canHandle and read by open; each enum constant is a single instance, so this
		// state lasts for the life of the class.
		private Object terminalServiceInstance;
		private Method openConsoleMethod;
		
		@Override
		protected boolean canHandle(){
	    	Bundle viewCoreBundle = Platform.getBundle(TM_TERMINAL_VIEW_CORE_BUNDLE_ID);
	    	if(viewCoreBundle == null) return false;
	    	Bundle viewUiBundle = Platform.getBundle(TM_TERMINAL_VIEW_UI_BUNDLE_ID);
	    	if(viewUiBundle == null) return false;
	    	Bundle connectorLocalBundle = Platform.getBundle(TM_TERMINAL_CONNECTOR_LOCAL_BUNDLE_ID);
	    	if(connectorLocalBundle == null) return false;

			try {
				// getService is a static factory method, so it is invoked with a null receiver.
				terminalServiceInstance = viewCoreBundle.loadClass(TM_TERMINAL_SERVICE_FACTORY_CN).
					getMethod(ANY_GET_SERVICE_MN).invoke(null);

				if(terminalServiceInstance == null) return false; 
				
				// The openConsole signature is Map plus the Done callback type loaded from the
				// core bundle; a missing class or method throws and is turned into false below.
				openConsoleMethod = terminalServiceInstance.getClass().getMethod(
						ANY_OPEN_CONSOLE_MN, new Class[] {Map.class, viewCoreBundle.loadClass(TM_ITERMINAL_SERVICE_DONE_CN)});
			} catch (Exception e) {
				return false;
			}
			
			if(terminalServiceInstance != null && openConsoleMethod != null) {
				return true;
			}

			return false;
		}
		
		@Override
		protected void open(IPath path){
	        Map<String,Object> properties = new HashMap<String,Object>();
	        String encoding;
	        // macOS always gets UTF-8; elsewhere the workbench default is used, and a null or
	        // empty value leaves the encoding key out entirely.
	        if(Platform.OS_MACOSX.equals(Platform.getOS())) {
	        	encoding = "UTF-8"; //$NON-NLS-1$
	        } else {
	        	encoding = WorkbenchEncoding.getWorkbenchDefaultEncoding();
	        }
	        if(encoding != null && !"".equals(encoding)) { //$NON-NLS-1$
	        	properties.put(ANY_PROP_ENCODING, encoding);
	        }
			// A null path sets no working directory or title; for a path ending in "proj" the
			// title becomes "proj (Local)".
			if (path!=null) {
				properties.put(ANY_PROP_WORKINGDIR, path.toOSString());
				properties.put(ANY_PROP_TITLE, path.lastSegment()+" (Local)");
			}
			properties.put(ANY_PROP_DELEGATE_ID, TM_LOCAL_DELEGATE_ID);
			properties.put(ANY_PROP_TERMINAL_CONNECTOR_ID, TM_LOCAL_TERMINAL_CONNECTOR_ID);
			properties.put(ANY_PROP_FORCE_NEW, true);

			try {
				// The Done callback argument is null, so no completion notice is received; any
				// reflective failure is logged, not thrown.
				openConsoleMethod.invoke(terminalServiceInstance, properties, null);
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
			}
		}
    },
    /**
     * Same flow as TM, but the service comes from a ServiceManager singleton looked up by
     * interface class, and the properties travel inside a PropertiesContainer.
     */
    TCF {
    	private static final String TCF_RUNTIME_SERVICES_BUNDLE_ID = "org.eclipse.tcf.te.runtime.services";
    	private static final String TCF_RUNTIME_BUNDLE_BUNDLE_ID = "org.eclipse.tcf.te.runtime";

    	private static final String TCF_SERVICE_MANAGER_CN = "org.eclipse.tcf.te.runtime.services.ServiceManager";
    	private static final String TCF_ITERMINAL_SERVICE_CN = "org.eclipse.tcf.te.runtime.services.interfaces.ITerminalService";
    	private static final String TCF_ICALLBACK_CN = "org.eclipse.tcf.te.runtime.interfaces.callback.ICallback";
    	private static final String TCF_PROPERTIES_CONTAINER_CN = "org.eclipse.tcf.te.runtime.properties.PropertiesContainer";
    	private static final String TCF_IPROPERTIES_CONTAINER_CN = "org.eclipse.tcf.te.runtime.interfaces.properties.IPropertiesContainer";

    	private static final String TCF_GET_INSTANCE_MN = "getInstance";
		private static final String TCF_PROP_CONNECTOR_TYPE_ID = "connector.type.id";

		private static final String TCF_LOCAL_CONNECTOR_ID = "org.eclipse.tcf.te.ui.terminals.type.local";
        private static final String TCF_LOCAL_DELEGATE_ID = "org.eclipse.tcf.te.ui.terminals.local.launcher.local";
        private static final String TCF_LOCAL_TERMINAL_CONNECTOR_ID = "org.eclipse.tcf.te.ui.terminals.local.LocalConnector";
		
		private Object terminalServiceInstance;
		private Method openConsoleMethod;
		private Class<?> propertiesContainerClass;
		private Method setPropertiesMethod;

		@Override
		protected boolean canHandle(){
	    	Bundle servicesBundle = Platform.getBundle(TCF_RUNTIME_SERVICES_BUNDLE_ID);
	    	if(servicesBundle == null) return false;
	    	Bundle runtimeBundle = Platform.getBundle(TCF_RUNTIME_BUNDLE_BUNDLE_ID);
	    	if(runtimeBundle == null) return false;
			
			try {
				Object managerInstance = servicesBundle.loadClass(TCF_SERVICE_MANAGER_CN).getMethod(TCF_GET_INSTANCE_MN).invoke(null);
				// If getService returns null, the getClass call on the next line throws a
				// NullPointerException, which the catch turns into false.
				terminalServiceInstance = managerInstance.getClass().getMethod(ANY_GET_SERVICE_MN, Class.class).invoke(managerInstance,
						servicesBundle.loadClass(TCF_ITERMINAL_SERVICE_CN));
				openConsoleMethod = terminalServiceInstance.getClass().getMethod(
						ANY_OPEN_CONSOLE_MN, 
						new Class[] {
							runtimeBundle.loadClass(TCF_IPROPERTIES_CONTAINER_CN), 
							runtimeBundle.loadClass(TCF_ICALLBACK_CN)}
				);
				// The container class and its setProperties method are kept so that open can build
				// a fresh container on each call.
				propertiesContainerClass = runtimeBundle.loadClass(TCF_PROPERTIES_CONTAINER_CN);
				setPropertiesMethod = propertiesContainerClass.getMethod("setProperties", Map.class);
			} catch (Exception e) {
				return false;
			}
			
			if(terminalServiceInstance != null && openConsoleMethod != null && propertiesContainerClass != null && setPropertiesMethod != null) return true;
			
			return false;
		}
		
		@Override
		protected void open(IPath path){
	        Map<String,Object> properties = new HashMap<String,Object>();
	        String encoding;
	        if(Platform.OS_MACOSX.equals(Platform.getOS())) {
	        	encoding = "UTF-8"; //$NON-NLS-1$
	        } else {
	        	encoding = WorkbenchEncoding.getWorkbenchDefaultEncoding();
	        }
	        if(encoding != null && !"".equals(encoding)) { //$NON-NLS-1$
	        	properties.put(ANY_PROP_ENCODING, encoding);
	        }
			if (path!=null) {
				properties.put(ANY_PROP_WORKINGDIR, path.toOSString());
				properties.put(ANY_PROP_TITLE, path.lastSegment()+" (Local)");
			}
			properties.put(ANY_PROP_DELEGATE_ID, TCF_LOCAL_DELEGATE_ID);
			properties.put(ANY_PROP_TERMINAL_CONNECTOR_ID, TCF_LOCAL_TERMINAL_CONNECTOR_ID);
			properties.put(ANY_PROP_FORCE_NEW, true);
			// This connector type key is added only for TCF; the other keys match the TM variant.
			properties.put(TCF_PROP_CONNECTOR_TYPE_ID, TCF_LOCAL_CONNECTOR_ID);

			try {
				// newInstance needs a public no-argument constructor; a new container per call
				// keeps properties from leaking between terminals.
				Object propertiesContainerInstance = propertiesContainerClass.newInstance();
				setPropertiesMethod.invoke(propertiesContainerInstance, properties);
				openConsoleMethod.invoke(terminalServiceInstance, propertiesContainerInstance, null);
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
			}
		}
    };

	/**
	 * Method names and property keys shared by both plug-in variants.
	 */
	private static final String ANY_GET_SERVICE_MN = "getService";
	private static final String ANY_OPEN_CONSOLE_MN = "openConsole";

	private static final String ANY_PROP_TERMINAL_CONNECTOR_ID = "tm.terminal.connector.id";
	private static final String ANY_PROP_DELEGATE_ID = "delegateId";
	private static final String ANY_PROP_WORKINGDIR = "process.working_dir";
	private static final String ANY_PROP_ENCODING = "encoding";
	private static final String ANY_PROP_FORCE_NEW = "terminal.forceNew";
	private static final String ANY_PROP_TITLE = "title";
	
	/**
	 * Null until the first hasHandler call; after that it holds the chosen constant, so the
	 * probing runs only once.
	 */
	private static TerminalHandler activeHandler;
	
	/**
	 * Defaults used by NONE; TM and TCF override both methods.
	 */
	protected boolean canHandle(){
		return false;
	}
	
	protected void open(IPath path){
	}
	
	/**
	 * For example, if the TM bundles are present, the first call stores TM and returns true, and
	 * later calls return true without probing again. When both plug-ins are present, TM wins.
	 */
	public static boolean hasHandler(){
		if(activeHandler != null) {
			if(activeHandler != NONE) return true;
			return false;
		}
		
		if(TM.canHandle()) activeHandler = TM;
		else if(TCF.canHandle()) activeHandler = TCF;
		else activeHandler = NONE;
		
		if(activeHandler != NONE) return true;
		return false;
	}

	public static void openTerminal(IPath path) {
		// When NONE was chosen, this call is a no-op.
		activeHandler.open(path);
	}
}
