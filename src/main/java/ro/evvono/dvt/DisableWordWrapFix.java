package ro.evvono.dvt;

import java.lang.reflect.Method;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.TextChangeListener;
import org.eclipse.swt.custom.TextChangedEvent;
import org.eclipse.swt.custom.TextChangingEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.eclipse.ui.texteditor.AbstractTextEditor;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.TextEditorAction;

/**
 * Disable word wrap when the editor content grows beyond a certain threshold.
 */
public enum DisableWordWrapFix {
    INSTANCE;

    /**
     * Install mechanisms to disable word wrap when file sizes increase beyond a threshold.
     * @see #disableWordWrap(StyledText, Action, String)
     */
    public void install() {
        installOnWorkbench(PlatformUI.getWorkbench());
    }

    /**
     * Covers windows opened later through the listener and windows already open through the loop.
     */
    private void installOnWorkbench(IWorkbench workbench) {
        workbench.addWindowListener(windowListener);

        for (IWorkbenchWindow w : workbench.getWorkbenchWindows()) {
            installOnWindow(w);
        }
    }

    /**
     * Only editors already restored are handled here; getEditor(false) returns null for editors
     * not yet instantiated, and those are picked up by partOpened once they open.
     */
    private void installOnWindow(IWorkbenchWindow window) {
        window.getPartService().addPartListener(partListener);

        for (IWorkbenchPage p : window.getPages()) {
            for (IEditorReference r : p.getEditorReferences()) {
                IEditorPart ep = r.getEditor(false);
                if (ep != null) {
                    instalOnEditor(ep);
                }
            }
        }
    }

    private final IPartListener partListener = new IPartListener() {
        @Override
        public void partActivated(IWorkbenchPart part) {
        }

        @Override
        public void partBroughtToTop(IWorkbenchPart part) {
        }

        @Override
        public void partClosed(IWorkbenchPart part) {
        }

        @Override
        public void partDeactivated(IWorkbenchPart part) {
        }

        @Override
        public void partOpened(IWorkbenchPart part) {
            if (part instanceof IEditorPart) {
                instalOnEditor((IEditorPart) part);
            }
        }
    };

    private final IWindowListener windowListener = new IWindowListener() {
        @Override
        public void windowActivated(IWorkbenchWindow window) {
        }

        @Override
        public void windowClosed(IWorkbenchWindow window) {
        }

        @Override
        public void windowDeactivated(IWorkbenchWindow window) {
        }

        @Override
        public void windowOpened(IWorkbenchWindow window) {
            installOnWindow(window);
        }
    };


    /**
     * Returns null on any failure instead of throwing. For a multi-page editor only the page
     * active at this moment is examined; if that page is not a text editor, the adapter lookup
     * below is tried.
     */
    public AbstractTextEditor getTextEditor(IEditorPart ep) {
        try {
            if (ep == null) {
                return null;
            }
            if (ep instanceof MultiPageEditorPart) {
                // getActiveEditor is protected in MultiPageEditorPart, so it is reached through
                // reflection.
                Method getActiveEditorMethod = MultiPageEditorPart.class.getDeclaredMethod("getActiveEditor");
                getActiveEditorMethod.setAccessible(true);
                IEditorPart activePage = (IEditorPart) getActiveEditorMethod.invoke(ep);
                if (activePage instanceof AbstractTextEditor) {
                    return (AbstractTextEditor) activePage;
                }
            } else if (ep instanceof AbstractTextEditor) {
                return (AbstractTextEditor) ep;
            }

            ITextEditor iTextEditor = ep.getAdapter(ITextEditor.class);
            if (!(iTextEditor instanceof AbstractTextEditor)) {
                return null;
            }
            return (AbstractTextEditor) iTextEditor;
        } catch (Exception e) {
            return null;
        }
    }

    private ISourceViewer getSourceViewer(AbstractTextEditor te) {
        //The source viewer (and through it the text widget) is only reachable through reflection.
        try {
            if (te == null) {
                return null;
            }

            Method getSourceViewerMethod = AbstractTextEditor.class.getDeclaredMethod("getSourceViewer");
            getSourceViewerMethod.setAccessible(true);
            return (ISourceViewer) getSourceViewerMethod.invoke(te);
        } catch (Exception e) {
            return null;
        }
    }

    public TextEditorAction getWordWrapAction(AbstractTextEditor te) {
        if (te == null) {
            return null;
        }

        // Looks up the editor's action registered under the "WordWrap" id; null when the editor
        // has none or it is not a TextEditorAction.
        IAction a = te.getAction("WordWrap");
        if (a instanceof TextEditorAction) {
            return (TextEditorAction) a;
        }
        return null;
    }

