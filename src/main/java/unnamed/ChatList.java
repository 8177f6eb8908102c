/*
 * Keeps the ordered entry list of a chat screen and paints a scrolling window over it. The list
 * holds group headers, each followed by its contacts, plus other entries. insertItem keeps headers
 * sorted by lowercase name and, inside a group, online contacts (presence not 99) ahead of offline
 * ones, each sorted by name. Removal and insertion shift topIndex and focusIndex so they keep
 * pointing at the same entries. Navigation moves focus and topIndex, then updateVisibleRange or
 * alignWindowToBottom recomputes visibleEnd, which paint reads to choose its drawing direction.
 * Most methods lock the shared items Vector while they work.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import multime.MultiME;

/**
 * items, focusIndex and topIndex are static while owner and visibleEnd belong to the instance, so
 * only one list's contents exist at a time.
 */
public final class ChatList
{

	/**
	 * Supplies font height, images, selectedGroup, showOffline and updatePresence.
	 */
	private ChatScreen owner;
	/**
	 * Height of every row, set by the constructor to the font height plus 6, never below labelX +
	 * 1.
	 */
	public static int rowHeight;
	public static int margin;
	public static int iconGap;
	public static int listHeight;
	public static int listWidth;
	public static int iconSpacing;
	/**
	 * Index of the last entry in view, recomputed by updateVisibleRange, alignWindowToBottom and
	 * pageDown.
	 */
	public int visibleEnd = 0;
	/**
	 * Index of the first entry in view.
	 */
	public static int topIndex;
	private static final int TOP_DOWN = 0;
	private static final int BOTTOM_UP = 1;
	/**
	 * Scroll mode of the previous paint, reused while focus sits strictly between the top and
	 * bottom rows.
	 */
	private static int lastMode;
	private static int labelX;
	/**
	 * When set, the next paint draws top-down from topIndex and clears the flag.
	 */
	private static boolean needsRepaint;
	/**
	 * Shared entry list, also the lock object for every synchronized block here.
	 */
	private static Vector items;
	private static int focusIndex;

	static
	{
		MultiME.classLoaded("bh");
		margin = 2;
		iconGap = 3;
		// Depends on ChatScreen's screen size already being set when this class loads. Example:
		// screenHeight 208 gives listHeight 204.
		listHeight = ChatScreen.screenHeight - 2 * margin;
		listWidth = ChatScreen.screenWidth - 2 * margin;
		iconSpacing = 4;
		topIndex = 0;
		lastMode = TOP_DOWN;
		labelX = 12;
		needsRepaint = false;
	}

	/**
	 * Replaces the static items Vector, so building a second list discards the entries of the
	 * first.
	 */
	public ChatList(ChatScreen screen)
	{
		owner = screen;
		items = new Vector();
		focusIndex = 0;
		// Example: fontHeight 12 gives 18; fontHeight 5 gives 11, which is raised to 13.
		rowHeight = owner.fontHeight + 6;
		if(rowHeight < (labelX + 1))
		{
			rowHeight = labelX + 1;
		}
		// Seed entry at position 0, which getGroups skips and clearItems restores.
		items.addElement(new ChatItem());
	}

	public static void setNeedsRepaint(boolean newNeedsRepaint)
	{
		needsRepaint = newNeedsRepaint;
	}

	/**
	 * Puts focus and visibleEnd on the last showable entry, then walks back a screen's worth of
	 * rows to set topIndex.
	 */
	public final void alignWindowToBottom()
	{
		synchronized(items)
		{
			int yAgg = 0;

			int index = items.size() - 1;

			// step back over trailing contacts whose group state is 1
			if(getItem(index).getType() == 1)
			{
				if(getItem(index).getContact().groupState == 1)
				{
					index--;
					while(getItem(index).getType() == 1)
					{
						index--;
					}
				}
			}

			visibleEnd = index;
			focusIndex = index;

			// Contacts with groupState 1 are stepped over without adding height. Example:
			// listHeight 100, rowHeight 20, last index 9, plain rows: the loop runs at yAgg 0
			// through 100, six steps, leaving topIndex 4.
			while(yAgg <= listHeight && index >= 0)
			{
				if(getItem(index).getType() == 1)
				{
					if(getItem(index).getContact().groupState == 1)
					{
						index--;
						while(getItem(index).getType() == 1)
						{
							index--;
						}
					}
				}

				yAgg += rowHeight;
				index--;
			}

			// The loop has already decremented past the last counted row.
			topIndex = index + 1;
		}
	}

