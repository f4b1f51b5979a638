/*
 * Routes compile order view selections to the inspect view for build config elements. canHandle
 * accepts only events whose source is the compile order view. getInput asks the contributor
 * registry which compile order contributor serves the selected wrapper and, if it is the build
 * config one, delegates to its getInspectContent.
 */
package ro.evvono.dvt.model.reflection.views;

import org.eclipse.jface.viewers.SelectionChangedEvent;

import ro.evvono.dvt.ui.views.DVTViewContributors;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.InspectViewUpdateEvent;
import ro.evvono.dvt.ui.views.InspectViewUpdateEventCommon;
import ro.evvono.dvt.ui.views.compileorder.ICompileOrderViewContributor;
import ro.evvono.dvt.ui.views.inspect.IInspectViewInputContributor;
import ro.evvono.dvt.ui.views.inspect.InspectViewInput;
import ro.evvono.dvt.ui.views.lazy.views.compileorder.CompileOrderView;

public class BCCOInspectViewInputContributor implements IInspectViewInputContributor {

	/* (non-Javadoc)
	 * @see ro.evvono.dvt.ui.views.inspect.IInspectViewInputContributor#canHandle(org.eclipse.jface.viewers.SelectionChangedEvent)
	 */
	@Override
	public boolean canHandle(SelectionChangedEvent event) {
		Object source = event.getSource();
		if (source == null) {
			return false;
		}
		if (source instanceof CompileOrderView) {
			return true;
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see ro.evvono.dvt.ui.views.inspect.IInspectViewInputContributor#getInput(ro.evvono.dvt.ui.views.InspectViewUpdateEvent)
	 */
	@Override
	public InspectViewInput getInput(InspectViewUpdateEvent event) {
		// Only wrapper events carry an element that can be cast to IDVTElementWrapper below; every
		// other event type yields no input.
		if (event.getType() != InspectViewUpdateEventCommon.TYPE.WRAPPER) {
			return null;
		}

		IDVTElementWrapper wrapper = (IDVTElementWrapper) event.getElement();
		ICompileOrderViewContributor viewContributor = DVTViewContributors.getInstance().getViewContributor(wrapper,
				ICompileOrderViewContributor.class);
		if (viewContributor instanceof BCCompileOrderViewContributor) {
			// The event type becomes FILE before delegating, so the caller sees a file event even
			// when getInspectContent then returns null.
			event.setType(InspectViewUpdateEventCommon.TYPE.FILE);
			return ((BCCompileOrderViewContributor) viewContributor).getInspectContent(wrapper);
		}
		return null;
	}

}
