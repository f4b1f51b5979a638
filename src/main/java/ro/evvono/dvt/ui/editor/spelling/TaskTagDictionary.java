package ro.evvono.dvt.ui.editor.spelling;

import java.net.URL;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

import ro.evvono.dvt.ui.editor.spelling.engine.AbstractSpellDictionary;
import ro.evvono.dvt.ui.preferences.PrefConst;

/**
 * Dictionary built from the task tag names in preferences instead of a file, so task tags are
 * never flagged as misspelled.
 */
public class TaskTagDictionary extends AbstractSpellDictionary implements
        IPropertyChangeListener
{
    private IPreferenceStore fPreferenceStore;

    public TaskTagDictionary(IPreferenceStore store)
    {
        fPreferenceStore = store;
    }

    /*
     * @see ro.evvono.dvt.ui.editor.spelling.engine.AbstractSpellDictionary#getURL()
     */
    @Override
    protected final URL getURL()
    {
        // dynamic dictionary
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected synchronized boolean load(URL location)
    {
        // With no preference store there is nothing to listen to or load, so the dictionary
        // reports a failed load.
        if (fPreferenceStore != null)
        {
            fPreferenceStore.addPropertyChangeListener(this);
            return updateTaskTags();
        }

        return false;
    }

    /*
     * @see org.eclipse.jface.util.IPropertyChangeListener#propertyChange(org.eclipse.jface.util.PropertyChangeEvent)
     */
    @Override
    public void propertyChange(PropertyChangeEvent event)
    {
        String p = event.getProperty();
        // Only a change of the task tag list (the key getTaskTagsNames reads) triggers a
        // rebuild; other preference changes are ignored.
        if (PrefConst.TASK_TAGS.equals(p))
        {
            updateTaskTags();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void unload()
    {
        // Detaches the listener before clearing words, so no further preference change rebuilds an
        // unloaded dictionary.
        if (fPreferenceStore != null)
        {
            fPreferenceStore.removePropertyChangeListener(this);
        }
        super.unload();
    }

    protected boolean updateTaskTags()
    {
        String[] taskTags = PrefConst.getTaskTagsNames();

        if (taskTags != null)
        {
            // Only the words are dropped; the property change listener stays, so the
            // dictionary keeps following later task tag changes.
            super.unload();
            for (int i = 0; i < taskTags.length; i++)
            {
                hashWord(taskTags[i]);
            }
            return true;
        }

        return false;
    }
}
