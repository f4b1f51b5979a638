/*
 * Keeps one shared snapshot of the workbench key bindings and, based on it, adds or removes
 * content-assist notifications in editors. initBindings must run first: it caches the binding
 * service, the full binding list and the default-scheme Content Assist and Incremental Find
 * bindings, and, when the EMACS_PLUS bundle is installed, adds a copied Content Assist binding for
 * that scheme. The active bindings and the service's prefix tables are read and changed by
 * reflection on workbench internals. Two preference listeners refresh the snapshot, remove empty
 * prefix entries and recompute the notifications whenever key bindings or the notification
 * preference change.
 */
package ro.evvono.dvt.ui.editor.emulation;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;
import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.e4.ui.bindings.internal.BindingTable;
import org.eclipse.e4.ui.bindings.internal.BindingTableManager;
import org.eclipse.jface.bindings.Binding;
import org.eclipse.jface.bindings.BindingManager;
import org.eclipse.jface.bindings.Scheme;
import org.eclipse.jface.bindings.TriggerSequence;
import org.eclipse.jface.bindings.keys.KeyBinding;
import org.eclipse.jface.bindings.keys.KeySequence;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.keys.BindingService;
import org.eclipse.ui.keys.IBindingService;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.ui.editor.IDVTEditor;

/**
 * The Enum EditorEmulationHelper.
 */
public enum EditorEmulationHelper {

  INSTANCE;

  private final static String EMACS_PLUS_BUNDLE_ID = "com.mulgasoft.emacsplus"; //$NON-NLS-1$

  private final static String EMACS_PLUS_SCHEME_ID = "com.mulgasoft.emacsplusConfiguration"; //$NON-NLS-1$

  private static final String EMACS_SCHEME_ID = "org.eclipse.ui.emacsAcceleratorConfiguration"; //$NON-NLS-1$

  private static final String DEFAULT_SCHEME_ID = "org.eclipse.ui.defaultAcceleratorConfiguration"; //$NON-NLS-1$

  private static final String CONTENT_ASSIST = "Content Assist"; //$NON-NLS-1$

  private static final String INCREMENTAL_FIND = "Incremental Find"; //$NON-NLS-1$

  /**
   * All service bindings plus the EMACS_PLUS content-assist copy, minus the null-command bindings
   * on the default Incremental Find key; getAllBindings rebuilds it.
   */
  private Binding[] allBindings;

  /**
   * Cached result of getActiveBindings, read by manageContentAssistNotifications and refreshed
   * only by initBindings and the key-binding listener.
   */
  private Binding[] activeBindings;

  private IPreferenceStore workbenchPreferences;

  private IPropertyChangeListener keysPrefPageListener;

  private IPropertyChangeListener contentAssistNotificationPrefListener;

  /**
   * Also marks initialisation: initBindings returns at once while this is set.
   */
  private IBindingService bindingService;

  /**
   * Null when the EMACS_PLUS bundle is missing or the emacs scheme has no Content Assist binding.
   */
  private Binding emacsPlusContentAssist;

  /**
   * Default-scheme Content Assist binding; findCommandInScheme skips it in the lookup used for
   * notifications.
   */
  private Binding defaultContentAssistCommand;

  private Binding defaultIncrementalFindCommand;

  /**
   * Inits the bindings.
   */
  @SuppressWarnings("deprecation")
  public void initBindings() {
    // EditorEmulationMode's constructor calls this once per constant, so only the first call that
    // finds the service does the work; a null binding list after that is never retried.
    if (bindingService != null) {
      return;
    }
    bindingService = PlatformUI.getWorkbench().getService(IBindingService.class);
    if (bindingService == null) {
      return;
    }
    allBindings = bindingService.getBindings();
    if (allBindings == null) {
      return;
    }
    defaultContentAssistCommand = findCommandInScheme(allBindings, DEFAULT_SCHEME_ID, CONTENT_ASSIST, false);
    defaultIncrementalFindCommand = findCommandInScheme(allBindings, DEFAULT_SCHEME_ID, INCREMENTAL_FIND, false);
    if (Platform.getBundle(EMACS_PLUS_BUNDLE_ID) != null) {
      emacsPlusContentAssist = createContentAssistEmacsPlus();

      // When no copy could be made this appends null, which every loop here skips.
      allBindings = (Binding[]) ArrayUtils.add(allBindings, emacsPlusContentAssist);

      removeExtraIncrementalFindBinding();
    }
    activeBindings = getActiveBindings();
  }