	/**
	 * The first press only moves focus to the bottom row; a second press makes the old bottom row
	 * the new top and walks one page forward.
	 */
	public final void pageDown()
	{
		synchronized(items)
		{
			if(getFocusIndex() != visibleEnd)
			{
				focusIndex = visibleEnd;
			}
			else
			{
				int yAgg = 0;
				topIndex = visibleEnd;
				int index = visibleEnd;

				while(yAgg < listHeight && index <= items.size() - 1)
				{
					yAgg += rowHeight;
					if(getItem(index).getType() == 0)
					{
						if(getItem(index).getGroup().collapsed)
						{
							// Contacts of a collapsed group are stepped over and take no height.
							index += getItem(index).getGroup().contactCount;
						}
					}
					index++;
				}

				// Entries ran out before a page was filled, so the window is aligned to the bottom
				// instead.
				if(yAgg < listHeight)
				{
					alignWindowToBottom();
				}
				else
				{
					// index has been incremented one past the last counted row.
					visibleEnd = index - 1;
					focusIndex = index - 1;
				}
			}
		}
	}

	public final void resetToTop()
	{
		synchronized(items)
		{
			topIndex = 0;
			focusIndex = 0;
			updateVisibleRange(topIndex);
		}
	}

	/**
	 * Mirrors pageDown: the first press moves focus to the top row, the next one counts rows
	 * upward until listHeight is used up.
	 */
	public final void pageUp()
	{
		synchronized(items)
		{
			if(getFocusIndex() != topIndex)
			{
				focusIndex = topIndex;
			}
			else
			{
				visibleEnd = topIndex;
				int yAgg = listHeight;
				int index = topIndex;

				// Contacts with groupState 1 cost no height, and the walk continues until the
				// budget goes below zero.
				while(yAgg >= 0 && index >= 0)
				{
					if(getItem(index).getType() == 1)
					{
						if(getItem(index).getContact().groupState != 1)
						{
							yAgg -= rowHeight;
						}
					}
					else
					{
						yAgg -= rowHeight;
					}
					index--;
				}
				// The start of the list was reached before the budget ran out, so the view snaps
				// to the top.
				if(yAgg >= 0)
				{
					resetToTop();
				}
				else
				{
					topIndex = index + 1;
					focusIndex = index + 1;
				}
			}
		}
	}

	/**
	 * Inside the view focus just advances. At the bottom row the view scrolls by one, or wraps to
	 * the top when nothing selectable follows.
	 */
	public final void selectNext()
	{
		synchronized(items)
		{
			if(getFocusIndex() < visibleEnd)
			{
				focusIndex = findNextSelectable(getFocusIndex());
				updateVisibleRange(topIndex);
				return;
			}
			// findNextSelectable returns its own argument when nothing selectable follows, so
			// equality means the end of the list.
			if(findNextSelectable(visibleEnd) == visibleEnd)
			{
				resetToTop();
				return;
			}
			topIndex = findNextSelectable(topIndex);
			focusIndex = findNextSelectable(getFocusIndex());
			updateVisibleRange(topIndex);
		}
	}

	/**
	 * At the top row the view scrolls up by one. Focus at index 0 wraps to the bottom through
	 * alignWindowToBottom.
	 */
	public final void selectPrevious()
	{
		synchronized(items)
		{
			if(getFocusIndex() > 0)
			{
				if(getFocusIndex() == topIndex)
				{
					topIndex = findPreviousSelectable(topIndex);
					focusIndex = topIndex;
					// Forces the next paint to draw top-down so the new top row appears at the
					// top.
					setNeedsRepaint(true);
				}
				else
				{
					focusIndex = findPreviousSelectable(getFocusIndex());
				}
				updateVisibleRange(topIndex);
			}
			else
			{
				alignWindowToBottom();
			}
		}
	}

	/**
	 * Returns the entry above index, stepping back over contacts with groupState 1 to the header
	 * above them. Example: header 4, such contacts at 5 and 6, called with 7: index drops to 5 and
	 * 4 is returned. index must be at least 1.
	 */
	private int findPreviousSelectable(int index)
	{
		synchronized(items)
		{
			if(index > items.size() - 1)
			{
				// Past the end only one step back is taken, without checking types.
				return index - 1;
			}

			if(getItem(index - 1).getType() == 1)
			{
				while(getItem(index - 1).getType() == 1 && getItem(index - 1).getContact().groupState == 1)
				{
					index--;
				}
			}
			else
			{
				// If the entry above is not a contact and index itself is type 3, index is
				// returned unchanged.
				if(getItem(index).getType() == 3)
				{
					return index;
				}
			}
			return index - 1;
		}
	}

	/**
	 * Returns the entry after index, skipping contacts with groupState 1. Falls back to index when
	 * those contacts run to the end. Example: size 7, header 4, such contacts at 5 and 6: from 4
	 * the result is 4.
	 */
	private int findNextSelectable(int index)
	{
		synchronized(items)
		{
			if(index + 1 <= items.size() - 1)
			{
				int originalIndex = index;

				if(getItem(index + 1).getType() == 1)
				{
					// skip following contacts whose group state is 1
					while(index + 1 <= items.size() - 1 && getItem(index + 1).getType() == 1 &&
						getItem(index + 1).getContact().groupState == 1)
					{
						index++;
					}
				}

				// already last item
				if(index + 1 > items.size() - 1)
				{
					return originalIndex;
				}
				else
				{
					return index + 1;
				}
			}

			return index;
		}
	}

