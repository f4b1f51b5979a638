package ro.evvono.dvt.ui.views.registers;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.interpreter.IXXVMRegBlock;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.ui.views.interpreter.DVTXInterpreterViewsLabelProvider;
import ro.evvono.dvt.ui.views.interpreter.IInterpreterViewsCommon;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;

/**
 * The DVT XVM Registers label provider used in the UI for the Registers
 * view.
 */
public class DVTXRegistersLabelProvider extends DVTXInterpreterViewsLabelProvider
{

	/**
	 * Specifies if the tree mode is set for Registers.
	 * If this value is false, the flat(linear) mode is set.
	 */
	private boolean isTreeModeSet;

	/**
	 * Specifies if the address base is set as Hex(Base16).
	 * If this value is false, Dec(Base10) is set by default.
	 */
	private boolean isDisplayMode16Set;

	@Override
	public Image getColumnImage(Object element, int columnIndex)
	{
		// Lazy tree nodes arrive wrapped in a TreePath, so the wrapped element is the one tested.
		if (element instanceof TreePath)
			element = ((TreePath) element).getElement();

		// Column 1 holds the address, which only register elements carry, so anything else there
		// gets the empty image before the cast below.
		if ((!(element instanceof IXXVMRegBlock)) && (columnIndex == 1))
		{
			return DVTImages.imageCache.getImage(DVTImages.NONE);
		}
		// A null or non-register element reaching this point lies in a column other than 1; it is
		// answered here so the cast never sees it.
		if (!(element instanceof IXXVMRegBlock))
		{
			return DVTImages.imageCache.getImage(DVTImages.NONE);
		}
		// Every element reaching this point is an IXXVMRegBlock.
		IXXVMRegBlock xvmRegBlock = (IXXVMRegBlock) element;
		if (columnIndex == 0)
		{
			if (!xvmRegBlock.isBlockRegisters())
			{
				return DVTImages.imageCache.getImage(DVTImages.XVM_REGISTER);
			}
			else
			{
				return DVTImages.imageCache.getImage(DVTImages.XVM_REGISTER_BLOCK);
			}
		}
		// Column 3 gets the component icon only for a single register that has a non-empty
		// sequencer name; blocks never get it.
		String sequencerName = xvmRegBlock.getSequencerName();
		if ( (columnIndex == 3) && (!xvmRegBlock.isBlockRegisters()) && (sequencerName != null) && (!sequencerName.isEmpty()))
		{
			return DVTImages.imageCache.getImage(DVTImages.XVM_COMPONENT_INSTANCE);
		}
		return DVTImages.imageCache.getImage(DVTImages.NONE);
	}

	@Override
	public String getColumnText(Object obj, int columnIndex)
	{
		String dataContent = getLabelInfo(obj, columnIndex);
		// The trim length is the column size divided by 10, so a width of 250 allows about 25
		// characters; the start of the text is cut.
		return ViewsUtils.trimBeginningText(dataContent, fColumnIndexesSizes.get(columnIndex)/10);
	}

	@Override
	public Image getImage(Object element)
	{
		// Lazy tree nodes arrive wrapped in a TreePath, so the wrapped element is the one tested.
		if (element instanceof TreePath)
			element = ((TreePath) element).getElement();

		if (!(element instanceof IXXVMRegBlock))
		{
			return null;
		}

		// Unlike getColumnImage, this returns null rather than the empty image for an unknown
		// element.
		return (!((IXXVMRegBlock) element).isBlockRegisters()) ?
				DVTImages.imageCache.getImage(DVTImages.XVM_REGISTER) : DVTImages.imageCache.getImage(DVTImages.XVM_REGISTER_BLOCK);
	}

	/**
	 * Method used to set the current display mode for Registers.
	 * It can be set to true or false.
	 *
	 * @param displayHierarhical specifies the flat/tree mode
	 */
	public void setDisplayHierarhical(boolean displayHierarhical)
	{
		isTreeModeSet = displayHierarhical;
	}

	/**
	 * Method used to set the current size of the address base.
	 * If the isDisplayMode16 variable is set to true, then Base16(Hex)
	 * is set. If it is set to false, Base10(Dec) is set by default.
	 * 
	 * @param isDisplayMode16 specifies the current base mode
	 */
	public void setDisplayMode16(boolean isDisplayMode16)
	{
		this.isDisplayMode16Set = isDisplayMode16;
	}

	/**
	 * Method that gets the whole text from a register column description.
	 */
	@Override
	public String getColumnTextWithoutTrimming(Object parentNode, int columnIndex)
	{
		// The same label getColumnText uses, but not shortened to the column width.
		return getLabelInfo(parentNode, columnIndex);
	}

	@Override
	public String getLabelInfo(Object parentNode, int columnIndex)
	{
		// Elements may come wrapped in a TreePath or bare; both are accepted.
		if (parentNode instanceof TreePath)
		{
			parentNode = ((TreePath) parentNode).getElement();
		}
		if (!(parentNode instanceof IXXVMRegBlock))
		{
			return "";
		}
		IXXVMRegBlock register = (IXXVMRegBlock) parentNode;
		// This mode is read on each call rather than held in a field, so a label reflects the
		// current mode.
		boolean isInterpreterState = IInterpreterViewsCommon.isInterpreterMode();
		String dataContent = "";
		String seqName = register.getSequencerName();
		switch (columnIndex)
		{
			case 0:
			{
				dataContent = isTreeModeSet ? register.getName() : register.getRegisterFullName();
				// In interpreter mode a single register with no sequencer name is marked as
				// unmapped; blocks are never marked.
				if (isInterpreterState && !register.isBlockRegisters() && ((seqName == null) || (seqName.isEmpty())) )
				{
					dataContent += " [unmapped]";
				}
				break;
			}
			case 1:
			{
				// Only the REGISTER kind shows an address; other kinds leave column 1 empty.
				if (register.getKind() == IXXVMRegBlock.RegisterKind.REGISTER)
				{
					dataContent = isDisplayMode16Set ? register.getAddressBase16() : register.getAddressBase10();
				}
				break;
			}
			case 2:
			{
				dataContent = register.getRights();
				break;
			}
			case 3:
			{
				// Outside interpreter mode the sequencer column stays empty even when a name is
				// present.
				if (isInterpreterState)
				{
					dataContent = register.getSequencerName();
				}
				break;
			}
			case 4:
			{
				dataContent = register.getComment();
				break;
			}
		}
		// Any other column index yields the empty string; a getter that returns null can make this
		// null too.
		return dataContent;
	}
}
