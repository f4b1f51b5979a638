package ro.evvono.dvt.ui.refactor.connect;

import java.util.Arrays;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.refactor.designelement.RefactorDesignElementOperation;

/**
 * Instances of this class contain change related information.<br>
 * Useful for refactoring.<br>
 * Instances of this class will carry such information between refactor algorithm implementations and other objects involved in<br>
 * design refactoring.<br>
 * You might think this hierarchy of classes as change operations tree.
 *
 */
public class RefactorInputWrapper {
	
	protected RefactorDesignElementOperation refactorOperation;
	protected IRfNamedElement targetElement;

	protected String newElementName;

	protected String direction;

	protected String connectionExpression;

	protected String width;
	
	/** type of modified signal */
	private String type;

	protected boolean isInsideBlock;
	
	/** optional - value expression to be set as default value to a new generic */
	private String genericDefaultValue;
	
	private String[] hierarchicalPath;
	
	private boolean isOutput;
	
	private boolean isInitialWrapper;

	private boolean isSideEffect;
		
	/**
	 * string {@code constructor}
	 * @param refactorOperation cannot be {@code null}
	 * @param targetElement
	 * @param newElementName
	 * @param direction when not {@code null} overrides {@code targetElement} direction
	 * @param type element type
	 * @param connectionExpression
	 * @param width if not {@code null} will be overridden as the direction
	 * @param genericDefaultValue in case a generic value will be added, then a default may be also assign to it
	 * @param isInsideBlock
	 */
	public RefactorInputWrapper(RefactorDesignElementOperation refactorOperation, IRfNamedElement targetElement,
			String[] hierarchicalPath, boolean isOutput, String newElementName, String direction, String type, String connectionExpression, String width,
			String genericDefaultValue, boolean isInsideBlock, boolean isInitialGate) {
		this.refactorOperation = refactorOperation;
		this.targetElement = targetElement;
		this.newElementName = newElementName;
		this.direction = direction;
		this.setType(type);
		this.connectionExpression = connectionExpression;
		this.width = width;
		this.isInsideBlock = isInsideBlock;
		this.genericDefaultValue = genericDefaultValue;
		this.hierarchicalPath = hierarchicalPath;
		this.isOutput = isOutput;
		this.isInitialWrapper = isInitialGate;
	}

	public String[] getPath() {
		return hierarchicalPath;
	}
	
	public boolean isOutput() {
		return isOutput;
	}
	
	public IRfNamedElement getTargetElement() {
		return targetElement;
	}
	
	public void setTargetElement(IRfNamedElement targetElement) {
		this.targetElement = targetElement;
	}
	
	public String getNewElementName() {
		return newElementName;
	}
	
	public void setNewElementName(String newElementName) {
		this.newElementName = newElementName;
	}
	
	public String getConnectionExpression() {
		return connectionExpression;
	}
	
	public void setConnectionExpression(String connectionExpression) {
		this.connectionExpression = connectionExpression;
	}
	
	public String getDirection() {
		return direction;
	}
	
	public void setDirection(String direction) {
		this.direction = direction;
	}
	
	public String getWidth() {
		return width;
	}
	
	public void setWidth(String width) {
		this.width = width;
	}
	
	public boolean isInsideBlock() {
		return isInsideBlock;
	}
	
	public void setInsideBlock(boolean isInsideBlock) {
		this.isInsideBlock = isInsideBlock;
	}
	
	public RefactorDesignElementOperation getRefactorOperation() {
		return refactorOperation;
	}
	
	public void setRefactorOperation(RefactorDesignElementOperation refactorOperation) {
		this.refactorOperation = refactorOperation;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
	
	/**
	 * Hashes the same fields that equals compares, so wrappers that are equal land in one set
	 * slot; type, generic default value, isOutput, isInsideBlock and the initial and side-effect
	 * flags are ignored by both.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((getDirection() == null) ? 0 : getDirection().hashCode());
		// getRefactorOperation() must not be null here, or hashCode throws; the constructor
		// javadoc requires a non-null operation.
		result = prime * result + getRefactorOperation().ordinal();
		result = prime * result + ((getNewElementName() == null) ? 0 : getNewElementName().hashCode());
		result = prime * result + ((getConnectionExpression() == null) ? 0 : getConnectionExpression().hashCode());
		result = prime * result + ((getTargetElement() == null) ? 0 : getTargetElement().hashCode());
		result = prime * result + ((getWidth() == null) ? 0 : getWidth().hashCode());
		result = prime * result + ((hierarchicalPath == null) ? 0 : Arrays.hashCode(hierarchicalPath));
		return result;
	}
	
	/**
	 * Two wrappers that differ only in type, generic default value or flags count as equal, so a
	 * HashSet keeps just one of them.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		RefactorInputWrapper other = (RefactorInputWrapper) obj;
		if (getDirection() == null) {
			if (other.getDirection() != null)
				return false;
		} else if (!getDirection().equals(other.getDirection()))
			return false;
		if (getRefactorOperation() != other.getRefactorOperation())
			return false;
		if (getNewElementName() == null) {
			if (other.getNewElementName() != null)
				return false;
		} else if (!getNewElementName().equals(other.getNewElementName()))
			return false;
		if (getConnectionExpression() == null) {
			if (other.getConnectionExpression() != null)
				return false;
		} else if (!getConnectionExpression().equals(other.getConnectionExpression()))
			return false;
		if (getTargetElement() == null) {
			if (other.getTargetElement() != null)
				return false;
		} else if (!getTargetElement().equals(other.getTargetElement()))
			return false;
		if (getWidth() == null) {
			if (other.getWidth() != null)
				return false;
		} else if (!getWidth().equals(other.getWidth()))
			return false;
		// The path is compared element by element, so two distinct arrays holding the same names
		// are equal.
		if (getPath() == null) {
			if (other.getPath() != null)
				return false;
		} else if (!Arrays.equals(getPath(), other.getPath()))
			return false;
		
		return true;
	}

	/**
	 * 
	 * @return optional - value expression possible to be set as default value to a new generic
	 */
	public String getGenericDefaultValue() {
		return genericDefaultValue;
	}
	
	/**
	 * optional - 
	 * @param parameterDefaultValue in case a generic value will be added, then a default may be also assign to it
	 */
	public void setGenericDefaultValue(String parameterDefaultValue) {
		this.genericDefaultValue = parameterDefaultValue;
	}
	
	/**
	 * Returns the isInitialGate value passed to the constructor.
	 */
	public boolean isInitialGate() {
		return isInitialWrapper;
	}

	public boolean isSideEffect() {
		return isSideEffect;
	}

	/**
	 * The side-effect flag can only be set, never cleared.
	 */
	public void setIsSideEffect() {
		isSideEffect = true;
	}
}
