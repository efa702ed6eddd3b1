package com.zenvonor.x3.xdt.dltk.internal.ui.explorer.tags;

import com.zenvonor.x3.xdt.common.core.XdtResourceHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.dltk.ui.DLTKUIPlugin;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.XMLMemento;

/**
 * This class provides some methods to tag resources.
 * 
 */
@SuppressWarnings("restriction")
public class X3TagManager {

	private static final String TAG_NODE = "Tags";
	private static final String TAG_ELEMENT = "Tag";
	private static final String TAG_RESOURCE_NAME = "Resource";
	private static final String TAG_LIST = "TaggedAs";

	private static final String TAG_FILE_NAME = ".projectTags";

	public static final String TAG_PRESENTATION = "tag.presentation";

	public static final String tagSeparator = ",";

	/**
	 * Shared by all projects: maps each tagged resource to its tag string in the form ", "-joined,
	 * sorted by X3Tag order. A resource with no tags has no entry, so containsKey means "has at
	 * least one tag".
	 */
	private static HashMap<IResource, String> tagSet = new HashMap<IResource, String>();

	/**
	 * Get the string of tags associated with a resource
	 * 
	 * @param resource
	 * @return The string of tags associated with the resource.
	 */
	public static String getTagString(IResource resource) {
		if (resource == null) {
			return "";
		}

		IResource key = resource;

		if (key != null) {
			if (tagSet.containsKey(key)) {
				return tagSet.get(key);
			}
		}

		return "";
	}

	/**
	 * Set tags to the resource
	 * 
	 * @param resource
	 * @param tags
	 *            The string of tags.
	 */
	public static void setTags(IResource resource, String tags) {
		// Names already used elsewhere are matched ignoring case and the existing X3Tag is reused,
		// so "foo" typed after "Foo" exists keeps the stored spelling "Foo".
		HashSet<X3Tag> allTags = getAllTags(false); // untagged not needed
		String[] cleanedTags = getCleanedTags(tags);
		HashSet<X3Tag> set = new HashSet<X3Tag>();
		for (String str : cleanedTags) {
			boolean founded = false;
			for (X3Tag t : allTags) {
				if (str.equalsIgnoreCase(t.getName())) {
					set.add(t);
					founded = true;
					break;
				}
			}
			if (!founded) {
				set.add(new X3Tag(str));
			}
		}
		// The tag string is built before the null check, so a null tags argument throws even when
		// the resource is null.
		String s = getTagString(set);
		if (resource == null)
			return;

		IResource key = resource;

		if (tagSet.containsKey(key)) {
			tagSet.remove(key);
		}
		// An empty result removes the resource's entry instead of storing "", which keeps the "has
		// an entry means tagged" rule.
		if (s != null && !s.isEmpty()) {
			tagSet.put(key, s);
		}
	}

	/**
	 * Check if the given resource is tagged.
	 * 
	 * @param resource
	 * @return
	 */
	public static boolean isResourceTagged(IResource resource) {
		if (resource != null && tagSet.containsKey(resource)) {
			// Only tags that still occur on some resource count, so a stored tag no longer in the
			// global set does not make the resource tagged.
			HashSet<X3Tag> checkedTags = getAllTags(false); // untagged not needed
			HashSet<X3Tag> tags = getTagSet(resource);
			// retainAll relies on X3Tag equality; the copy from getTagSet is fresh, so tagSet is
			// not changed.
			tags.retainAll(checkedTags);
			if (tags.size() > 0)
				return true;
			else
				return false;
		} else {
			return false;
		}
	}

	/**
	 * Check if the given resource has the given tag.
	 * 
	 * @param resource
	 * @param tag
	 *            to check.
	 * @return
	 */
	public static boolean isResourceTagged(IResource resource, X3Tag tag) {
		if (resource != null && tagSet.containsKey(resource)) {
			HashSet<X3Tag> checkedTags = new HashSet<X3Tag>();
			checkedTags.add(tag);
			HashSet<X3Tag> tags = getTagSet(resource);
			tags.retainAll(checkedTags);
			if (tags.size() > 0)
				return true;
			else
				return false;
		} else {
			return false;
		}
	}