    public void installWordWrapListeners(final StyledText styledText, final Action wordWrapAction) {
        // The tooltip is captured once so it can be restored after the disabled-state tooltip
        // replaced it.
        final String initialToolTipText = wordWrapAction.getToolTipText();

        // we check from the start if wordwrap should be disabled
        disableWordWrap(styledText, wordWrapAction, initialToolTipText);

        //a text listener which would re-check when text is changed
        final TextChangeListener textChangeListener = new TextChangeListener() {
            @Override
            public void textSet(TextChangedEvent event) {
                disableWordWrap(styledText, wordWrapAction, initialToolTipText);
            }

            @Override
            public void textChanged(TextChangedEvent event) {
                disableWordWrap(styledText, wordWrapAction, initialToolTipText);
            }

            @Override
            public void textChanging(TextChangingEvent event) {
            }
        };

        // this listener is there to re-check the ratio every time the editor is resized.
        final Listener resizeListener = new Listener() {
            @Override
            public void handleEvent(Event event) {
                disableWordWrap(styledText, wordWrapAction, initialToolTipText);
            }
        };

        //register these listeners
        styledText.getContent().addTextChangeListener(textChangeListener);
        styledText.addListener(SWT.Resize, resizeListener);

        //make sure to dispose the listeners on dispose event
        styledText.addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent e) {
                styledText.getContent().removeTextChangeListener(textChangeListener);
                styledText.removeListener(SWT.Resize, resizeListener);
                // Removes itself too, so nothing keeps the listener objects alive after disposal.
                styledText.removeDisposeListener(this);
            }
        });
    }

    private void instalOnEditor(IEditorPart ep) {
        AbstractTextEditor editor = this.getTextEditor(ep);
        if (editor == null) {
            return;
        }

        final Action wordWrapAction = this.getWordWrapAction(editor);
        if (wordWrapAction == null) {
            return;
        }

        ISourceViewer sourceViewer = this.getSourceViewer(editor);
        if(sourceViewer == null)
        	return;
        
        final StyledText styledText = sourceViewer.getTextWidget();
        if(styledText == null)
        	return;

        installWordWrapListeners(styledText, wordWrapAction);
    }

    /**
     * Disables word wrap only when both the content exceeds 22000 chars and an average line is
     * estimated wider than the editor. E.g. 30000 chars on 10 lines at 7 px per char gives 21000
     * px; in a 700 px wide editor the ratio is 30, so wrap is turned off.
     */
    private void disableWordWrap(final StyledText styledText, final Action wordWrapAction, final String initialWordWrapToolTipMessage) {
        final int charThreshold = 22000;
        final float ratioThreshold = 1;

        GC gc = null;
        try {
            // The GC is needed only for font metrics and is always disposed in finally.
            gc = new GC(styledText);

            int charCount = styledText.getCharCount();
            int lineCount =  styledText.getLineCount();

            //first we check if the number of chars is bigger than the threshold
            //second we calculate overshoot ratio:
            // => the mean number of characters on a line
            // -> the mean size of a char on a line
            // -> the estimated size of a line
            // -> divided to the editor size (width of the editor it does not take into account the scroll bar's final width).

            float meanLineCharsCount = (float) charCount / lineCount; // this is int/int so we need to explicitly make one of them a float to solve properly
            int averageCharWidth = gc.getFontMetrics().getAverageCharWidth();
            float estimatedLineSize = meanLineCharsCount * averageCharWidth;
            // Before layout the width can be 0, giving an infinite ratio; the char threshold still
            // has to be met.
            int editorWidth = styledText.getSize().x;
            float ratio = estimatedLineSize / editorWidth;

            if (ratio > ratioThreshold && charCount > charThreshold) {
                //we only really toggle it off if word wrap is currently checked
                if (wordWrapAction.isChecked()) {
                    // Unchecking and then running the action applies the unchecked state to the
                    // editor.
                    wordWrapAction.setChecked(false);
                    wordWrapAction.run();
                }

                wordWrapAction.setEnabled(false);
                wordWrapAction.setToolTipText("Toggle Word Wrap (currently disabled due to content size)");
            } else {
                //enable it and restore initial tooltip
                if (wordWrapAction.isEnabled() == false) {
                    wordWrapAction.setEnabled(true);
                    wordWrapAction.setToolTipText(initialWordWrapToolTipMessage);
                }
            }
        } finally {
            if (gc != null) {
                gc.dispose();
            }
        }
    }

}
