/*
 * Describes a design element for templates and derives its sub-instances from the elaboration
 * memory. hasSubInstances answers from the elaborated instances and falls back to a static scan of
 * the design element when there are none. getSubInstances builds an ordered map grouping each
 * elaborated instance's direct children, flattening those placed inside generate blocks and
 * capping each list at the model's maximum. Implementations supply the elaborated instances, the
 * design element and the model whose project selects the elaboration manager.
 */
package ro.evvono.dvt.specador.templates;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.ErrorDesignElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.specador.LanguageContributor;
import ro.evvono.dvt.utils.DVTStringUtil;

public interface IDesignElementWrapper extends IFreeMarkerWrapper {
	
	/**
	 * Matches the shortest bracketed or parenthesized segment, so "g[1].x" becomes "g.x" and
	 * "blk(3)" becomes "blk".
	 */
	public static final Pattern GENERATE_BLOCK_NAME_PATTERN = Pattern.compile("[\\[\\(].*?[\\]\\)]"); //$NON-NLS-1$
	
	public List<ELInstance> getInstancesFromMemory();

	/**
	 * Returns the map of list(value) of instances for a list of Architectures (keys).
	 * 
	 * @param configurations list of configurations.
	 * @return map of list of instances to a key.
	 */
	public Map<String, List<IDesignInstanceWrapper>> getInstances(List<IRfDesignElement> configurations);
	
	/**
	 * @param element
	 * @return true if the element is a valid sub instance element
	 */
	public default boolean isValidInstance(IRfNamedElement element){
		/*
		 * The element is a valid sub instance if it is a design element
		 * which is neither a block nor an error design element
		 * (error design elements stand for items not resolved at binding time).
		 */
		if (!(element instanceof IRfDesignElement)) {
			return false;
		}
		else if (DesignUtils.isBlock(element)) {
			return false;
		}
		else if (element instanceof ErrorDesignElement) {
			return false;
		}
		
		return true;
	}

	public IRfDesignElement getDesignElement();

	/**
	 * Checks the elaborated instances (or, if none, the design element) for sub instances
	 * which are not blocks.
	 * 
	 * @return true / false if the module has/not a submodule.
	 */

	public default boolean hasSubInstances() {
		// Elaborated instances are preferred; a null or empty list falls back to the design
		// element's static instances, including those under generate constructs.
		List<ELInstance> instances = getInstancesFromMemory();
		
		if (instances == null || instances.isEmpty()) {
			Collection<IRfInstanceElement> subInstances = new ArrayList<>();
			DesignUtils.getInstancesIncludingGenerate(subInstances, getDesignElement(), false);
			return !subInstances.isEmpty();
		}
		
		ELManager elMgr = RfMixedLangManager.getInstance().getELManager(getModel().getProject());
		IELMemory memory = elMgr.getMemory();
		
		for (ELInstance elemInstance : instances) {
			ElementPath hierarchyPath = elemInstance.getHierarchyPath();
			
			// Any entry in an instance's subtree whose binding is not a block makes the answer
			// true.
			Map<ElementPath, ELInstance> subInstances = memory.subtreeOf(hierarchyPath, false);
			
			if (subInstances != null && !subInstances.isEmpty()) {
				for (Map.Entry<ElementPath, ELInstance> subInstanceEntry : subInstances.entrySet()) {
					ELInstance subInstance = subInstanceEntry.getValue();
					IRfNamedElement subInstanceBinding = subInstance.getBinding(false);
					
					// Only the block test applies here, unlike isValidInstance, so error design
					// elements also count as sub-instances.
					if (!DesignUtils.isBlock(subInstanceBinding)){
						return true;
					}
				}
			}
		}
		
		return false;		
	}
	