	/**
	 * Check if we have checked tags in the explorer tree.
	 * 
	 * @return
	 */
	public static boolean hasCheckedTags() {
		// UNTAGGED is included so that checking only the untagged filter still counts as having
		// checked tags.
		HashSet<X3Tag> tags = getAllTags(true); // ctrl untagged
		IPreferenceStore store = DLTKUIPlugin.getDefault().getPreferenceStore();
		for (X3Tag tag : tags) { // check untagged also
			boolean checked = store.getBoolean(tag.getKey());
			if (checked) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Check if tags are presented as folders in the explorer.
	 * 
	 * @return
	 */
	public static boolean isTagShownAsFolder() {
		IPreferenceStore store = DLTKUIPlugin.getDefault().getPreferenceStore();
		return store.getBoolean(TAG_PRESENTATION);
	}

	/**
	 * Set if tags should be presented as folders or not.
	 */

	public static void setTagShownAsFolder(boolean checked) {
		IPreferenceStore store = DLTKUIPlugin.getDefault().getPreferenceStore();
		store.setValue(TAG_PRESENTATION, checked);
	}

	/**
	 * Flip the tag shown as folder value.
	 * 
	 * @return The new checked value
	 */
	public static boolean flipTagShownAsFolder() {
		IPreferenceStore store = DLTKUIPlugin.getDefault().getPreferenceStore();
		boolean checked = store.getBoolean(TAG_PRESENTATION);
		store.setValue(TAG_PRESENTATION, !checked);
		return !checked;
	}

	/**
	 * Get the default checked tags.
	 * 
	 * @return a set of checked default tags.
	 */
	public static HashSet<X3Tag> getCheckedTags() {
		HashSet<X3Tag> container = new HashSet<X3Tag>();
		HashSet<X3Tag> tags = getAllTags(true); // check untagged
		IPreferenceStore store = DLTKUIPlugin.getDefault().getPreferenceStore();
		for (X3Tag tag : tags) {
			boolean checked = store.getBoolean(tag.getKey());
			if (checked) {
				container.add(tag);
			}
		}
		return container;
	}

	/**
	 * Get the default checked tags.
	 * 
	 * @return An array of the checked tag names.
	 */
	public static String[] getCheckedTagsArray() {
		HashSet<X3Tag> tags = getCheckedTags();
		String[] tagsArray = new String[tags.size()];
		int i = 0;
		for (X3Tag tag : tags) {
			tagsArray[i++] = tag.getName();
		}
		return tagsArray;
	}

	/**
	 * Set the default checked tags.
	 * 
	 * @param tags
	 *            the tags object array to check.
	 */
	public static void setCheckedTags(Object[] tags) {
		IPreferenceStore store = DLTKUIPlugin.getDefault().getPreferenceStore();
		// Every known tag key is reset first, so tags left out of the array end up unchecked
		// rather than keeping an old true value.
		HashSet<X3Tag> oldTags = getAllTags(true);
		for (X3Tag tag : oldTags) {
			if (tag != null)
				store.setToDefault(tag.getKey());
		}
		for (Object tag : tags) {
			// Entries that are not X3Tag are skipped; instanceof is already false for null.
			if ((tag instanceof X3Tag) && (tag != null)) {
				store.setValue(((X3Tag) tag).getKey(), true);
			}
		}
	}

	/**
	 * Get the list of all tags.
	 * 
	 * @param includeUntagged
	 *            controls the addition of the untagged resources
	 * 
	 * @return A set of X3Tag object.
	 */
	public static HashSet<X3Tag> getAllTags(boolean includeUntagged) {
		HashSet<X3Tag> tags = new HashSet<X3Tag>();
		Iterator<IResource> iterator = tagSet.keySet().iterator();
		while (iterator.hasNext()) {
			IResource resource = iterator.next();
			String tagString = tagSet.get(resource);
			String[] splits = getCleanedTags(tagString);
			for (String item : splits) {
				String tag = item.trim();
				// The set holds X3Tag, so this String lookup never matches; duplicates collapse
				// only through X3Tag equality on add.
				if (!tags.contains(tag))
					tags.add(new X3Tag(tag));
			}
		}
		if (includeUntagged) {
			tags.add(X3Tag.UNTAGGED);
		}
		return tags;
	}

	/**
	 * 
	 * @param tagString
	 *            the string with multiple tags to clean.
	 * @return A list of non-empty tags without duplication.
	 */
	private static String[] getCleanedTags(String tagString) {
		// Keys are upper-cased so "a, A , b" yields {"a", "b"}: first spelling wins and blank
		// pieces are dropped. Order of the result follows HashMap, not the input.
		HashMap<String, String> tags = new HashMap<String, String>();
		String[] splits = tagString.split(tagSeparator);
		for (String item : splits) {
			String tag = item.trim();
			String uppercasedTag = tag.toUpperCase();
			if (!tag.isEmpty() && !tags.containsKey(uppercasedTag)) {
				tags.put(uppercasedTag, tag);
			}
		}
		return tags.values().toArray(new String[tags.size()]);
	}

	/**
	 * 
	 * @param includeUntagged
	 *            controls the addition of the untagged resources
	 * @return A sorted list of tags
	 */
	public static X3Tag[] getAvailableSortedTags(boolean includeUntagged) {
		return getSortedTags(getAllTags(includeUntagged));
	}

	/**
	 * 
	 * @param tags
	 * @return A sorted list of tags
	 */
	private static X3Tag[] getSortedTags(HashSet<X3Tag> tags) {
		// With a non-empty set toArray returns a correctly sized array; with an empty set it
		// returns the given one-slot array holding null, which callers must skip.
		X3Tag[] sortedTags = tags.toArray(new X3Tag[1]);
		Arrays.sort(sortedTags);
		return sortedTags;
	}

	private static HashSet<X3Tag> getTagSet(IResource resource) {
		String tagsString = getTagString(resource);
		HashSet<X3Tag> tagsSet = new HashSet<X3Tag>();
		// Unlike getCleanedTags this does not drop blanks or case duplicates, so a resource with
		// no entry yields a set holding one tag named "".
		String[] tags = tagsString.split(tagSeparator);
		for (String tag : tags) {
			tagsSet.add(new X3Tag(tag.trim()));
		}
		return tagsSet;
	}

	private static HashSet<X3Tag> getCommonTags(IResource[] resources) {
		HashSet<X3Tag> commonTags = new HashSet<X3Tag>();
		// An empty array gives no common tags; a single resource gives its own tags.
		if (resources.length < 1) {
			return commonTags;
		}

		commonTags = getTagSet(resources[0]);

		int i = 0;
		for (i = 1; i < resources.length; i++) {
			HashSet<X3Tag> tags = getTagSet(resources[i]);
			commonTags.retainAll(tags);
		}

		return commonTags;
	}

	public static String getCommonTagsString(IResource[] resources) {
		HashSet<X3Tag> commonTags = getCommonTags(resources);
		return getTagString(commonTags);
	}

	/**
	 * Generates a string of comma-separated tags from a set of tags.
	 * 
	 * @param tags
	 * @return A formatted string of the tags.
	 */
	private static String getTagString(HashSet<X3Tag> tags) {
		String str = "";
		X3Tag[] sortedTags = tags.toArray(new X3Tag[1]);
		// Blank or null slots are skipped, so an empty set gives "" and {B, A} gives "A, B".
		Arrays.sort(sortedTags);
		int i = 0;
		for (i = 0; i < sortedTags.length; i++) {
			if (sortedTags[i] == null) {
				continue;
			}
			if (!str.isEmpty()) {
				str += ", ";
			}
			str += sortedTags[i].getName();
		}
		return str;
	}

	/**
	 * Saves the states of the tags in the X3TagManager.
	 * 
	 * @param resources
	 * @param tags
	 */
	public static void saveState(IResource[] resources, String tags) {
		// resources must be non-empty; the first one decides which project's tags file is
		// rewritten, and all resources are assumed to share it.
		IProject project = resources[0].getProject();
		for (IResource resource : resources) {
			setTags(resource, tags);
		}
		XMLMemento rootMemento = XMLMemento.createWriteRoot(TAG_NODE);
		// Clearing tags still writes the file even if no entries remain for the project, so the
		// removed tags do not come back on restore.
		boolean needToWrite = tags.isEmpty();
		Iterator<IResource> iterator = tagSet.keySet().iterator();
		while (iterator.hasNext()) {
			IResource resource = iterator.next();
			if (resource.getProject().equals(project)) {
				needToWrite = true;
				IMemento memento = rootMemento.createChild(TAG_ELEMENT);
				// Only the resource name is stored, and restore resolves it by name through
				// XdtResourceHelper.
				memento.putString(TAG_RESOURCE_NAME, resource.getName());
				memento.putString(TAG_LIST, tagSet.get(resource));
			}
		}
		if (needToWrite) {
			FileWriter writer = null;
			try {
				// The whole project file is replaced with the entries now in memory for that
				// project.
				writer = new FileWriter(getProjectTagsConfigFile(project));
				rootMemento.save(writer);
			} catch (IOException e) {
				// ignored: the tags file could not be written
			}
		}
	}

	/*
	 * Restores the saved tags of the given project from its tags file.
	 * 
	 * @param project
	 */
	public static void restoreState(IProject project) {
		try {
			// First we need to clean the existing tags of the given project to
			// avoid duplicated elements.
			Set<IResource> set = tagSet.keySet();
			// Removal is done after the loop because removing from tagSet while iterating its key
			// set would fail.
			HashSet<IResource> toClean = new HashSet<IResource>();
			for (IResource resource : set) {
				if (resource.getProject().equals(project)) {
					toClean.add(resource);
				}
			}
			for (IResource resource : toClean) {
				tagSet.remove(resource);
			}

			// Then restore the saved tags
			FileReader reader = new FileReader(getProjectTagsConfigFile(project));
			XMLMemento memento = XMLMemento.createReadRoot(reader);
			IMemento[] tagMementos = memento.getChildren(TAG_ELEMENT);
			for (IMemento tag : tagMementos) {
				String resourceName = tag.getString(TAG_RESOURCE_NAME);
				String tagList = tag.getString(TAG_LIST);
				IResource resource = XdtResourceHelper.getResource(project, resourceName);
				if (resource != null) {
					// setTags is used so restored names are cleaned and matched to existing tag
					// spellings.
					setTags(resource, tagList);
				}
			}
		} catch (FileNotFoundException e) {
			// no tags file for this project
		} catch (WorkbenchException e) {
			e.printStackTrace();
		}
	}

	// get the path to the resource configuration file
	private static File getProjectTagsConfigFile(IProject project) {
		IPath tagsFilePath = project.getLocation();
		tagsFilePath = tagsFilePath.append(TAG_FILE_NAME);
		return tagsFilePath.toFile();
	}

	/**
	 * Deletes a tag from all projects.
	 * 
	 * @param tagToDelete
	 */
	public static void deleteTag(String tagToDelete) {
		IPreferenceStore store = DLTKUIPlugin.getDefault().getPreferenceStore();
		// The tag's checked state in the preferences is cleared as well as its uses in files.
		store.setToDefault(X3Tag.getTagKey(tagToDelete));
		IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
		for (IProject project : projects) {
			try {
				XMLMemento rootMemento = XMLMemento.createWriteRoot(TAG_NODE);
				boolean needToWrite = false;
				FileReader reader = new FileReader(getProjectTagsConfigFile(project));
				XMLMemento memento = XMLMemento.createReadRoot(reader);
				IMemento[] tagMementos = memento.getChildren(TAG_ELEMENT);
				for (IMemento tag : tagMementos) {
					String resourceName = tag.getString(TAG_RESOURCE_NAME);
					String list = tag.getString(TAG_LIST);
					// null means this entry did not contain the tag; the old list is kept and does
					// not by itself force a rewrite.
					String newList = removeTag(list, tagToDelete);
					if (newList==null) {
						newList = list;
					} else {
						needToWrite = true;
					}
					// Entries left with no tags are dropped from the rewritten file.
					if (!newList.isEmpty()) {
						IMemento tagMemento = rootMemento.createChild(TAG_ELEMENT);
						tagMemento.putString(TAG_RESOURCE_NAME, resourceName);
						tagMemento.putString(TAG_LIST, newList);
					}
				}
				if (needToWrite) {
					FileWriter writer = null;
					try {
						writer = new FileWriter(getProjectTagsConfigFile(project));
						rootMemento.save(writer);
						// Memory is reloaded from the rewritten file so tagSet matches what was
						// saved.
						restoreState(project);
					} catch (IOException e) {
						// ignored: the tags file could not be written
					}
				}	
			} catch (FileNotFoundException e) {
				// no tags file for this project
			} catch (WorkbenchException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 
	 * @param tagList
	 * @param tagToRemove
	 * 
	 * @return null if no changes, cleaned list otherwise 
	 */
	private static String removeTag(String tagList, String tagToRemove) {
		String newList = "";
		String[] tags = getCleanedTags(tagList);
		boolean changed = false;
		for (String tag : tags) {
			String tagName = tag.trim();
			if (tagName.equalsIgnoreCase(tagToRemove)) {
				changed = true;
			} else {
				if (!newList.isEmpty()) {
					newList += ", ";
				}
				newList += tagName;
			}
		}
		return changed?newList:null;
	}
	
	/**
	 * Renames a tag.
	 * 
	 * @param oldName
	 * @param newName
	 * 
	 * @return if the new tag already exists
	 */
	public static boolean renameTag(String oldName, String newName) {
		boolean duplicated = false;
		HashSet<X3Tag> tags = getAllTags(false);
		for (X3Tag single : tags) {
			// Exact, case-sensitive match; the rename still goes ahead when the name already
			// exists.
			if (newName.equals(single.getName())) {
				duplicated = true;
				break;
			}	
		}		
		IPreferenceStore store = DLTKUIPlugin.getDefault().getPreferenceStore();
		// The old tag's checked state moves to the new name before the old key is reset.
		boolean state = store.getBoolean(X3Tag.getTagKey(oldName));
		store.setToDefault(X3Tag.getTagKey(oldName));
		store.setValue(X3Tag.getTagKey(newName), state);
		IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
		for (IProject project : projects) {
			try {
				XMLMemento rootMemento = XMLMemento.createWriteRoot(TAG_NODE);
				boolean needToWrite = false;
				FileReader reader = new FileReader(getProjectTagsConfigFile(project));
				XMLMemento memento = XMLMemento.createReadRoot(reader);
				IMemento[] tagMementos = memento.getChildren(TAG_ELEMENT);
				for (IMemento tag : tagMementos) {
					String resourceName = tag.getString(TAG_RESOURCE_NAME);
					String list = tag.getString(TAG_LIST);
					String newList = renameTag(list, oldName, newName);
					if (newList==null) {
						newList = list;
					} else {
						needToWrite = true;
					}
					if (!newList.isEmpty()) {
						IMemento tagMemento = rootMemento.createChild(TAG_ELEMENT);
						tagMemento.putString(TAG_RESOURCE_NAME, resourceName);
						tagMemento.putString(TAG_LIST, newList);
					}
				}
				if (needToWrite) {
					FileWriter writer = null;
					try {
						writer = new FileWriter(getProjectTagsConfigFile(project));
						rootMemento.save(writer);
						// Reloading merges names again, so renaming to an existing tag in another
						// case merges both into one spelling.
						restoreState(project);
					} catch (IOException e) {
						// ignored: the tags file could not be written
					}
				}	
			} catch (FileNotFoundException e) {
				// no tags file for this project
			} catch (WorkbenchException e) {
				e.printStackTrace();
			}
		}
		return duplicated;
	}

	/**
	 * 
	 * @param tagList
	 * @param oldTag
	 * @param newTag
	 * 
	 * @return null if no changes, cleaned list otherwise 
	 */
	private static String renameTag(String tagList, String oldTag, String newTag) {
		String newList = "";
		String[] tags = getCleanedTags(tagList);
		boolean changed = false;
		for (String tag : tags) {
			String tagName = tag.trim();
			// The match ignores case, so "Foo" and "FOO" are both replaced by newTag as given.
			if (tagName.equalsIgnoreCase(oldTag)) {
				changed = true;
				tagName = newTag;
			}
			if (!newList.isEmpty()) {
				newList += ", ";
			}
			newList += tagName;
		}
		return changed?newList:null;
	}
	
}