  /**
   * Returns the first binding in the given scheme whose defined command has the given display
   * name, or null; bindings without a command are skipped.
   */
  private Binding findCommandInScheme(Binding[] bindings, String scheme, String name, boolean isContentAssistInit) {
    try {
      if (bindings == null) {
        return null;
      }
      if (scheme == null) {
        return null;
      }
      for (Binding binding : bindings) {
        if (binding == null) {
          continue;
        }
        String id = binding.getSchemeId();
        if (scheme.equals(id)) {
          ParameterizedCommand parCommand = binding.getParameterizedCommand();
          if (parCommand == null) {
            continue;
          }
          Command command = parCommand.getCommand();
          // getName throws NotDefinedException for undefined commands, so those are skipped first;
          // any exception that still occurs is logged and gives null.
          if (!command.isDefined()) {
            continue;
          }
          String commandName = command.getName();
          // the default content assist binding is skipped when looking up the active one
          if (isContentAssistInit && name.equals(CONTENT_ASSIST)) {
            if (name.equals(commandName) && binding.equals(defaultContentAssistCommand)) {
              continue;
            }
          }
          if (name.equals(commandName)) {
            return binding;
          }
        }
      }
    } catch (NotDefinedException e) {
      DVTLogger.INSTANCE.logError(e);
    }
    return null;
  }

  /**
   * Clones the emacs-scheme Content Assist key binding under EMACS_PLUS_SCHEME_ID, keeping its
   * keys, command, context, locale, platform and type; the found binding must be a KeyBinding for
   * the cast.
   */
  private Binding createContentAssistEmacsPlus() {
    Binding contentAssistEmacs = findCommandInScheme(allBindings, EMACS_SCHEME_ID, CONTENT_ASSIST, false);
    if (contentAssistEmacs == null) {
      return null;
    }
    return new KeyBinding(((KeyBinding) contentAssistEmacs).getKeySequence(), contentAssistEmacs.getParameterizedCommand(), EMACS_PLUS_SCHEME_ID,
        contentAssistEmacs.getContextId(), contentAssistEmacs.getLocale(), contentAssistEmacs.getPlatform(), "", contentAssistEmacs.getType()); //$NON-NLS-1$
  }

  /**
   * Gets the active bindings.
   *
   * @return the active bindings
   */
  public Binding[] getActiveBindings() {
    try {
      if (bindingService == null) {
        return null;
      }
      // Casts to the internal BindingService to reach its BindingManager; any failure here or
      // below is caught and logged, and the method returns null.
      BindingManager bindingManager = ((BindingService) bindingService).getBindingManager();
      if (bindingManager == null) {
        return null;
      }
      // Reads the manager's private activeBindings map by reflection and keeps only its values,
      // one binding per key sequence.
      Field activeBindingsField = BindingManager.class.getDeclaredField("activeBindings"); //$NON-NLS-1$
      if (activeBindingsField == null) {
        return null;
      }
      activeBindingsField.setAccessible(true);
      @SuppressWarnings("unchecked")
      HashMap<KeySequence, Binding> activeBindingsMap = (HashMap<KeySequence, Binding>) activeBindingsField.get(bindingManager);
      if (activeBindingsMap == null) {
        return null;
      }
      Collection<Binding> values = activeBindingsMap.values();
      if (values == null) {
        return null;
      }
      Binding[] activeBindings = values.toArray(new Binding[values.size()]);

      Scheme activeScheme = bindingService.getActiveScheme();
      if (activeScheme == null) {
        return activeBindings;
      }
      String activeSchemeId = activeScheme.getId();
      // The EMACS_PLUS copy is not in the manager's map, so it is appended only while its scheme
      // is active; for example, n active bindings become n+1.
      if (emacsPlusContentAssist == null || !EMACS_PLUS_SCHEME_ID.equals(activeSchemeId)) {
        return activeBindings;
      }

      activeBindings = (Binding[]) ArrayUtils.add(activeBindings, emacsPlusContentAssist);
      return activeBindings;
    } catch (Throwable e) {
      DVTLogger.INSTANCE.logError(e);
    }
    return null;
  }

  /**
   * Gets the all bindings.
   *
   * @return the all bindings
   */
  public Binding[] getAllBindings() {
    // Re-reads the list from the service on every call, then adds the copy and drops the markers
    // again, and also overwrites the field it returns.
    if (bindingService == null) {
      return null;
    }
    allBindings = bindingService.getBindings();
    if (allBindings == null) {
      return null;
    }
    if (emacsPlusContentAssist != null) {
      allBindings = (Binding[]) ArrayUtils.add(allBindings, emacsPlusContentAssist);
    }
    removeExtraIncrementalFindBinding();
    return allBindings;
  }

