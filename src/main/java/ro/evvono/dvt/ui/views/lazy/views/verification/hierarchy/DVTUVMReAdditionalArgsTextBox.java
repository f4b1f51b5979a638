/*
 * Builds a multi-line text field for extra UVM runtime arguments inside a bordered container, with
 * content assist that opens as soon as '+' is typed. Proposals come from the content-assist
 * provider singleton. They are inserted by a listener, not by the adapter, so a partially typed
 * prefix right before the caret can be replaced instead of duplicated.
 */
package ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy;

import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.fieldassist.IContentProposalProvider;
import org.eclipse.jface.fieldassist.IControlContentAdapter;
import org.eclipse.jface.fieldassist.TextContentAdapter;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.fieldassist.ContentAssistCommandAdapter;

import ro.evvono.dvt.ui.utils.DVTColorUtil;

public class DVTUVMReAdditionalArgsTextBox {
  
  private Text args;
  private TextContentAdapter contentAdapter;
  private ContentAssistCommandAdapter contentAssistCommandAdapter;

  /**
   * The created control is not kept; the text widget is reached only through setArgs and getArgs.
   */
  public DVTUVMReAdditionalArgsTextBox(Composite parent) {
    createControl(parent);
  }

  public Control createControl(Composite parent) {
    
    Composite container = new Composite(parent, SWT.BORDER | SWT.WRAP | SWT.MULTI);
    
    GridLayout parentLayout = new GridLayout();
    parentLayout.marginHeight = 0;
    parentLayout.marginWidth = 0;
    parentLayout.marginBottom = 0;
    parentLayout.marginLeft = 0;
    parentLayout.marginRight = 0;
    parentLayout.marginTop = 0;
    parentLayout.horizontalSpacing = 0;
    container.setLayout(parentLayout);
    
    GridData parentGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
    container.setLayoutData(parentGridData);
    // The height hint of 100 gives the container an initial height, while a width hint of 0 lets
    // the grid layout decide the width.
    GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).hint(0, 100).applyTo(container);
    
    args = new Text(container, SWT.MULTI);
    args.setLayoutData(parentGridData);
    args.setFont(container.getFont());
    
    DVTColorUtil.INSTANCE.setBackground(args, JFaceResources.getColorRegistry().get("ro.evvono.dvt.ui.filter.emptyBackgroundColor"));
    DVTColorUtil.INSTANCE.setForeground(args, JFaceResources.getColorRegistry().get("ro.evvono.dvt.ui.filter.foregroundColor"));
    
    GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).applyTo(args);

    //Content assist
    IContentProposalProvider provider = getContentProposalProvider();
    // Content assist is attached only when a provider exists; subclasses can override
    // getContentProposalProvider to return null and get a plain text field.
    if (provider != null) {
    
      contentAdapter = new TextContentAdapter();
      
      // Bound to the standard content-assist command id so the platform's key binding can also
      // open the proposals; the empty activation array is replaced just below.
      contentAssistCommandAdapter = new ContentAssistCommandAdapter(
          args,
          contentAdapter,
          provider,
          "org.eclipse.ui.edit.text.contentAssist.proposals",
          new char[0],
          true);
      
      contentAssistCommandAdapter.setAutoActivationCharacters(new char[] { '+' });
      contentAssistCommandAdapter.setAutoActivationDelay(0);
      // PROPOSAL_IGNORE stops the adapter from inserting on its own, so the listener below
      // controls the edit completely.
      contentAssistCommandAdapter.setProposalAcceptanceStyle(ContentProposalAdapter.PROPOSAL_IGNORE);
      
      contentAssistCommandAdapter.addContentProposalListener(proposal -> {
        
        String argsText = args.getText();
        int caretPosition = args.getCaretPosition();
        int proposalPrefixStartOffset = DVTUVMReAdditionalArgsUtils.getProposalPrefixStartOffset(proposal, argsText,
            caretPosition);
        int proposalPrefixEndOffset = DVTUVMReAdditionalArgsUtils.getProposalPrefixEndOffset(argsText, caretPosition,
            proposalPrefixStartOffset);
        
        // When the typed prefix ends at the caret, it is cut from the text and the caret is moved
        // to its start, so the proposal replaces the prefix rather than following it.
        if (proposalPrefixEndOffset == caretPosition) {
          // if after the caret there was the ignored prefix, remove everything between this
          // and the start of the proposal
          args.setText(
              argsText.substring(0, proposalPrefixStartOffset) + argsText.substring(proposalPrefixEndOffset));
          args.setSelection(proposalPrefixStartOffset);
        }
        IControlContentAdapter contentAdapter = contentAssistCommandAdapter.getControlContentAdapter();
        // Inserts at the current caret and then places the caret at the offset the proposal
        // specifies within its content.
        contentAdapter.insertControlContents(args, proposal.getContent(), proposal.getCursorPosition());
      });
    }
    
    return container;
  }

  public void setArgs(String args) {
    this.args.setText(args);
  }

  public String getArgs() {
    return args.getText();
  }
  
  public IContentProposalProvider getContentProposalProvider() {
    return DVTUVMReAdditionalArgsTextBoxContentAssistProvider.INSTANCE;
  }
  
}
