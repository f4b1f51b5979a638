/*
 * Contract for the ports pane of the design hierarchy. It is built with initAndShow, filled from a
 * selected wrapper or tree path plus extra view info, and can be cleared or disposed. It exposes
 * its control, selection and selected port, runs trace-connection operations, and offers test
 * hooks that read its input and select rows by index or by port name.
 */
package ro.evvono.dvt.ui.views.designhierarchy;

import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.ui.trace.connections.utils.TCOperation;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;

public interface IDesignHierarchyPortsView {

	void updatePorts(IDVTElementWrapper selectedWrapper,String additionalViewInfo);

	void updatePortsUsingTreePath(TreePath selectedtreePath,String additionalViewInfo);

	void initAndShow(Composite parent,String additionalViewInfo);

	void cleanView(boolean immediately);

	Control getControl();

	void dispose();

	boolean isFocused();

	ISelection getSelection();

	IRfPortElement getSelectedPort();

	void doTraceOperationAction(TCOperation operation);

	List<?> testHelpGetInput();

	void testHelpSelectByIndex(int i, boolean clear);

	void testStartTraceJobforSelectedPort(TCOperation operation);

	void selectPortInTableByName(String portName);

	List<?> getInput();

	List<IRfPortElement> getPortsInput();

}
