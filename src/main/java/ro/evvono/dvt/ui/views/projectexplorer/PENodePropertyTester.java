/*
 * Answers two expression properties for example nodes: isRoot when the node has no parent, and
 * hasCommand when it carries a command. Any other property or receiver yields false, and args and
 * expectedValue are ignored.
 */
package ro.evvono.dvt.ui.views.projectexplorer;

import org.eclipse.core.expressions.PropertyTester;

/**
 *         Allows nodes to be filtered based on properties (root node, has command, etc)
 */
public class PENodePropertyTester extends PropertyTester {

    @Override
    public boolean test( Object receiver, String property, Object[] args, Object expectedValue ) {
        if ( !( receiver instanceof PENode ) ) {
            return false;
        }

        PENode node = (PENode) receiver;

        if ( "isRoot".equals( property ) && node.getParent() == null ) {
            return true;
        }

        if ( "hasCommand".equals( property ) && node.getCommand() != null ) {
            return true;
        }

        return false;
    }
}
