/*
 * Resolves an editor command string to an executable file and wraps it as an override editor
 * backed by a workbench editor descriptor. make accepts an absolute path, or otherwise searches
 * each PATH entry in order. The file must exist and be executable, and make returns null when no
 * file qualifies. makeExternalDescriptor reuses a descriptor the registry already holds for that
 * path. Otherwise it creates a program descriptor and puts it into the registry's internal editor
 * map by reflection.
 */
package ro.evvono.dvt.buildconfig;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorRegistry;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.registry.EditorDescriptor;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.EclipseUtils;

public class ExternalOverrideEditor extends OverrideEditor
{
	private static final long serialVersionUID = 1L;

	public ExternalOverrideEditor(String editorId, IEditorDescriptor descriptor)
	{
		super (editorId, descriptor);
	}
	
	public static ExternalOverrideEditor make(String editorString)
	{
		IPath iPath = Path.fromOSString(editorString);
		
		if(iPath.isAbsolute())
		{
			File binary = iPath.toFile();
			if(binary.exists() && binary.canExecute())
			{
				// The descriptor may be null if the registry is missing or registration fails. The
				// editor is built anyway.
				return new ExternalOverrideEditor(editorString, makeExternalDescriptor(binary.getAbsolutePath()));
			}
			else
				return null;
		}
		else
		{
			String pathVarValue = System.getenv("PATH");
			if(pathVarValue == null)
				return null;
			
			// The first qualifying PATH entry wins. With PATH "/opt/bin:/usr/bin" and "vim" in
			// both, /opt/bin/vim is used.
			String [] paths = pathVarValue.split(File.pathSeparator);
			for(String pathEntry : paths)
			{
				File binary = new File(pathEntry, iPath.toOSString());
				if(binary.exists() && binary.canExecute())
				{
					return new ExternalOverrideEditor(editorString, makeExternalDescriptor(binary.getAbsolutePath()));
				}
			}
		}
		
		return null;
	}
	
	private static IEditorDescriptor makeExternalDescriptor(String executablePath) 
	{
		IEditorDescriptor descriptor = null;

		IEditorRegistry editorRegistry = PlatformUI.getWorkbench().getEditorRegistry();
		if(editorRegistry == null)
			return null;

		descriptor = editorRegistry.findEditor(executablePath);
		if (descriptor != null)
			return descriptor;

		try
		{
			descriptor = EditorDescriptor.createForProgram(executablePath);

			// for editors that are not registered anywhere we need to register the editor with the Eclipse workbench
			Class<?> editorRegistryClass = editorRegistry.getClass();
			// The internal map's field name depends on the platform release, so this check picks
			// the name the running workbench uses. Any reflection failure is logged and yields
			// null.
			Field mapIDtoEditorField = editorRegistryClass.getDeclaredField(EclipseUtils.isAtLeastEclipse422() ? "mapIDtoOSEditors" : "mapIDtoEditor");
			mapIDtoEditorField.setAccessible(true);
			
			@SuppressWarnings("unchecked")
			Map<String, IEditorDescriptor> mapIDtoEditor = (Map<String, IEditorDescriptor>)mapIDtoEditorField.get(editorRegistry);
			mapIDtoEditor.put(descriptor.getId(), descriptor);
		}
		catch (Exception e)
		{
			DVTLogger.INSTANCE.logError(e);
			return null;
		}

		return descriptor;
	}

	public String toString() {
		return super.toString() + " (external)";
	}
}
