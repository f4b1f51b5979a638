/*
 * Hosts the AI chat browser inside a workbench view and keeps the view's toolbar in step with the
 * chat state. createPartControl waits for the AIManager future and then, on the UI thread, moves
 * the manager's shared browser into the view. It then registers a dispose hook that moves the
 * browser back to the hidden shell, builds the toolbar and installs a focus listener. The toolbar
 * shows either the conversation set or the history set, chosen by IS_CONVERSATION_DISPLAYED and
 * switched by a listener on that clause. dispose unregisters both listeners but leaves the browser
 * alive for the next view.
 */
package ro.evvono.dvt.ai.ui;

import java.util.concurrent.CompletableFuture;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.NotEnabledException;
import org.eclipse.core.commands.NotHandledException;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.part.ViewPart;

import ro.evvono.dvt.ai.AIManager;
import ro.evvono.dvt.ai.BooleanContextClauses;
import ro.evvono.dvt.ai.ContextChangeListener;
import ro.evvono.dvt.ai.ui.browser.BrowserManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.Utils;

/**
 * Embeds a {@link Browser} into an {@link ViewPart} 
 */
public class ChatView extends ViewPart {
    
    /**
     * The ID of the {@link ChatView}
     */
    public static final String ID = "ro.evvono.dvt.ai.eclipse.AIChat";
    
    /**
     * Text of the toolbar action that runs the new-session command; the public ID below identifies
     * it in the toolbar.
     */
    private static final String START_A_NEW_CHAT_SESSION_ACTION_NAME = "Start a New Chat Session";
    
    /**
     * ID of the action of sarting a new chat session 
     */
    public static final String START_A_NEW_CHAT_SESSION_ACTION_ID = "dvt_ai_start_new_chat_session"; //$NON-NLS-1$
    
    private static final String SAVE_CHAT_SESSION_AS_BLUEPRINT_ACTION_NAME = "Save Chat Session as Blueprint";
    
    /**
     * ID of the action of save a blueprint from the current chat 
     */
    public static final String SAVE_CHAT_SESSION_AS_BLUEPRINT_ACTION_ID = "dvt_ai_save_chat_as_blueprint"; //$NON-NLS-1$
    
    private static final String SHOW_CHAT_HISTORY_ACTION_NAME = "Show Chat History";
    
    /**
     * ID of the action of show the chat history 
     */
    public static final String SHOW_CHAT_HISTORY_ACTION_ID = "dvt_ai_show_chat_history"; //$NON-NLS-1$
    
    private static final String SHOW_LAST_CHAT_SESSION_ACTION_NAME = "Show Last Chat Session";
    
    /**
     * ID of the action of show the last chat 
     */
    public static final String SHOW_LAST_CHAT_SESSION_ACTION_ID = "dvt_ai_show_last_chat_session"; //$NON-NLS-1$
    
    /**
     * Borrowed from the AI manager and null until the asynchronous setup in createPartControl has
     * run, which is why setFocus and uninstallFocusListener check it.
     */
    private Browser browser;
    
    /**
     * Built by initializeActions and left null if no workbench window was active at that time;
     * dispose clears them.
     */
    private Action startChatSessionAction;
    private Action saveChatAsBlueprintAction;
    private Action showChatHistoryAction;
    private Action showLastChatAction;
    /**
     * Kept so dispose can unregister the same instance from IS_CONVERSATION_DISPLAYED.
     */
    private ContextChangeListener<Boolean> contextChangeListener;
    /**
     * Kept so dispose can remove exactly this listener from the shared browser.
     */
    private FocusListener focusListener;
    