  /**
   * Empty bindings by prefix tables.
   */
  public void emptyBindingsByPrefixTables() {
    try {
      if (bindingService == null) {
        return;
      }
      // Reaches the service's private tableManager and, for each context, the BindingTable's
      // private bindingsByPrefix map; one exception ends the loop for all remaining contexts.
      Field tableManagerField = BindingService.class.getDeclaredField("tableManager"); //$NON-NLS-1$
      if (tableManagerField == null) {
        return;
      }
      tableManagerField.setAccessible(true);
      BindingTableManager tableManagerValue = (BindingTableManager) tableManagerField.get(bindingService);
      if (tableManagerValue == null) {
        return;
      }
      HashSet<String> contexts = getContexts();
      for (String context : contexts) {
        BindingTable table = tableManagerValue.getTable(context);
        if (table == null) {
          continue;
        }
        Field bindingsByPrefixField = BindingTable.class.getDeclaredField("bindingsByPrefix"); //$NON-NLS-1$
        if (bindingsByPrefixField == null) {
          continue;
        }
        bindingsByPrefixField.setAccessible(true);
        @SuppressWarnings("unchecked")
        HashMap<TriggerSequence, ArrayList<Binding>> bindingsByPrefixValue = (HashMap<TriggerSequence, ArrayList<Binding>>) bindingsByPrefixField.get(table);
        if (bindingsByPrefixValue == null) {
          continue;
        }
        // Drops prefix entries whose binding list is null or empty, then writes the same map
        // instance back.
        removeKeysWithoutValues(bindingsByPrefixValue);
        bindingsByPrefixField.set(table, bindingsByPrefixValue);
      }
    } catch (Throwable e) {
      DVTLogger.INSTANCE.logError(e);
    }
  }

  /**
   * Removing through the iterator allows entries to be deleted while iterating without a
   * ConcurrentModificationException.
   */
  private void removeKeysWithoutValues(HashMap<TriggerSequence, ArrayList<Binding>> bindingsByPrefix) {
    Iterator<Map.Entry<TriggerSequence, ArrayList<Binding>>> it = bindingsByPrefix.entrySet().iterator();
    while (it.hasNext()) {
      Map.Entry<TriggerSequence, ArrayList<Binding>> entry = it.next();
      ArrayList<Binding> value = entry.getValue();
      if (value == null || value.isEmpty()) {
        it.remove();
      }
    }
  }

  /**
   * Distinct context ids across allBindings, so prefix tables are cleaned only for contexts that
   * have bindings.
   */
  private HashSet<String> getContexts() {
    if (allBindings == null) {
      return new HashSet<String>();
    }
    HashSet<String> contexts = new HashSet<String>();
    for (Binding binding : allBindings) {
      if (binding == null) {
        continue;
      }
      String context = binding.getContextId();
      contexts.add(context);
    }
    return contexts;
  }

  /**
   * JFace treats a binding with a null command as a deletion marker; removing those on the default
   * Incremental Find key sequence keeps that key bound to its command.
   */
  private void removeExtraIncrementalFindBinding() {
    if (allBindings == null) {
      return;
    }
    if (defaultIncrementalFindCommand == null) {
      return;
    }
    // The loop walks the array captured when it started, while each removeElement gives
    // allBindings a new array, so removals do not disturb the iteration.
    for (Binding binding : allBindings) {
      if (binding == null) {
        continue;
      }
      if (defaultIncrementalFindCommand.getTriggerSequence().equals(binding.getTriggerSequence()) && binding.getParameterizedCommand() == null) {
        allBindings = (Binding[]) ArrayUtils.removeElement(allBindings, binding);
      }
    }
  }

  /**
   * Manage content assist notifications.
   *
   * @param visibleEditors
   *          the visible editors
   */
  public void manageContentAssistNotifications(List<IEditorPart> visibleEditors) {
    if (bindingService == null) {
      return;
    }
    Scheme activeScheme = bindingService.getActiveScheme();
    if (activeScheme == null) {
      return;
    }
    String activeSchemeId = activeScheme.getId();
    // Passing true skips the default Content Assist binding: in the default scheme with its
    // unchanged key nothing is found and notifications are removed, while under
    // EMACS_PLUS_SCHEME_ID the appended copy is found.
    Binding contentAssistBinding = findCommandInScheme(activeBindings, activeSchemeId, CONTENT_ASSIST, true);
    boolean showContentAssistNotification = isShowNotification();
    if (showContentAssistNotification && contentAssistBinding != null) {
      createContentAssistNotifications(visibleEditors, contentAssistBinding);
    } else {
      destroyContentAssistNotifications(visibleEditors);
    }
  }