	/**
	 * Steps back when index is past the last position, keeping focus in range after the list
	 * shrinks.
	 */
	private int resolveSelectable(int index)
	{
		synchronized(items)
		{
			if(index > items.size() - 1)
			{
				return findPreviousSelectable(index);
			}
			else
			{
				return index;
			}
		}
	}

	/**
	 * Removes an entry found by findEntry. For a contact it first calls updateCount(1, 1) on its
	 * group header, then pulls topIndex and focus back so they keep the same entries.
	 */
	public final void removeItem(ChatItem item)
	{
		synchronized(items)
		{
			int index = findEntry(item);
			if(item.getType() == 1)
			{
				// A placeholder header with an empty name and count 0 works because findEntry
				// matches group headers by id alone.
				int groupIndex = findEntry(new ChatItem(new GroupInfo("", item.getContact().groupId, false, 0)));
				getItem(groupIndex).getGroup().updateCount(1, 1);
			}

			items.removeElementAt(index);

			// Removing above the top shifts later entries up one, so topIndex steps back to keep
			// the same first row.
			if(index < topIndex)
			{
				topIndex = findPreviousSelectable(topIndex);
			}

			if(index < getFocusIndex())
			{
				focusIndex = findPreviousSelectable(getFocusIndex());
			}

			// Removing the last entry can leave focus equal to the size, which resolveSelectable
			// steps back.
			focusIndex = resolveSelectable(getFocusIndex());
			updateVisibleRange(topIndex);
		}
	}

	/**
	 * Finds the sorted position for item, inserts it, then either keeps the view steady
	 * (ignoreVisible false) or jumps the view to the new entry. hidden false expands the contact's
	 * group.
	 */
	public final void insertItem(ChatItem item, boolean ignoreVisible, boolean hidden)
	{
		synchronized(items)
		{
			int index = 0;

			if(item.getType() == 0)
			{
				// Stops at the first group header whose lowercase name is not less than the new
				// one; non-header entries are passed over. With no such header the group is
				// appended.
				while(index < items.size() && (getItem(index).getType() != 0 ||
					getItem(index).getGroup().name.toLowerCase().compareTo(item.getGroup().name.toLowerCase()) < 0))
				{
					index++;
				}
			}
			else if(item.getType() == 1)
			{
				while(index < items.size())
				{
					if(getItem(index).getType() == 0 && getItem(index).getGroup().id == item.getContact().groupId)
					{
						// The group count is raised before the position is chosen, so a count of 1
						// means the new contact is the group's only one.
						getItem(index).getGroup().updateCount(0, 1);

						if(!hidden)
						{
							getItem(index).getGroup().collapsed = false;
						}

						if(getItem(index).getGroup().contactCount == 1)
						{
							// just-added contact is the only contact in group: add right under group
							index++;
							break;
						}
						else
						{
							// skip group header
							index++;
							if(!hidden)
							{
								// Tags the group's existing contacts with 0 as the group is
								// opened.
								setGroupTag(0, index);
							}

							// An online contact goes after online contacts with smaller names and
							// stops at the first offline one.
							if(item.getContact().presence != 99)
							{
								// if user is online
								while(index <= items.size() - 1 && getItem(index).getType() == 1 &&
									getItem(index).getContact().presence != 99 && getItem(index).getContact().name.toLowerCase().compareTo(item.getContact().name.toLowerCase()) < 0)
								{
									index++;
								}
							}
							else
							{
								// skip online contacts
								while(index <= items.size() - 1 && getItem(index).getType() == 1 && getItem(index).getContact().presence != 99)
								{
									index++;
								}

								// then insert sorted alphabetically among other offline users
								while(index <= items.size() - 1 && getItem(index).getType() == 1 &&
									getItem(index).getContact().name.toLowerCase().compareTo(item.getContact().name.toLowerCase()) < 0)
								{
									index++;
								}
							}
							break;
						}
					}
					else
					{
						// Entries of other types are placed at index 0; a contact whose group
						// header is absent ends up appended.
						index++;
					}
				}
			}

			items.insertElementAt(item, index);

			if(!ignoreVisible)
			{
				// An insertion at or above the top or focus pushes those entries down one, so both
				// indexes advance to follow them.
				if(index <= topIndex)
				{
					topIndex = findNextSelectable(topIndex);
				}

				if(index <= getFocusIndex())
				{
					focusIndex = findNextSelectable(getFocusIndex());
				}

				updateVisibleRange(topIndex);

				// Focus pushed below the bottom row makes the view scroll down by one more entry.
				if(visibleEnd < getFocusIndex())
				{
					topIndex = findNextSelectable(topIndex);
					updateVisibleRange(topIndex);
				}
			}
			else
			{
				// The new entry becomes the focused top row and a top-down repaint is forced.
				topIndex = index;
				focusIndex = index;
				updateVisibleRange(topIndex);
				needsRepaint = true;
			}
		}
	}