    @Override
    public void createPartControl(final Composite parent) {
        // One column, so the browser, given grab-and-fill layout data later, takes the whole view.
        parent.setLayout(new GridLayout(1, false));
        // thenAccept runs on whichever thread completes the future, so the widget work below is
        // handed to the UI thread with asyncExec.
        CompletableFuture<AIManager> aiManagerFuture = AIManager.getInstance();
        aiManagerFuture.thenAccept(aiManager -> {
            PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
                // the view was closed before the AI manager was ready
                if (parent.isDisposed()) {
                    return;
                }
                // The same browser instance is shared across view openings; setParent moves it out
                // of its current parent (the hidden shell) instead of creating a new one.
                browser = aiManager.getBrowser();
                browser.setParent(parent);
                browser.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
                // When the view's composite is disposed, the browser is moved back to the hidden
                // shell before it would be disposed as a child, so the next view can reattach it.
                parent.addDisposeListener(e -> {
                    BrowserManager.INSTANCE.changeToHeadlessBrowser(browser);
                });
                // Actions are built only after the browser is attached, so the toolbar stays empty
                // until the manager is ready.
                createActions();
                // The browser was added after the parent was laid out, so a full relayout is
                // needed for it to show.
                parent.layout(true, true);
                // Must come after the browser field is set, since it registers on that browser.
                installFocusListener();
            });
        }).exceptionally(ex -> {
            // Catches failures of the manager future or of the thenAccept body; errors inside the
            // asyncExec runnable happen later on the UI thread and are not seen here.
            DVTLogger.INSTANCE.logError(ex);
            return null;
        });
    }
    
    /**
     * Fills the toolbar once from the clause's current value, then keeps it in step through a
     * listener that stays registered until dispose.
     */
    private void createActions(){
        IActionBars actionBars = getViewSite().getActionBars();
        initializeActions();
        if(BooleanContextClauses.IS_CONVERSATION_DISPLAYED.getValue()){
            addConversationActions(actionBars);
        }else{
            addChatHistoryActions(actionBars);
        }
        contextChangeListener = (oldValue, newValue) -> {
            // Skips notifications where the value did not change, so the toolbar is not rebuilt
            // for nothing.
            if(oldValue.equals(newValue)) {
                return;
            }
            if(newValue){
                addConversationActions(actionBars);
            }else{
                addChatHistoryActions(actionBars);
            }
        };
        BooleanContextClauses.IS_CONVERSATION_DISPLAYED.addContextChangeListener(contextChangeListener);
    }
    
    /**
     * Without an active workbench window this returns before creating any action, leaving all four
     * fields null.
     */
    private void initializeActions(){
        IWorkbenchWindow activeWorkbenchWindow = Utils.getActiveWorkbenchWindow();
        if(activeWorkbenchWindow == null){
            return;
        }
        IHandlerService handlerService = activeWorkbenchWindow.getService(IHandlerService.class);
        // Each action only delegates to a workbench command by ID through the window's handler
        // service and logs any failure instead of throwing it.
        startChatSessionAction = new Action(START_A_NEW_CHAT_SESSION_ACTION_NAME, DVTImages.AI_NEW_CHAT) {
            @Override
            public void run() {
                try {
                    handlerService.executeCommand("ro.evvono.dvt.ai.OpenNewSession", null);
                } catch (ExecutionException | NotDefinedException | NotEnabledException | NotHandledException e) {
                    DVTLogger.INSTANCE.logError(e);
                }
            }
        };
        // Setting an ID gives the action a stable identifier, exposed by the public constant
        // above.
        startChatSessionAction.setId(START_A_NEW_CHAT_SESSION_ACTION_ID);
        saveChatAsBlueprintAction = new Action(SAVE_CHAT_SESSION_AS_BLUEPRINT_ACTION_NAME, DVTImages.AI_SAVE_BLUEPRINT) {
            @Override
            public void run() {
                try {
                    handlerService.executeCommand("ro.evvono.dvt.ai.SaveChatSessionAsBlueprint", null);
                } catch (Exception e) {
                    DVTLogger.INSTANCE.logError(e);
                }
            }
        };
        saveChatAsBlueprintAction.setId(SAVE_CHAT_SESSION_AS_BLUEPRINT_ACTION_ID);
        showChatHistoryAction = new Action(SHOW_CHAT_HISTORY_ACTION_NAME, DVTImages.AI_SHOW_HISTORY) {
            @Override
            public void run() {
                try {
                    handlerService.executeCommand("ro.evvono.dvt.ai.ShowHistory", null);
                } catch (Exception e) {
                    DVTLogger.INSTANCE.logError(e);
                }
            }
        };
        showChatHistoryAction.setId(SHOW_CHAT_HISTORY_ACTION_ID);
        showLastChatAction = new Action(SHOW_LAST_CHAT_SESSION_ACTION_NAME, DVTImages.AI_SHOW_LAST_CHAT) {
            @Override
            public void run() {
                try {
                    handlerService.executeCommand("ro.evvono.dvt.ai.ShowConversation", null);
                } catch (ExecutionException | NotDefinedException | NotEnabledException | NotHandledException e) {
                    DVTLogger.INSTANCE.logError(e);
                }
            }
        };
        showLastChatAction.setId(SHOW_LAST_CHAT_SESSION_ACTION_ID);
    }
    
    /**
     * Conversation mode toolbar: new session, save as blueprint and history; rebuilt with
     * asyncExec so the toolbar changes run on the UI thread whichever thread triggers them.
     */
    private void addConversationActions(IActionBars actionBars){
        PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
            IToolBarManager toolBarManager = actionBars.getToolBarManager();
            // Clearing first keeps repeated switches from piling up duplicates; the first
            // updateActionBars pushes the emptied state before the new items are added.
            toolBarManager.removeAll();
            actionBars.updateActionBars();
            toolBarManager.add(startChatSessionAction);
            toolBarManager.add(saveChatAsBlueprintAction);
            toolBarManager.add(showChatHistoryAction);
            actionBars.updateActionBars();
        });
    }
    
    /**
     * History mode toolbar: new session and show last chat, rebuilt the same way as the
     * conversation set.
     */
    private void addChatHistoryActions(IActionBars actionBars){
        PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
            IToolBarManager toolBarManager = actionBars.getToolBarManager();
            toolBarManager.removeAll();
            actionBars.updateActionBars();
            toolBarManager.add(startChatSessionAction);
            toolBarManager.add(showLastChatAction);
            actionBars.updateActionBars();
        });
    }
    
    /**
     * Whenever the browser gains focus, the input field of the page is focused through the host's
     * core proxy; focus loss is ignored.
     */
    private void installFocusListener(){
        focusListener = new FocusListener() {
            
            @Override
            public void focusLost(FocusEvent e) {}
            
            @Override
            public void focusGained(FocusEvent e) {
                CompletableFuture<AIManager> aiManagerFuture = AIManager.getInstance();
                aiManagerFuture.thenAccept(aiManager -> {
                    // Runs once the manager future completes; errors, such as a missing host or
                    // core, end up in the exceptionally handler below.
                    aiManager.getHost().getCore().focusInput();
                }).exceptionally(ex -> {
                    DVTLogger.INSTANCE.logError(ex);
                    return null;
                });
            }
        };
        browser.addFocusListener(focusListener);
    }
    
    /**
     * dispose can run before the asynchronous setup attached the browser, leaving both fields
     * null.
     */
    private void uninstallFocusListener(){
        // the view may be disposed before the browser was attached
        if(browser == null || focusListener == null){
            return;
        }
        browser.removeFocusListener(focusListener);
    }

    @Override
    public void setFocus() {
        // Before setup completes there is no browser, so the focus request is dropped.
        if(browser != null){
            browser.setFocus();
        }
    }
    
    @Override
    public void dispose() {
        super.dispose();
        // Only the listener is removed; the browser itself goes back to the hidden shell through
        // the dispose listener registered on the parent.
        uninstallFocusListener();
        // do NOT dispose the browser itself
        BooleanContextClauses.IS_CONVERSATION_DISPLAYED.removeContextChangeListener(contextChangeListener);
        // Fields are cleared after unregistering so the view drops its references to the listener
        // and actions.
        contextChangeListener = null;
        startChatSessionAction = null;
        saveChatAsBlueprintAction = null;
        showChatHistoryAction = null;
        showLastChatAction = null;
    }

}