	/**
	 * The key "instance" holds the wrappers of elaborated instances that have children, and each
	 * name-plus-params key holds that instance's children. LinkedHashMap keeps insertion order,
	 * and no children yields an empty map.
	 */
	public default Map<String, List<IDesignInstanceWrapper>> getSubInstances() {
        final ELManager elMgr = RfMixedLangManager.getInstance().getELManager(getModel().getProject());
        final IELMemory memory = elMgr.getMemory();

        Map<String, List<IDesignInstanceWrapper>> subModules = new LinkedHashMap<>();
        
		for (ELInstance elemInstance : getInstancesFromMemory()) {  
			
			final ElementPath hierarchyPath = elemInstance.getHierarchyPath();
			Map<ElementPath, ELInstance> subInstances = memory.subtreeOf(hierarchyPath, false);
			
			if (subInstances == null || subInstances.isEmpty()) {
				continue;
			}

			// Instances whose binding is not a design element are skipped.
			final IRfNamedElement instanceModule = memory.bindingFor(hierarchyPath, false);

			if (!(instanceModule instanceof IRfDesignElement)) {
				continue;
			}

            ISpecadorContributor elContributor = LanguageContributor.get(instanceModule.getLanguageKind());
            
			IDesignInstanceWrapper instance = elContributor.getInstance((IRfDesignElement) instanceModule, hierarchyPath, hierarchyPath.getName());
			// Name and params are joined with no separator, so a second elaborated instance with
			// the same name and params is skipped and appears once.
			String key = instance.getName() + instance.getInstanceParams();
			
			if (subModules.containsKey(key)){
				continue;
			}
			
			if (!subModules.containsKey("instance")){
				subModules.put("instance", new LinkedList<IDesignInstanceWrapper>());	
			}
			
			subModules.get("instance").add(instance);
			
			// The key was checked absent above, so this always creates a new list.
			List<IDesignInstanceWrapper> subModulesPerInstance = subModules.computeIfAbsent(key, k -> new LinkedList<>());
			
			// The top instance's path length is the depth used below to pick out only its direct
			// children.
			int topHierarchyPathLength = hierarchyPath.length();
			
			for (Map.Entry<ElementPath, ELInstance> subInstanceEntry : subInstances.entrySet()) {
				// Stops filling a list once it reaches the model's maximum; with a maximum of 10,
				// each key holds at most 10 children.
				if (subModulesPerInstance.size() >= getModel().getMaxNumberInstances()) {
					break;
				}
				
				ELInstance subInstance = subInstanceEntry.getValue();
				ElementPath subInstanceHierarchyPath = subInstanceEntry.getKey();
				IRfNamedElement subInstanceBinding = subInstance.getBinding(false);
				
				if (isValidInstance(subInstanceBinding)){
					// Process different instantiations of block statements
					boolean hasEnclosingGenerate = DesignUtils.isBlock(subInstance.getDescription().getEnclosingScope());
					
					ISpecadorContributor subInsContributor = LanguageContributor.get(subInstanceBinding.getLanguageKind());
					
					if (hasEnclosingGenerate) {
						// Ignoring generate levels, a child sits directly under this instance only
						// if its upper path has the top instance's length.
						ElementPath upperPath = ELUtils.upperPathOfIgnoreGenerates(subInstanceHierarchyPath, memory);
						
						if (upperPath.length() != topHierarchyPathLength) {
							continue;
						}
						
						// Drops the top path and one separator character, then strips bracketed
						// indices, so iterations "g[0].x" and "g[1].x" both give "g.x" and the
						// check below keeps only the first.
						String subInstanceName = subInstanceHierarchyPath.toString().substring(hierarchyPath.toString().length() + 1);
						String subInstanceNameProcessed = DVTStringUtil.replaceAll(GENERATE_BLOCK_NAME_PATTERN, subInstanceName, "");
						
						if (subModules.get(key).stream().anyMatch(ins->ins.getInstanceName().equals(subInstanceNameProcessed))) {
							continue;
						}
						subModulesPerInstance.add(subInsContributor.getInstance((IRfDesignElement) subInstanceBinding, subInstanceHierarchyPath, subInstanceNameProcessed));
					} else {
						// Outside generate blocks only direct children, exactly one level deeper
						// than the top instance, are kept.
						if (subInstanceHierarchyPath.length() != topHierarchyPathLength + 1) {
							continue;
						}
					
						subModulesPerInstance.add(subInsContributor.getInstance((IRfDesignElement) subInstanceBinding, subInstanceHierarchyPath, subInstanceHierarchyPath.getName()));
					}
						
				} // end-if for the valid instance type
			}
			
			// has the list of instances ?
			if (subModulesPerInstance.isEmpty()){
				// An instance with no kept children is removed from both its own key and the
				// "instance" list.
				subModules.remove( key );
				
				subModules.get("instance").remove(instance);
			}
		}

		// drop the instance list when it ended up empty
		if (subModules.get("instance") != null ){
			// Removing an empty "instance" list leaves the map empty when no instance had
			// children.
			if (subModules.get("instance").isEmpty()){
				subModules.remove("instance");
			}
		}


		return subModules;
	}

}