	/**
	 * Focuses index, makes it the top row, and forces a top-down repaint.
	 */
	public final void setTopIndex(int index)
	{
		synchronized(items)
		{
			topIndex = index;
			focusIndex = index;
			updateVisibleRange(topIndex);
			needsRepaint = true;
		}
	}

	/**
	 * Sets visibleEnd for a view starting at start, and returns true (also flagging a repaint)
	 * when the items end before the view is full. Example: listHeight 100 and rowHeight 20 with
	 * plain rows give visibleEnd = start + 4 and return false.
	 */
	private boolean updateVisibleRange(int start)
	{
		synchronized(items)
		{
			int index = start;
			int yAggregate = listHeight;

			// Each counted row costs rowHeight, and a collapsed group with contacts counts as one
			// row.
			while(yAggregate > 0 && index <= items.size() - 1)
			{
				if(getItem(index).getType() == 0 &&
					getItem(index).getGroup().contactCount > 0 && getItem(index).getGroup().collapsed)
				{
					// A collapsed group whose contacts run to the last item ends the walk,
					// so visibleEnd lands on the header.
					if(index + getItem(index).getGroup().contactCount == items.size() - 1)
					{
						index++;
						yAggregate -= rowHeight;
						break;
					}

					// The collapsed group's contacts are skipped only if another row still fits;
					// otherwise the walk ends on the header.
					if(yAggregate - rowHeight > 0)
					{
						index += getItem(index).getGroup().contactCount;
					}
				}

				index++;
				yAggregate -= rowHeight;
			}

			// index is one past the last counted entry.
			visibleEnd = index - 1;

			// list does not fill the view
			if(yAggregate > 0)
			{
				needsRepaint = true;
				return true;
			}

			return false;
		}
	}

	/**
	 * Renames the selected group and moves it, with its contacts, to the header's new sorted
	 * place, then focuses the header.
	 */
	public final void renameGroup(String newName)
	{
		synchronized(items)
		{
			owner.selectedGroup.name = newName;
			// The lookup still works after the rename because group headers are matched by id.
			int index = findEntry(new ChatItem(owner.selectedGroup));
			Vector contactsInGroup = new Vector();

			if(owner.selectedGroup.contactCount > 0)
			{
				// group persists, compile list of contacts to move
				for(int i = index + 1; i <= index + owner.selectedGroup.contactCount; i++)
				{
					// Fresh ChatItems are taken before removal so the contacts can be reinserted
					// afterwards.
					contactsInGroup.addElement(new ChatItem(getItem(i).getContact()));
				}

				// remove group contacts
				for(int i = index + owner.selectedGroup.contactCount; i > index; i--)
				{
					removeItem(getItem(i));
				}
			}

			// remove/insert group
			removeItem(new ChatItem(owner.selectedGroup));
			// Each insert with ignoreVisible true jumps the view; the final setTopIndex settles
			// focus on the header.
			insertItem(new ChatItem(owner.selectedGroup), true, owner.selectedGroup.collapsed);

			// if group persists, re-add group contacts
			for(int i = 0; i < contactsInGroup.size(); i++)
			{
				insertItem((ChatItem)contactsInGroup.elementAt(i), true, owner.selectedGroup.collapsed);
			}

			// focus the renamed group
			setTopIndex(findEntry(new ChatItem(owner.selectedGroup)));
		}
	}

	/**
	 * Stores each given network presence, where -1 leaves that network unchanged, then works out
	 * the contact's overall presence and re-sorts or removes the contact. Only the first contact
	 * with id is handled, since the list changes under the loop.
	 */
	public final void updateItemStatus(int id, int nativePresence, int msnPresence, int yahooPresence)
	{
		synchronized(items)
		{
			for(int i = 0; i < items.size(); i++)
			{
				if(getItem(i).getType() == 1 && getItem(i).getContact().id == id)
				{
					boolean focused = false;
					Contact contact = getItem(i).getContact();
					if(nativePresence != -1)
					{
						contact.setAttribute(58, "" + nativePresence);
					}
					if(msnPresence != -1)
					{
						contact.setAttribute(60, "" + msnPresence);
					}
					if(yahooPresence != -1)
					{
						contact.setAttribute(76, "" + yahooPresence);
					}

					// Picks the first online account in the order mig, MSN, Yahoo, else the first
					// linked account's presence, else 99. Example: mig linked at 99 and MSN linked
					// at 1 gives 1.
					byte presence = 99;

					if(contact.migAccount != null && contact.migPresence != 99)
					{
						presence = contact.migPresence;
					}
					else if(contact.msnAccount != null && contact.msnPresence != 99)
					{
						presence = contact.msnPresence;
					}
					else if(contact.yahooAccount != null && contact.yahooPresence != 99)
					{
						presence = contact.yahooPresence;
					}
					else if(contact.migAccount != null)
					{
						presence = contact.migPresence;
					}
					else if(contact.msnAccount != null)
					{
						presence = contact.msnPresence;
					}
					else if(contact.yahooAccount != null)
					{
						presence = contact.yahooPresence;
					}

					owner.updatePresence(id, presence);
					contact.setAttribute(69, "" + presence);

					// Whether the contact had focus decides, through ignoreVisible, whether the
					// view follows it to its new place.
					if(i == getFocusIndex())
					{
						focused = true;
					}

					// remove contacts that are now offline and shouldn't be visible due to current filter
					if(contact.otherAccount == null && contact.migAccount == null &&
						((contact.msnAccount != null && contact.msnPresence == 99 && contact.yahooAccount == null) ||
						(contact.yahooAccount != null && contact.yahooPresence == 99 && contact.msnAccount == null) ||
						(contact.msnAccount != null && contact.msnPresence == 99 && contact.yahooAccount != null && contact.yahooPresence == 99)) &&
						!owner.showOffline)
					{
						removeItem(getItem(i));
					}
					else
					{
						// remove-insert to indicate repaint to user
						removeItem(getItem(i));
						insertItem(new ChatItem(contact), focused, contact.groupState == 1);
					}
					break;
				}
			}
		}
	}