  private boolean isShowNotification() {
    IEclipsePreferences preferences = DVTPlugin.getDefault().getPreferences();
    if (preferences == null) {
      return false;
    }
    // A missing key means notifications are shown; null plugin preferences mean they are not.
    boolean showContentAssistNotification = preferences.getBoolean("show.content.assist.notifications", true); //$NON-NLS-1$
    return showContentAssistNotification;
  }

  /**
   * Creates the content assist notifications.
   *
   * @param editorList
   *          the editor list
   * @param contentAssistBinding
   *          the content assist binding
   */
  public void createContentAssistNotifications(List<IEditorPart> editorList, Binding contentAssistBinding) {
    if (contentAssistBinding == null) {
      return;
    }
    if (editorList == null) {
      return;
    }
    // Only editors implementing IDVTEditor are changed; other editors are ignored.
    for (IEditorPart editor : editorList) {
      if (editor instanceof IDVTEditor) {
        ((IDVTEditor) editor).createContentAssistNotification(contentAssistBinding);
      }
    }
  }

  public void destroyContentAssistNotifications(List<IEditorPart> editorList) {
    if (editorList == null) {
      return;
    }
    for (IEditorPart editor : editorList) {
      if (editor instanceof IDVTEditor) {
        ((IDVTEditor) editor).destroyContentAssistNotification();
      }
    }
  }

  private IPropertyChangeListener createKeysPrefPageListener() {
    IPropertyChangeListener keysPrefPageListener = new IPropertyChangeListener() {
      @Override
      public void propertyChange(final PropertyChangeEvent event) {
        // Only changes to the org.eclipse.ui.commands workbench preference trigger a refresh.
        if (!"org.eclipse.ui.commands".equals(event.getProperty())) { //$NON-NLS-1$
          return;
        }
        // Order matters: the prefix cleanup gets its contexts from allBindings and the
        // notification check reads activeBindings, so both are refreshed first.
        allBindings = getAllBindings();
        activeBindings = getActiveBindings();
        emptyBindingsByPrefixTables();
        manageContentAssistNotifications(Utils.computeVisibleEditors());
      }
    };
    return keysPrefPageListener;
  }

  private IPropertyChangeListener createContentAssistNotificationPrefListener() {
    IPropertyChangeListener contentAssistNotificationPrefListener = new IPropertyChangeListener() {
      @Override
      public void propertyChange(final PropertyChangeEvent event) {
        if (!"show.content.assist.notifications".equals(event.getProperty())) { //$NON-NLS-1$
          return;
        }
        manageContentAssistNotifications(Utils.computeVisibleEditors());
      }
    };
    return contentAssistNotificationPrefListener;
  }

  /**
   * Install listeners.
   */
  public void installListeners() {
    contentAssistNotificationPrefListener = createContentAssistNotificationPrefListener();
    IPreferenceStore preferenceStore = DVTPlugin.getDefault().getPreferenceStore();
    // Returning here leaves workbenchPreferences null, so uninstallListeners later removes
    // nothing.
    if (preferenceStore == null) {
      return;
    }
    preferenceStore.addPropertyChangeListener(contentAssistNotificationPrefListener);
    keysPrefPageListener = createKeysPrefPageListener();
    // Listens on the workbench's instance-scope preferences, which are separate from the plugin's
    // own store.
    workbenchPreferences = new ScopedPreferenceStore(InstanceScope.INSTANCE, "org.eclipse.ui.workbench"); //$NON-NLS-1$
    workbenchPreferences.addPropertyChangeListener(keysPrefPageListener);
  }

  /**
   * Uninstall listeners.
   */
  public void uninstallListeners() {
    if (workbenchPreferences == null) {
      return;
    }
    workbenchPreferences.removePropertyChangeListener(keysPrefPageListener);
    IPreferenceStore preferenceStore = DVTPlugin.getDefault().getPreferenceStore();
    if (preferenceStore == null) {
      return;
    }
    preferenceStore.removePropertyChangeListener(contentAssistNotificationPrefListener);
  }
}
