/*
 * Connects launch configurations to the workbench's commands, handlers, key bindings and toolbar
 * images. Each configuration maps to a command id built from its name. getCommand defines that
 * command under a shared category and activates a DynamicCommandHandler for it, and
 * createKeyBinding wraps the command in a user KeyBinding taken from the accelerator attribute.
 * Callers copy the binding set with getBindings, edit it with addBinding or removeBinding, then
 * persist it through saveBindings. Icons come from a configured file or are generated, and both
 * kinds share one cache keyed by path or by "label-color". The static fields fetch workbench
 * services during class initialisation, so the class can only load once the workbench is running.
 */
package ro.evvono.dvt.dynamicactions.launchconfigs;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.commands.Category;
import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.jface.bindings.Binding;
import org.eclipse.jface.bindings.Trigger;
import org.eclipse.jface.bindings.keys.KeyBinding;
import org.eclipse.jface.bindings.keys.KeySequence;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.keys.IBindingService;

import ro.evvono.dvt.launch.ui.DVTShortcutsTab;
import ro.evvono.dvt.startup.core.DVTLogger;

public class DynamicLaunchConfigUtils {
	public static final String COMMAND_NAME_PREFIX = "Launch ";
	/**
	 * Joined with the configuration name in createCommandId and stripped again in
	 * getLaunchConfigurationNameFromCommandId, so the two methods must stay in step.
	 */
	public static final String COMMAND_ID_PREFIX = "dynamic.action.";

	/**
	 * An empty accelerator means no key binding, because createKeyBinding returns null for it.
	 */
	public static final String DEFAULT_ACTION_BINDING = "";
	/**
	 * Label used when the configuration sets none; IconGenerator also falls back to it for a null
	 * label.
	 */
	public static final String DEFAULT_ICON_LABEL = "1";
	public static final String DEFAULT_ICON_BGCOLOR = "ffffff"; // white
	

	// service for the binding
	public static final IBindingService fBindingService = PlatformUI.getWorkbench().getService(IBindingService.class);
	public static final ICommandService fCommandService = PlatformUI.getWorkbench().getService(ICommandService.class);
	/**
	 * Looked up once when the class loads; getCommand defines it the first time it is found
	 * undefined.
	 */
	public static final Category fCategory = fCommandService.getCategory("z.runconfig.dynamic.action.category");
	
	// set a cache for already created icons. this way, we will not create many SWT images for the same one.
    // icon path (or "label-color" for generated icons) -> Image
	public static final ConcurrentHashMap<String, Image> fIconsCache = new ConcurrentHashMap<String, Image>(); 
	
	
    /**
     * Copies the service's current bindings into an insertion-ordered set, so callers can add and
     * remove entries freely and then pass the result to saveBindings.
     */
    public static Set<Binding> getBindings() {
    	Set<Binding> bindings = new LinkedHashSet<Binding>( Arrays.asList( fBindingService.getBindings() ) );
		return bindings;	
    }
	