	/**
	 * Resets to the seed entry alone; topIndex and focusIndex are left as they were.
	 */
	public static void clearItems()
	{
		synchronized(items)
		{
			items.removeAllElements();
			items.addElement(new ChatItem());
		}
	}

	/**
	 * Writes tag as attribute 70 on the contact at index and on each following contact up to the
	 * next non-contact or the end. The entry at index must be a contact, since the do-while always
	 * handles it first.
	 */
	private void setGroupTag(int tag, int index)
	{
		synchronized(items)
		{
			do
			{
				getItem(index).getContact().setAttribute(70, "" + tag);
				index++;
			}
			while(index <= items.size() - 1 && getItem(index).getType() == 1);
		}
	}

	/**
	 * Network 1 selects contacts with an MSN account, network 2 those with Yahoo. They are
	 * gathered first because removing inside the index loop would skip items.
	 */
	public final void clearNetworkStatus(int network)
	{
		synchronized(items)
		{
			Vector networkContacts = new Vector();
			for(int i = 0; i < items.size(); i++)
			{
				if(getItem(i).getType() == 1)
				{
					if(network == 1 && getItem(i).getContact().msnAccount != null)
					{
						networkContacts.addElement(getItem(i));
					}
					else if(network == 2 && getItem(i).getContact().yahooAccount != null)
					{
						networkContacts.addElement(getItem(i));
					}
				}
			}

			ChatItem contact = null;
			for(int i = 0; i < networkContacts.size(); i++)
			{
				contact = (ChatItem)networkContacts.elementAt(i);
				// Marks the chosen network's presence as 99 before deciding whether the contact
				// stays.
				contact.getContact().setAttribute(network == 1 ? 60 : 76, "99");

				// A contact with no mig or other account that is not linked to both MSN and Yahoo
				// is dropped.
				if(contact.getContact().migAccount == null && contact.getContact().otherAccount == null &&
					(contact.getContact().msnAccount == null || contact.getContact().yahooAccount == null))
				{
					removeItem(contact);
				}
				else
				{
					removeItem(contact);
					// The overall presence is reset to 99, then set from mig, and the MSN and
					// Yahoo fallbacks apply only while presence still reads 99.
					contact.getContact().setAttribute(69, "99");

					if(contact.getContact().migAccount != null)
					{
						contact.getContact().setAttribute(69, "" + contact.getContact().migPresence);
					}
					if(contact.getContact().msnAccount != null && contact.getContact().presence == 99)
					{
						contact.getContact().setAttribute(69, "" + contact.getContact().msnPresence);
					}
					if(contact.getContact().yahooAccount != null && contact.getContact().presence == 99)
					{
						contact.getContact().setAttribute(69, "" + contact.getContact().yahooPresence);
					}

					insertItem(contact, false, contact.getContact().groupState == 1);
				}
			}

			// After the bulk re-sort the view restarts at the top.
			focusIndex = 0;
			topIndex = 0;
			updateVisibleRange(topIndex);
		}
	}

	/**
	 * Linear scan returning the contact's index, or -1 when absent.
	 */
	public final int indexOfContact(int id)
	{
		synchronized(items)
		{
			for(int i = 0; i < items.size(); i++)
			{
				if(getItem(i).getType() == 1 && getItem(i).getContact().id == id)
				{
					return i;
				}
			}
			return -1;
		}
	}

	/**
	 * Linear scan returning the group header's index, or -1 when absent.
	 */
	public final int indexOfGroup(int id)
	{
		synchronized(items)
		{
			for(int i = 0; i < items.size(); i++)
			{
				if(getItem(i).getType() == 0 && getItem(i).getGroup().id == id)
				{
					return i;
				}
			}
			return -1;
		}
	}

