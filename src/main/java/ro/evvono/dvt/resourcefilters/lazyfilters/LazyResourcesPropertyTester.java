package ro.evvono.dvt.resourcefilters.lazyfilters;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;

/**
 * Used for enabling popup menu entries to be visible or not depending on the current selected resource
 */
public class LazyResourcesPropertyTester extends PropertyTester {
	
	//can be closed property
	private static final String CAN_BE_CLOSED_PROPERTY = "canBeClosed";
	
	//can include in filter property
	private static final String CAN_INCLUDE_PROPERTY = "canInclude";
	

	/**
	 * Answers false for any property other than canBeClosed or canInclude, and for any receiver
	 * that is not an IFolder and does not adapt to one.
	 */
	@Override
	public boolean test(Object receiver, String property, Object[] args,
			Object expectedValue) {
		
		if(!CAN_BE_CLOSED_PROPERTY.equals(property) && !CAN_INCLUDE_PROPERTY.equals(property))
		{
			return false;
		}
			
		
		// Selections such as navigator tree items are often adaptables rather than resources, so
		// they are adapted to IResource before the type check.
		if(!(receiver instanceof IFolder))
		{
			if(receiver instanceof IAdaptable )
			{
				receiver = ((IAdaptable)receiver).getAdapter(IResource.class);
			}
		}

		
		// Adapting may yield a file, a project or null, all of which fall through to false here.
		if(!(receiver instanceof IFolder))
		{
			return false;
		}

			
		if(CAN_BE_CLOSED_PROPERTY.equals(property))
		{
			return LazyResourcesModelManager.INSTANCE.canBeClosed((IFolder) receiver);
		}
		else
		{
			return LazyResourcesModelManager.INSTANCE.canInclude((IFolder) receiver);
		}
	}

}
