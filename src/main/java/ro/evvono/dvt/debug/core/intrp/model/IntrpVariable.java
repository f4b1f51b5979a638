/*
 * Represents one named variable in a frame or inside another value. It holds the elaborated value,
 * the evaluator that owns it (xParentHolder) and an evaluator used for text, images and edits. An
 * edit goes through the evaluator, replaces the held value, sets the changed flag and fires a
 * change event. IntrpStackFrame carries that flag across refreshes by matching variables with
 * equals. getValue builds a fresh IntrpValue on each call, and getName reads that cached value to
 * append a collection size.
 */
package ro.evvono.dvt.debug.core.intrp.model;

import java.util.Objects;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.core.model.IVariable;
import org.eclipse.jface.viewers.DecorationOverlayIcon;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.DVTXVariableType;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.interpreter.XValueHolderFactory;
import ro.evvono.dvt.model.reflection.IRfClassElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.DVTImages;

/**
 * IntrpVariable represents the variables from the appropriate frame.
 */
public class IntrpVariable extends IntrpDebugElement implements IVariable,IIntrpLabelProvider {

	private String name;
	private String typeName;
	private IValue value;
	
	private IELParamValue xValue;
	private IIntrpEvaluator evaluator;
	
	/**
	 * Set by a successful edit or copied in by IntrpStackFrame.computeVariables. Only
	 * setValueChanged clears it after construction.
	 */
	private boolean isValueChanged;
	private IHidEvaluator xParentHolder;
	/**
	 * Null until setVariableType is called. The values STATIC and PARENT change the icon.
	 */
	private DVTXVariableType variableValueType;

	public IntrpVariable(IDebugTarget target,String name, String typeName, IELParamValue xValue,IHidEvaluator xParentHolder, IIntrpEvaluator evaluator) {
		super(target);
		this.name = name;
		this.typeName = typeName;
		this.xValue = xValue;
		this.xParentHolder = xParentHolder;
		this.evaluator = evaluator;
		this.isValueChanged = false;
	}
	
	public String getModelIdentifier() {
		return getDebugTarget().getModelIdentifier();
	}

	public void setValue(String expression) throws DebugException {
		
		try{
			// Trims the expression before the evaluator gets it. A null expression is passed
			// through unchanged.
			if (expression != null) {
				expression = expression.trim();
			}
			xValue = evaluator.setVariableValue(xParentHolder, expression,name, xValue);
			this.isValueChanged = true;

			this.fireChangeEvent(DebugEvent.CLIENT_REQUEST);

		}
		catch(Exception e){
			DVTLogger.INSTANCE.logError(e);
			throw new DebugException(new Status(IStatus.ERROR, "ro.evvono.dvt", "Fail to change variable value"));
		}
	}

	public void setValue(IValue value) {
		this.value = value;
	}

	/**
	 * Editing is always offered and any string passes verification, so the evaluator alone accepts
	 * or rejects the edit in setValue.
	 */
	public boolean supportsValueModification() {
		return true;
	}

	public boolean verifyValue(String expression) {
		return true;
	}

	public boolean verifyValue(IValue value) {
		return false;
	}

	public IValue getValue() {
		
		String valueText;
		// The text comes from the parent evaluator when there is one, and otherwise from the value
		// itself.
		if (this.xParentHolder != null) {
			valueText = xParentHolder.debuggerGetValueString(name, xValue);
		}
		else {
			valueText = xValue.debuggerGetValueString(name, xValue);
		}
		
		// A class-typed value under an XValueHolder parent is shown through the class's static
		// value holder. Its children then come from that holder rather than from the type value.
		if( (xValue instanceof ELParamValues.ParamValueType) &&
			(xValue.getNamedElement() instanceof IRfClassElement) &&
			(this.xParentHolder instanceof XValueHolder) )		
		{
			XValueHolderFactory factory = ((XValueHolder)xParentHolder).getFactory();
			XNamedElement xne = XNamedElement.create(xValue.getNamedElement(), null);
			XValueHolder holder = factory.getStaticValueHolder(xne);
			
			value = new IntrpValue(getDebugTarget(), this, valueText, this.evaluator, holder);			
		} else {
			value = new IntrpValue(getDebugTarget(), this, valueText,this.evaluator,xValue);
		}

		return value;
	}

	public String getName() {
		// Uses the value cached by the last getValue call, so the size suffix appears only after
		// getValue has run. A negative size means no suffix. Example: name "arr" with size 3 gives
		// "arr [size: 3]".
		if(value instanceof IntrpValue &&
				((IntrpValue)value).collectionSize() >= 0) {
			return name
					+ " [size: "
					+ ((IntrpValue)value).collectionSize()
					+ "]";
		}
		return name;
	}

	public String getReferenceTypeName() {
		return typeName;
	}
	
	public boolean hasValueChanged() {
		return isValueChanged;
	}

	@Override
	public Image getImage() {
		Image image = evaluator.getImage(xValue);
		if(variableValueType == DVTXVariableType.STATIC) {
			image = DVTImages.imageCache.getImage(new DecorationOverlayIcon(image, DVTImages.VARIABLES_VIEW_STATIC_MEMBERS_DECORATOR, IDecoration.TOP_RIGHT));
		}
		// PARENT replaces the base icon entirely, while STATIC only overlays a decorator in the
		// top-right corner.
		if(variableValueType == DVTXVariableType.PARENT) {
			image = DVTImages.imageCache.getImage(DVTImages.VARIABLES_VIEW_DESIGN_PARENT);
		}
		return image;

	}

	@Override
	public String getText() {
		return getName();
	}
	
	public void setValueChanged(boolean isValueChanged) {
		this.isValueChanged = isValueChanged;
	}
	
	@Override
	public String toString() {
        return getText();
    }
	
	public IELParamValue getxValue() {
		return xValue;
	}
	
	public void setVariableType(DVTXVariableType variableValueType) {
		this.variableValueType = variableValueType;
	}

	public DVTXVariableType getVariableValueType() {
		return this.variableValueType;
	}

	
	/**
	 * Uses the same four fields as equals, which IntrpStackFrame.computeVariables relies on to
	 * recognise a variable across refreshes. The evaluator, the cached IValue, the changed flag
	 * and the variable type are ignored.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(name,typeName,xParentHolder,xValue);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		IntrpVariable other = (IntrpVariable) obj;
		if(
			Objects.equals(this.name, other.name) &&
			Objects.equals(this.typeName, other.typeName) &&
			Objects.equals(this.xParentHolder, other.xParentHolder) &&
			Objects.equals(this.xValue, other.xValue) 
			)
			return true;
		
		return false;
		
	}
}
