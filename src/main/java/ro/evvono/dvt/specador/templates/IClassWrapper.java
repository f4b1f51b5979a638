package ro.evvono.dvt.specador.templates;

import java.io.File;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Template view of a class, with member lists, inherited members and diagram generation.
 */
public interface IClassWrapper extends IFreeMarkerWrapper {
	/**
	 * includeSelf decides whether the class itself is part of the returned list.
	 */
	public List<String> getClassHierarchy(boolean includeSelf);

	public List<IFreeMarkerWrapper> getVariables();
	public List<IFreeMarkerWrapper> getParameters();
	public List<IFreeMarkerWrapper> getLocalparams();
	public List<IFreeMarkerWrapper> getConstructors();
	public List<IFreeMarkerWrapper> getConstraints();
	public List<IFreeMarkerWrapper> getPureTypeAliases();
	public List<IFreeMarkerWrapper> getEnumTypeAliases();
    public List<IStructWrapper> getStructTypeAliases();
	public List<IFreeMarkerWrapper> getCoverGroups();
	
	public List<IFreeMarkerWrapper> getInheritedVariables();
	/**
	 * kind selects which inherited members are returned.
	 */
	public List<IFreeMarkerWrapper> getInheritedMisc(String kind);
	
	public List<IFreeMarkerWrapper> getEvents();
	public List<IFreeMarkerWrapper> getFunctions();
	public List<IFreeMarkerWrapper> getTasks();
	public List<IFreeMarkerWrapper> getAssertions();
	
	/**
	 * Generates a component diagram for this class.
	 * 
	 * @return true if generated successfully, false otherwise.
	 */
	public boolean generateComponentDiagram(File file, IProgressMonitor monitor, int depth);
	
	/**
	 * Generates an UML inheritance diagram for this class.
	 * 
	 * @return true if generated successfully, false otherwise.
	 */
	public boolean generateUMLInheritanceDiagram(File file, IProgressMonitor monitor);
	
	/**
	 * Generates an UML collaboration diagram for this class.
	 * 
	 * @return true if generated successfully, false otherwise.
	 */
	public boolean generateUMLCollaborationDiagram(File file, IProgressMonitor monitor);

	/**
	 * Returns true if this class is derived, directly or indirectly, from a uvm_test class.
	 * 
	 * @return true if this class is derived, directly or indirectly, from a uvm_test class.
	 */
	public boolean isUvmTestClass();
	
	public List<IClassWrapper> getInnerClasses();
	/**
	 * Declared as Object, so templates get whatever the wrapper decides to expose.
	 */
	public Object getEnclosingPackage();
	public boolean isInnerClass();
	public int getNumberOfClasses();
	
	/**
	 * Generates a bitfield diagram for this class.
	 * 
	 * @return true if generated successfully, false otherwise.
	 */
	public boolean generateBitfieldDiagram(File file, IProgressMonitor monitor);

	List<IBitFieldWrapper> getBitFields();
}