	/**
	 * Group headers are matched by id. A contact is found by locating the header with its groupId
	 * and scanning the contacts after it. Returns items.size() when nothing matches.
	 */
	private int findEntry(ChatItem item)
	{
		synchronized(items)
		{
			int i = 0;
			for(i = 0; i < items.size(); i++)
			{
				if(getItem(i).getType() == 0)
				{
					if(item.getType() == 1)
					{
						if(getItem(i).getGroup().id == item.getContact().groupId)
						{
							// found group: match item UID
							i++;
							// Advancing i here also moves the outer loop past the scanned
							// contacts.
							while(getItem(i).getType() == 1)
							{
								if(getItem(i).getContact().id == item.getContact().id)
								{
									return i;
								}
								i++;
							}
						}
					}
					else if(item.getType() == 0)
					{
						if(getItem(i).getGroup().id == item.getGroup().id)
						{
							return i;
						}
					}
				}
			}
			return i;
		}
	}

	public static int getFocusIndex()
	{
		return focusIndex;
	}

	/**
	 * Starts at 1 to skip the seed entry and collects the header GroupInfo objects in list order.
	 */
	public final Vector getGroups()
	{
		synchronized(items)
		{
			Vector groups = new Vector();
			for(int i = 1; i < items.size(); i++)
			{
				if(getItem(i).getType() == 0)
				{
					groups.addElement(getItem(i).getGroup());
				}
			}
			return groups;
		}
	}

	/**
	 * Reads without locking; an index out of range makes Vector.elementAt throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public static ChatItem getItem(int index)
	{
		return (ChatItem)items.elementAt(index);
	}

	/**
	 * Changes the group of the focused entry, not the one at groupIndex, so focus must be on that
	 * header. Contacts after it are tagged 1 when collapsed, 0 when expanded.
	 */
	public final void setGroupCollapsed(boolean collapsed, int groupIndex)
	{
		synchronized(items)
		{
			getItem(focusIndex).getGroup().collapsed = collapsed;
			setGroupTag(collapsed ? 1 : 0, groupIndex + 1);
			updateVisibleRange(topIndex);
		}
	}

