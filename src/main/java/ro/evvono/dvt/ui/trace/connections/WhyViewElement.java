/*
 * A display item for one point of a traced path, with its label built once at construction and
 * returned by toString. With a statement kind, the label is "[element] " followed by the
 * statement's source line, read from the project file with whitespace runs collapsed. Without a
 * kind or a project, the point's signal follows the bracket instead. Equality and hashing use the
 * point, the kind and the statement.
 */
package ro.evvono.dvt.ui.trace.connections;

import org.eclipse.core.resources.IFile;

import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.IRfBlockElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.ui.trace.connections.model.TCNode;
import ro.evvono.dvt.ui.trace.connections.model.TCPathPoint;
import ro.evvono.dvt.ui.trace.connections.model.TCStatement;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTStringUtil;

public class WhyViewElement {

	public final TCPathPoint point;
	public final TCStatement.TCStatementKind kind;
	/**
	 * Cached label. It is computed in the constructor from point and kind, which are assigned
	 * before it.
	 */
	public final String text;
	
	public WhyViewElement(TCPathPoint point, TCStatement.TCStatementKind kind) {
		this.point = point;
		this.kind = kind;
		this.text = getText();
	}

	/**
	 * Without a kind, getStatement returns null, so the label always ends with the signal.
	 */
	public WhyViewElement(TCPathPoint point) {
		this.point = point;
		this.kind = null;
		this.text = getText();
	}

	public TCStatement getStatement() {
		// The statement is exposed only when a kind was given, even if point.statement is set.
		return kind != null ? point.statement : null;
	}

	@Override
	public String toString() {
		return text;
	}

	private String getText() {
		StringBuilder result = new StringBuilder();
		
		result.append("[").append(getElementText(point.node)).append("] ");
		TCStatement statement = getStatement();
		if (statement == null) {
			result.append(point.signal.toString());
			return result.toString();
		}
		
		// Without a project, the file cannot be resolved, so the label falls back to the signal.
		IRfSingleLangProject rfProject = point.node.namedElement.getRfProject();
		if (rfProject == null) {
			result.append(point.signal.toString());
			return result.toString();
		}
		// get source file and line number for this WHY type
		GoToInfo navGoToInfo = statement.getNavigationGoToInfo();
		// The navigation file path is absolute and is resolved to the file inside the element's
		// project before the line is read.
		IFile iFile = DVTFileUtils.getInstance().findProjectFileUsingAbsolutePath(rfProject.getProject(), navGoToInfo.filePath );
		// get the line from the file
		String trimmedLine = DVTFileUtils.getInstance().getLineFromFile(iFile, navGoToInfo.line).trim();
		// replace multiple whitespaces with one
		result.append(DVTStringUtil.MULTIPLE_WS.matcher(trimmedLine).replaceAll(" "));
		return result.toString();
	}

	private String getElementText(TCNode node) {
		// The architecture check is made on point.node, but the entity is taken from the given
		// node. An entity that is a design element returns only its name.
		if (point.node.namedElement instanceof IRfBlockElement && ((IRfBlockElement)point.node.namedElement).getKind() == IRfNamedElement.ElementKind.VHDL_ARCHITECTURE) {
			IRfBlockElement blockElement = (IRfBlockElement) point.node.namedElement;
			StringBuilder result = new StringBuilder();
			result.append(blockElement.getName());
			IRfNamedElement entity = ((IRfBlockElement)node.namedElement).getEntity();
			if (entity instanceof IRfDesignElement) {
				return entity.getName();
			}
		}
		
		return point.node.toString();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((point == null) ? 0 : point.hashCode());
		// Kind counts only as present or absent (1231 or 1237), and the statement is included only
		// when a kind is set.
		result = prime * result
				+ ((kind != null) ? 1231 : 1237);
		TCStatement statement = getStatement();
		result = prime * result
				+ ((statement != null) ? statement.hashCode() : 0);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		WhyViewElement other = (WhyViewElement) obj;
		// Kinds are compared by reference, and statements as returned by getStatement, matching
		// hashCode.
		if (kind != other.kind)
			return false;
		if (point == null) {
			if (other.point != null)
				return false;
		} else if (!point.equals(other.point))
			return false;
		TCStatement thisStatement = getStatement();
		TCStatement otherStatement = other.getStatement();
		if (thisStatement == null) {
			if (otherStatement != null)
				return false;
		} else if (!thisStatement.equals(otherStatement))
			return false;
		return true;
	}
		
}