	/**
	 * Persists the set as the bindings of the active scheme. The toolbar's global binding listener
	 * is detached first and reattached afterwards, so the listener does not react to this save.
	 * The reattach still runs when saving fails, because the exception is caught and logged.
	 */
	public static void saveBindings(Set<Binding> allBindings){
		removeBindingListener();
		try {
			fBindingService.savePreferences(fBindingService.getActiveScheme(), allBindings.toArray(new Binding[allBindings.size()]));
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		addBidingListener();
	}
    
	/**
	 * Removes the binding whose command id equals this configuration's generated id. Bindings with
	 * no command or no trigger sequence are skipped, and if several match, the last one seen is
	 * removed. Returns false for a null configuration, when nothing matches, or on any error.
	 */
	public static boolean removeBinding(ILaunchConfiguration launchConfiguration, Set<Binding> allBindings) {
		try{
			if (launchConfiguration == null){
				return false;
			}			
			
			String id = createCommandId(launchConfiguration);
			
			Binding originalBinding = null;			
			for (Binding b : allBindings){
				if (b.getParameterizedCommand() != null &&
					b.getTriggerSequence() != null){
					if (b.getParameterizedCommand().getId().equals(id)){
						originalBinding = b;
					}			
				}
			}
			
			if (originalBinding == null){
				return false;
			}
	
			return allBindings.remove(originalBinding);
			
		}catch(Exception e){
			DVTLogger.INSTANCE.logError(e);
			return false;
		}

	}
    
    /**
     * Adds a binding only when the configuration still exists, has its create-accelerator flag on,
     * and yields a binding. The result is the set's add result, so an equal binding already in the
     * set gives false.
     */
    public static boolean addBinding(ILaunchConfiguration launchConfiguration, Set<Binding>  allBindings){
    	try{
	    	// if config is deleted, just don't do anything 
	    	// (the binding is already deleted)
	    	if (launchConfiguration == null || !launchConfiguration.exists()){
	    		return false;
	    	}
			if (!shouldCreateKeyBinding(launchConfiguration)){
				return false;
			}
			KeyBinding kb = createKeyBinding(launchConfiguration);
			
			if (kb == null){
				return false;
			}
	    	return allBindings.add(kb);	    	
			
    	}catch(Exception e){
			DVTLogger.INSTANCE.logError(e);
			return false;
    	}
	}
    
	/**
	 * Builds a user-type binding in the default scheme and window context. As a side effect it
	 * defines the command and activates its handler through getCommand. Returns null for an empty
	 * or incomplete accelerator, or on error.
	 */
	public static KeyBinding createKeyBinding(ILaunchConfiguration launchConfiguration){	
		try{
			//get the accelerator from the project configuration
			String actionBinding = getActionBinding(launchConfiguration);
			if (actionBinding.isEmpty()){
				return null;
			}
			
			Command command = getCommand(launchConfiguration, true);
			command.setEnabled(null);
			
			// Spaces are stripped and letters upper-cased before parsing, so "ctrl + shift + a"
			// becomes "CTRL+SHIFT+A".
			actionBinding = actionBinding.replaceAll(" ", "").toUpperCase();
			
			ParameterizedCommand parameterizedCommand = ParameterizedCommand.generateCommand(command, null);
			KeySequence keySequence = KeySequence.getInstance(actionBinding);
			
			// An incomplete sequence, one whose last stroke holds only modifier keys, produces no
			// binding.
			if (!keySequence.isComplete()){
				return null;
			}
			
			KeyBinding keyBinding = new KeyBinding(keySequence,
					   parameterizedCommand, "org.eclipse.ui.defaultAcceleratorConfiguration", 
					   "org.eclipse.ui.contexts.window", null, null, null, Binding.USER);			
			return keyBinding;
		}catch(Exception e){
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}
    

  	/**
  	 * Works on the listener instance held by the toolbar singleton; saveBindings pairs this call
  	 * with addBidingListener around each save.
  	 */
  	public static void removeBindingListener(){
  		IBindingService bindingService = PlatformUI.getWorkbench().getService(IBindingService.class);
  		bindingService.removeBindingManagerListener(DynamicLaunchConfigToolbar.INSTANCE.fGlobalBindingManagerListener);
  	}
  	
  	public static void addBidingListener(){
  		IBindingService bindingService = PlatformUI.getWorkbench().getService(IBindingService.class);
  		bindingService.addBindingManagerListener(DynamicLaunchConfigToolbar.INSTANCE.fGlobalBindingManagerListener);
  	}
    
	/**
	 * Returns the configuration's command and defines it when shouldDefine is true; with
	 * shouldDefine false, an undefined command gives null. Whenever the command has no handler, a
	 * new DynamicCommandHandler for this configuration is activated.
	 */
	public static Command getCommand(ILaunchConfiguration configuration, boolean shouldDefine){
		String id = createCommandId(configuration);
		// The command service hands back a command object for any id, defined or not, so whether
		// it is defined must be checked separately below.
		final Command command = fCommandService.getCommand(id);	
		
		// the command category
		if (!fCategory.isDefined()){
			fCategory.define("DVT Dynamic Actions", "DVT Dynamic Run Configuration Actions");
		}
		
    	if(!command.isDefined()){
    		if (!shouldDefine){
    			return null;
    		}
    		// The visible name is the prefix plus the configuration name, e.g. "Launch my cfg".
    		command.define(COMMAND_NAME_PREFIX + configuration.getName(),
    			"DO NOT MODIFY FROM HERE! To modify it, go to \"Run Configurations -> select " + configuration.getName() + " -> Shortcuts Tab -> deselect Create Accelerator\"",
    			fCategory);    		
    	}    	
    	
    	if (!command.isHandled()) {
    		final IHandlerService serv = PlatformUI.getWorkbench().getService(
                    IHandlerService.class);
    		IHandler handler = new DynamicCommandHandler(configuration);
    		
	        // A null expression activates the handler unconditionally, and the final true makes
	        // the activation global rather than tied to one window.
	        serv.activateHandler(id,
	                handler, null, true);
	
    	}

    	return command;
	}
	
	/**
	 * Spaces become underscores, e.g. configuration "my cfg" gives "dynamic.action.my_cfg".
	 */
	public static String createCommandId(ILaunchConfiguration configuration){
		return COMMAND_ID_PREFIX + configuration.getName().replaceAll(" ", "_");
	}
	
	/**
	 * Reverses createCommandId: "dynamic.action.my_cfg" gives "my cfg".
	 */
	public static String getLaunchConfigurationNameFromCommandId(String commandId){
		return commandId.replace(COMMAND_ID_PREFIX, "").replaceAll("_", " ");
	}
	
	/**
	 * Reads the create-accelerator flag; gives false for a missing configuration, an absent
	 * attribute, or a read error.
	 */
	public static boolean shouldCreateKeyBinding(ILaunchConfiguration configuration) {
		boolean result = false;
		
		// if config is deleted, just don't do anything 
    	// (the binding is already deleted)
    	if (configuration == null || !configuration.exists()){
    		return result;
    	}
    	
    	try {
			result = configuration.getAttribute("ro.evvono.dvt.launch.CREATE_ACCELERATOR", false);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		
		return result;
	}
	
	/**
	 * Same pattern as shouldCreateKeyBinding, but reads the flag that asks for a toolbar item.
	 */
	public static boolean shouldCreateToolItem(ILaunchConfiguration configuration) {
		boolean result = false;
		
		// if config is deleted, just don't do anything 
    	if (configuration == null || !configuration.exists()){
    		return result;
    	}
    	
    	try {
			result = configuration.getAttribute("ro.evvono.dvt.launch.CREATE_SHORTCUT", false);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		
		return result;
	}
	
	/**
	 * Returns the stored accelerator in KeySequence's canonical text form, or empty for a missing
	 * configuration. If parsing throws, the raw attribute value read before the failure is
	 * returned instead.
	 */
	public static String getActionBinding(ILaunchConfiguration configuration) {
		String actionBinding = "";
		
		// if config is deleted, just don't do anything 
    	// (the binding is already deleted)
    	if (configuration == null || !configuration.exists()){
    		return actionBinding;
    	}
    	
    	try {
			actionBinding = configuration.getAttribute("ro.evvono.dvt.launch.SHORTCUT_BINDING", DEFAULT_ACTION_BINDING);
			actionBinding = KeySequence.getInstance( actionBinding.replaceAll(" ", "").toUpperCase() ).toString();
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		
		return actionBinding;
	}
	
	/**
	 * A readable icon file, made absolute by the Shortcuts tab helper, is loaded once and cached
	 * under that absolute path. Any other case falls through to a generated icon. Returns null for
	 * a missing configuration or on any error.
	 */
	public static Image getImage(ILaunchConfiguration configuration) {

		try {
			// if config is deleted, just delete the icon (return null)
			if (configuration == null || !configuration.exists()) {
				return null;
			}
			
			String iconPath = configuration.getAttribute("ro.evvono.dvt.launch.SHORTCUT_ICON_PATH", "");
			if (iconPath != null && !iconPath.isEmpty()) {
				// make sure the icon path is absolute
				iconPath = DVTShortcutsTab.getFullPathOfIcon(iconPath, configuration);
				if (iconPath != null) {
					// the icon path IS valid
					File iconFile = new File(iconPath);
					if (iconFile.canRead() && iconFile.isFile()) {

						// check if the icon is in the cache
						Image result = fIconsCache.get(iconPath);
						if (result != null) {
							return result;
						}

						// Icon not found. Create it and add it to the cache
						result = new Image(Display.getDefault(), iconPath);
						fIconsCache.put(iconPath, result);
						return result;
					}
				}
			}

			// icon not valid. generate it and add it to the cache
			return getGeneratedImage(configuration);
			
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return null;
	}
	
	/**
	 * Generated icons are cached by label and colour. For example, label "B" with colour "ff0000"
	 * gives key "B-ff0000", so configurations that share both values get the same Image.
	 */
	public static Image getGeneratedImage(ILaunchConfiguration configuration) throws Exception {
		String label = configuration.getAttribute("ro.evvono.dvt.launch.SHORTCUT_ICON_LETTER", DEFAULT_ICON_LABEL);
		String bg_color = configuration.getAttribute("ro.evvono.dvt.launch.SHORTCUT_ICON_BGCOLOR", DEFAULT_ICON_BGCOLOR);
		
		String identifier = label + "-" + bg_color;
		
		// check if the icon is in the cache
		Image result = fIconsCache.get(identifier);
		if (result != null){
			return result;
		}
			
		// Icon not found. Create it and add it to the cache
		result = IconGenerator.generateIcon(label, bg_color);
		fIconsCache.put(identifier, result);
		
		return result;
	}
	
	/**
	 * True when the text parses as a key sequence after spaces are stripped and letters
	 * upper-cased. Unlike createKeyBinding, this does not require the sequence to be complete.
	 */
	public static boolean validateAccelerator(String accelerator){
		try{
			KeySequence.getInstance( accelerator.replaceAll(" ", "").toUpperCase() );
		}catch(Exception e){
			return false;
		}
		return true;
	}
	
	// true only if there would be no point in applying config2 after applying config1. 
	public static boolean areConfigsEqual(ILaunchConfiguration configuration1, ILaunchConfiguration configuration2){
		// Two configurations match only when their accelerator flags agree and their canonical
		// accelerators are equal ignoring case; any exception counts as different.
		try{
			// if both accelerators are empty, that means they are the same
			if (shouldCreateKeyBinding(configuration1) != shouldCreateKeyBinding(configuration2)){
				return false;
			}
			if (getActionBinding(configuration1).equalsIgnoreCase(getActionBinding(configuration2))){
				return true;
			}
		}catch(Exception e){			
		}
		return false;
	}
	
	/**
	 * Collects bindings whose first key stroke equals the accelerator's first stroke, listing
	 * system bindings before user ones. Each system binding is dropped together with the
	 * command-less user binding that deletes it. Returns null for an empty accelerator or on any
	 * error.
	 */
	public static List<Binding> getBindingsForAccelerator(String accelerator){
		try{
			if (accelerator.isEmpty()){
				return null;
			}
			
			List<Binding> bindingsForAccelerator = new ArrayList<Binding>();
			
			KeySequence keySequence = KeySequence.getInstance( accelerator.replaceAll(" ", "").toUpperCase() );
			Trigger[] triggers1 = keySequence.getTriggers();
			
			// find out if system & user bindings already exist for that accelerator
			Set<Binding> systemBindings = new HashSet<Binding>();
			Set<Binding> userBindings = new HashSet<Binding>();
			
			
			for (Binding binding : fBindingService.getBindings()){
				Trigger[] triggers2 = binding.getTriggerSequence().getTriggers();
				// Only first strokes are compared, so for "CTRL+X CTRL+S" every binding starting
				// with CTRL+X is collected.
				if (triggers1[0].toString().equalsIgnoreCase(triggers2[0].toString())){
					if (binding.getType() == Binding.SYSTEM){
						systemBindings.add(binding);
					} else if (binding.getType() == Binding.USER){
						userBindings.add(binding);
					}
				}
			}
			
			//if some user binding might overwrite this system binding, 
			//then there will be no point of showing that system binding
			//as a possible binding in the conflicts dialog
			for (Iterator<Binding> sysIt = systemBindings.iterator(); sysIt.hasNext(); ){
				Binding systemBinding = sysIt.next();
				for (Iterator<Binding> userIt = userBindings.iterator(); userIt.hasNext(); ){
					Binding userBinding = userIt.next();
					if (userBinding.getParameterizedCommand() == null && userBindingRemovesSystemBinding(systemBinding, userBinding)){
						// a user binding that removes a system binding has no command
						sysIt.remove();
						userIt.remove();						
						// After a pair is removed, the inner loop stops, so each system binding
						// cancels at most one user binding.
						break;
					}
				}
			}
			
			bindingsForAccelerator.addAll(systemBindings);
			bindingsForAccelerator.addAll(userBindings);
			return bindingsForAccelerator;
		}catch(Exception e){
		}
		return null;
	}
	
	/**
	 * A user binding deletes a system binding when it has no command and matches its context and
	 * trigger sequence. A null locale or platform on the user binding matches any value on the
	 * system one.
	 */
	private static boolean userBindingRemovesSystemBinding(Binding systemBinding, Binding userBinding){
		 boolean deletes = true;
		 deletes &= userBinding.getContextId().equals(systemBinding.getContextId());
		 deletes &= userBinding.getTriggerSequence().equals(systemBinding.getTriggerSequence());		 
		 if (userBinding.getLocale() != null){
			 deletes &= userBinding.getLocale().equals( systemBinding.getLocale() );
		 }
		 if (userBinding.getPlatform() != null){
			 deletes &= userBinding.getPlatform().equals( systemBinding.getPlatform() );
		 }
		 deletes &= systemBinding.getType() == Binding.SYSTEM;
		 deletes &= userBinding.getParameterizedCommand() == null;
		 return deletes;
	}
	
	/**
	 * Linter configurations keep the project name under their own attribute; all other types use
	 * the general project attribute. The workspace returns a handle for any name, even one with no
	 * existing project. Returns null for an empty name or a read failure.
	 */
	public static IProject getProject( ILaunchConfiguration configuration ){
		try{
			String pName = null;
			if (configuration.getType().getIdentifier().equals("ro.evvono.dvt.linter.launch.SVLintLaunchConfiguration")) {
				pName = configuration.getAttribute("ro.evvono.dvt.linter.launch.project", "");
			} else {
				pName = configuration.getAttribute("ro.evvono.dvt.launch.PROJECT_ATTR", "");
			}
			
			if (pName == null || pName.isEmpty()){
				return null;
			}
			
			return ResourcesPlugin.getWorkspace().getRoot().getProject(pName);
			
		}catch(CoreException e){
		}
		return null;
	}
	
	/**
	 * Gives an empty string when there is no project or the project has no location, as for a
	 * handle to a project that does not exist.
	 */
	public static String getProjectLocation( ILaunchConfiguration configuration ){
		IProject proj = getProject(configuration);
		if (proj == null || proj.getLocation() == null){
			return "";
		}
		return proj.getLocation().toOSString();
	}
	
	/**
	 * Returns the scheme's display name; an unknown scheme id is logged and gives null.
	 */
	public static String getSchemeForBinding(Binding binding){
		try{
			return fBindingService.getScheme( binding.getSchemeId() ).getName();
		}catch (NotDefinedException e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}		
	}

}