	/**
	 * Draws the background image, then the rows. Top-down mode starts at topIndex. Bottom-up mode
	 * starts at visibleEnd so the focused last row stays at the bottom.
	 */
	public final void paint(Graphics g)
	{
		synchronized(items)
		{
			int scrollmode = TOP_DOWN;
			int x = margin;
			int y;

			int yOffset = ChatScreen.listTop + margin + 2;

			g.drawImage(owner.getImage(100), x + listWidth / 2, yOffset + listHeight / 2, Graphics.HCENTER | Graphics.VCENTER);

			if(needsRepaint)
			{
				// forced repaint: draw top-down
				setNeedsRepaint(false);
			}
			else if(topIndex != visibleEnd)
			{
				// Focus on the bottom row picks bottom-up only if the rows from topIndex fill the
				// view, counted the same way as updateVisibleRange.
				if(getFocusIndex() == visibleEnd)
				{
					// check whether the items from topIndex fill the view
					int remaining = listHeight;
					int index = topIndex;
					while(remaining > 0 && index <= visibleEnd)
					{
						if(getItem(index).getType() == 0)
						{
							if(getItem(index).getGroup().contactCount > 0 && getItem(index).getGroup().collapsed)
							{
								index += getItem(index).getGroup().contactCount;
							}
						}
						index++;
						remaining -= rowHeight;
					}
					scrollmode = remaining > 0 ? TOP_DOWN : BOTTOM_UP;
				}
				else
				{
					if(getFocusIndex() != topIndex)
					{
						// Focus strictly inside the view keeps the previous mode so rows do not
						// jump; focus on the top row stays top-down.
						scrollmode = lastMode == TOP_DOWN ? TOP_DOWN : BOTTOM_UP;
					}
				}
			}

			lastMode = scrollmode;

			if(scrollmode == TOP_DOWN)
			{
				y = 0;
				int index = topIndex;
				while(y < listHeight && index <= items.size() - 1)
				{
					if(getItem(index).getType() == 0)
					{
						paintGroup(x, yOffset + y, index == getFocusIndex(), getItem(index).getGroup().name, getItem(index).getGroup().collapsed, g);

						// Contacts of a collapsed group are skipped and take no row.
						if(getItem(index).getGroup().contactCount > 0 && getItem(index).getGroup().collapsed)
						{
							index += getItem(index).getGroup().contactCount;
						}
					}
					else if(getItem(index).getType() == 1)
					{
						Contact contact = getItem(index).getContact();
						// Label order: mig when linked and online, then online MSN, then online
						// Yahoo, then, with no mig account, the first linked of MSN and Yahoo;
						// otherwise "mig33". paintContact picks its icon set by this label.
						String networkName = "mig33";
						if(contact.migAccount == null || contact.migPresence == 99)
						{
							if(contact.msnAccount != null && contact.msnPresence != 99)
							{
								networkName = "MSN";
							}
							else
							{
								if(contact.yahooAccount != null && contact.yahooPresence != 99)
								{
									networkName = "Yahoo!";
								}
								else
								{
									if(contact.migAccount == null)
									{
										if(contact.msnAccount != null)
										{
											networkName = "MSN";
										}
										else if(contact.yahooAccount != null)
										{
											networkName = "Yahoo!";
										}
									}
								}
							}
						}
						paintContact(x, yOffset + y, index == getFocusIndex(), contact.name, contact.presence, g, networkName);
					}
					else if(getItem(index).getType() == 3)
					{
						paintGroup(x, yOffset + y, index == getFocusIndex(), null, false, g);
					}
					index++;
					y += rowHeight;
				}

				// Marks a last row that crossed the bottom edge. Example: listHeight 100,
				// rowHeight 18 draws rows at 0 through 90 and ends at y 108, so the down arrow
				// appears.
				if(y > listHeight)
				{
					ChatScreen.drawDownArrow(g, margin + listWidth - 10, yOffset + listHeight - 8);
				}

				if(topIndex != 0)
				{
					ChatScreen.drawUpArrow(g, margin + listWidth - 6, yOffset + 2);
				}
			}
			else
			{
				// draw upwards from visibleEnd
				y = listHeight - margin - 2;
				int index = visibleEnd;
				while(y > 0 && index >= 0)
				{
					if(getItem(index).getType() == 0)
					{
						paintGroup(x, yOffset + y - rowHeight, index == getFocusIndex(), getItem(index).getGroup().name, getItem(index).getGroup().collapsed, g);
						y -= rowHeight;
					}
					else if(getItem(index).getType() == 1)
					{
						Contact contact = getItem(index).getContact();

						String networkName = "mig33";
						if(contact.migAccount == null || contact.migPresence == 99)
						{
							if(contact.msnAccount != null && contact.msnPresence != 99)
							{
								networkName = "MSN";
							}
							else
							{
								if(contact.yahooAccount != null && contact.yahooPresence != 99)
								{
									networkName = "Yahoo!";
								}
								else
								{
									if(contact.migAccount == null)
									{
										if(contact.msnAccount != null)
										{
											networkName = "MSN";
										}
										else if(contact.yahooAccount != null)
										{
											networkName = "Yahoo!";
										}
									}
								}
							}

						}
						// Contacts whose groupState is not 0 are left out of bottom-up drawing and
						// use no height.
						if(contact.groupState == 0)
						{
							paintContact(x, yOffset + y - rowHeight, index == getFocusIndex(), contact.name, contact.presence, g, networkName);
							y -= rowHeight;
						}
					}
					else if(getItem(index).getType() == 3)
					{
						paintGroup(x, yOffset + y - rowHeight, index == getFocusIndex(), null, false, g);
						y -= rowHeight;
					}
					index--;
				}

				// Rows ran above the top edge, so more entries lie above.
				if(y < 0)
				{
					ChatScreen.drawUpArrow(g, margin + listWidth - 6, yOffset + 2);
				}

				// The arrow is drawn unless visibleEnd is a collapsed header whose contacts run to
				// the last item.
				if(visibleEnd + 1 <= items.size() - 1)
				{
					if(getItem(visibleEnd + 1).getType() == 0)
					{
						// next item is a group
						ChatScreen.drawDownArrow(g, margin + listWidth - 10, yOffset + listHeight - 8);
					}
					else if(getItem(visibleEnd).getType() == 1)
					{
						// last visible item is a contact
						ChatScreen.drawDownArrow(g, margin + listWidth - 10, yOffset + listHeight - 8);
					}
					else if(!getItem(visibleEnd).getGroup().collapsed)
					{
						// last visible item is an expanded group
						ChatScreen.drawDownArrow(g, margin + listWidth - 10, yOffset + listHeight - 8);
					}
					else
					{
						// Example: a collapsed header at 10 with 3 contacts and last index 13 gets
						// no arrow.
						if(getItem(visibleEnd).getGroup().contactCount + visibleEnd != items.size() - 1)
						{
							ChatScreen.drawDownArrow(g, margin + listWidth - 10, yOffset + listHeight - 8);
						}
					}
				}
			}
		}
	}

