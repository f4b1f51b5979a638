/*
 * Keeps two most-recent-first lists, files and code containers ("hotspots"). Adding an entry moves
 * it to the front and drops the oldest past a cap. A hotspot is recorded by resolving the element
 * at an editor position and climbing to the container kind that the language's contributor
 * accepts. The read methods return only hotspots whose file is recent or open in an editor and not
 * protected, with duplicates removed. Subclasses supply the open-editor paths.
 */
package ro.evvono.dvt.ai;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ai.contributor.AIContributorManager;
import ro.evvono.dvt.ai.contributor.IAIContributor;
import ro.evvono.dvt.ai.model.EditorPosition;
import ro.evvono.dvt.ai.model.SnippetSelectionType;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.model.reflection.ParserPath;

public abstract class HotspotManagerCommon
{
	private static final int MAX_NUMBER_OF_HOTSPOTS = 200;
	private static final int MAX_NUMBER_OF_RECENT_FILES = 50;

	private LinkedList<String> recentFiles = new LinkedList<>();
	private LinkedList<IRfDefElement> recentHotpots = new LinkedList<>();

	/**
	 * Any null along the chain (position, element, contributor, container) ends silently without
	 * recording anything.
	 */
	public void addRecentHotspotFromEditorPosition(EditorPosition editorPosition)
	{
		if(editorPosition == null)
		{
			return;
		}

		IRfNamedElementAndScope selectedElement = AIUtils.getInstance().getNamedElementAndScopeAtEditorPosition(editorPosition);

		if(selectedElement == null)
		{
			return;
		}

		LanguageKind elementLanguage = selectedElement.getLanguageKind();
		IAIContributor contributor = AIContributorManager.INSTANCE.getContributor(elementLanguage);

		if(contributor == null)
		{
			return; // No contributor found
		}

		IRfDefElement targetContainer = AIUtils.getInstance().getNamedElementContainer(selectedElement, contributor.getAcceptedContainers(SnippetSelectionType.CONTAINER));

		if(targetContainer == null)
		{
			return; // No container found
		}

		addRecentHotspot(targetContainer);
	}

	/**
	 * Re-adding a known file moves it to the front without growing the list; a 51st distinct file
	 * drops the oldest one.
	 */
	public void addRecentFile(String filePath)
	{
		if(filePath == null)
		{
			return;
		}

		String normalizedFile = AIUtils.getInstance().normalizePath(filePath);

		recentFiles.remove(normalizedFile);
		recentFiles.addFirst(normalizedFile);

		if(recentFiles.size() > MAX_NUMBER_OF_RECENT_FILES)
		{
			recentFiles.removeLast();
		}
	}

	/**
	 * Compares with equals against normalized entries, so callers must pass an already normalized
	 * path, as getRecentHotspots does.
	 */
	public boolean isFileRecent(String filePath)
	{
		for(String recentFile : recentFiles)
		{
			if(recentFile.equals(filePath))
			{			
				return true;
			}
		}

		return false;
	}

	private void addRecentHotspot(IRfDefElement element)
	{
		if(element == null || element.getParserPath() == null)
		{
			return;
		}

		// remove uses equals, so an element equal to an existing entry replaces it at the front;
		// past 200 entries the oldest is dropped.
		recentHotpots.remove(element); // Just to be sure that they are not duplicated
		recentHotpots.addFirst(element);

		if(recentHotpots.size() > MAX_NUMBER_OF_HOTSPOTS)
		{
			recentHotpots.removeLast();
		}
	}

	/**
	 * Keeps recency order; a hotspot passes only if its file is in the recent-files list and not
	 * protected.
	 */
	public List<IRfDefElement> getRecentHotspots()
	{
		List<IRfDefElement> result = new ArrayList<IRfDefElement>();

		for(IRfDefElement hotspot : recentHotpots)
		{
			ParserPath path = hotspot.getParserPath();

			if(path != null && path.path != null && isFileRecent(AIUtils.getInstance().normalizePath(path.path)) && !AIProtectManager.INSTANCE.isFileProtected(path.path))
			{
				result.add(hotspot);
			}
		}

		return removeDuplicateHotspots(result);
	}

	public List<IRfDefElement> getRecentHotspotsFromOpenEditors()
	{
		List<IRfDefElement> result = new ArrayList<IRfDefElement>();

		for(IRfDefElement hotspot : recentHotpots)
		{
			ParserPath path = hotspot.getParserPath();

			// getOpenEditorsNormalizedPaths is called again for each candidate hotspot, and each
			// call runs a blocking UI-thread walk in HotspotManager.
			if(path != null && path.path != null && !AIProtectManager.INSTANCE.isFileProtected(path.path) && getOpenEditorsNormalizedPaths().contains(AIUtils.getInstance().normalizePath(path.path)))
			{
				result.add(hotspot);
			}
		}

		return removeDuplicateHotspots(result);
	}

	private List<IRfDefElement> removeDuplicateHotspots(List<IRfDefElement> defElements)
	{
		return AIUtils.getInstance().removeDuplicateDefElements(defElements);
	}
	
	protected abstract Set<String> getOpenEditorsNormalizedPaths();
}