	/**
	 * Draws a header row, or, when group is null, a row labelled "Chat Rooms" in black with image
	 * 2. Example: listWidth 172 gives a title width of 172 - 6 - 12 - 10 = 144.
	 */
	private void paintGroup(int x, int y, boolean hasFocus, String group, boolean shouldExpand, Graphics g)
	{
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, hasFocus ? Font.STYLE_BOLD : Font.STYLE_PLAIN, Font.SIZE_SMALL));
		int height = ChatScreen.getFontHeight(g);
		int width = listWidth - (2 * iconGap) - labelX - (group != null ? 10 : 4);
		String title = ChatScreen.truncate(group != null ? group : "Chat Rooms", width, g);

		if(hasFocus)
		{
			// The focus box is sized to the truncated title plus 3 pixels and one row minus 2
			// pixels high.
			g.setColor(0xF2F5FB);
			g.fillRect(x + 2 * iconGap + labelX, y + 1,
				g.getFont().stringWidth(title) + 3, rowHeight - 2);
			g.setColor(0x335599);
			g.drawRect(x + 2 * iconGap + labelX, y + 1,
				g.getFont().stringWidth(title) + 3, rowHeight - 2);
		}

		if(group != null)
		{
			g.setColor(0x335599);
			g.drawString(title, x + 2 * iconGap + labelX + 2, y + rowHeight / 2 - height / 2, Graphics.TOP | Graphics.LEFT);
			// Image 5 when shouldExpand is true, otherwise 6, set at the left margin and centred
			// on the row.
			g.drawImage(shouldExpand ? owner.getImage(5) : owner.getImage(6), x + iconGap, y + rowHeight / 2, Graphics.VCENTER | Graphics.LEFT);
		}
		else
		{
			g.setColor(0x000000);
			g.drawString(title, x + 2 * iconGap + labelX + 2, y + rowHeight / 2 - height / 2, Graphics.TOP | Graphics.LEFT);
			g.drawImage(owner.getImage(2), x + iconGap, y + rowHeight / 2, Graphics.VCENTER | Graphics.LEFT);
		}
	}

	/**
	 * Draws a contact row: name truncated to listWidth - labelX - 22, then an icon chosen by
	 * presence 1, 4, 3 or 99 and by network. Any other presence value draws no icon.
	 */
	private void paintContact(int x, int y, boolean hasFocus, String name, int presence, Graphics g, String network)
	{
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, hasFocus ? Font.STYLE_BOLD : Font.STYLE_PLAIN, Font.SIZE_SMALL));
		String displayName = ChatScreen.truncate(name, listWidth - labelX - 3 * iconSpacing - 10, g);

		if(hasFocus)
		{
			g.setColor(0xF2F5FB);
			g.fillRect(x + 3 * iconSpacing + labelX, y + 1,
				g.getFont().stringWidth(displayName) + 3, rowHeight - 2);
			g.setColor(0x335599);
			g.drawRect(x + 3 * iconSpacing + labelX, y + 1,
				g.getFont().stringWidth(displayName) + 3, rowHeight - 2);
		}
		if(presence == 1)
		{
			// The mig33 label uses images 10 to 12 and 9, the MSN label 15 to 17 and 14, and any
			// other label 20 to 22 and 19.
			g.drawImage(network.equals("mig33") ? owner.getImage(10) :
				(network.equals("MSN") ? owner.getImage(15) :
				owner.getImage(20)), x + 2 * iconSpacing, y + rowHeight / 2, Graphics.LEFT | Graphics.VCENTER);
		}
		else if(presence == 4)
		{
			g.drawImage(network.equals("mig33") ? owner.getImage(11) : (network.equals("MSN") ?
				owner.getImage(16) : owner.getImage(21)), x + 2 * iconSpacing, y + rowHeight / 2, Graphics.LEFT | Graphics.VCENTER);
		}
		else if(presence == 3)
		{
			g.drawImage(network.equals("mig33") ? owner.getImage(12) :
				(network.equals("MSN") ? owner.getImage(17) :
				owner.getImage(22)), x + 2 * iconSpacing, y + rowHeight / 2, Graphics.LEFT | Graphics.VCENTER);
		}
		else if(presence == 99)
		{
			g.drawImage(network.equals("mig33") ? owner.getImage(9) :
				(network.equals("MSN") ? owner.getImage(14) :
				owner.getImage(19)), x + 2 * iconSpacing, y + rowHeight / 2, Graphics.LEFT | Graphics.VCENTER);
		}
		g.setColor(0x000000);
		g.drawString(displayName, x + 3 * iconSpacing + labelX + 2, y + rowHeight / 2 - ChatScreen.getFontHeight(g) / 2, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Reassigns the same defaults as the static block. rowHeight and items are not restored, so
	 * the constructor must run again before use.
	 */
	public static void staticClinitSuperClone()
	{
		MultiME.classLoaded("bh");
		margin = 2;
		iconGap = 3;
		listHeight = ChatScreen.screenHeight - 2 * margin;
		listWidth = ChatScreen.screenWidth - 2 * margin;
		iconSpacing = 4;
		topIndex = 0;
		lastMode = TOP_DOWN;
		labelX = 12;
		needsRepaint = false;
	}

	public static void staticSuperCleaningRoutine()
	{
		// Zeroes every static field and drops items; any method that then locks or reads items
		// throws NullPointerException until the constructor runs.
		rowHeight = 0;
		margin = 0;
		iconGap = 0;
		listHeight = 0;
		listWidth = 0;
		iconSpacing = 0;
		topIndex = 0;
		lastMode = 0;
		labelX = 0;
		needsRepaint = false;
		items = null;
		focusIndex = 0;
	}
}
