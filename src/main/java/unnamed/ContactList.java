/*
 * Keeps one shared, ordered list of chat items and draws a scrolling window over it. The list
 * holds group headers (type 0), each followed by its contacts (type 1), and a type 3 row. The
 * list, topIndex, focusIndex and scrollMode are static and shared by every instance; bottomIndex
 * belongs to each instance, and every method that reads or changes the list locks items.
 * Navigation moves topIndex and focusIndex, then calls updateVisibleRange to work out bottomIndex,
 * skipping contacts of collapsed groups. updateStatus, renameGroup and clearNetworkStatus work by
 * removing items and inserting them again, and paint draws top-down or bottom-up depending on
 * where focus sits.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import multime.MultiME;

public final class ContactList
{
	/**
	 * Screen that supplies the font height, images, selected group, showOffline flag and presence
	 * updates.
	 */
	private ChatScreen canvas;
	/**
	 * Pixel height of every row: the canvas font height plus 6, but never below indent + 1 (13
	 * with the default indent of 12).
	 */
	public static int rowHeight;
	public static int margin;
	public static int padding;
	/**
	 * Drawable area is the screen size minus margin on both sides, so a 176-pixel-tall screen
	 * gives 172.
	 */
	public static int viewHeight;
	public static int viewWidth;
	public static int iconGap;
	/**
	 * Index of the last row in view, recomputed by updateVisibleRange and the scroll methods;
	 * unlike topIndex it is per instance.
	 */
	public int bottomIndex = 0;
	public static int topIndex;
	/**
	 * Drawing direction chosen by the last paint, reused while focus is strictly between the top
	 * and bottom rows.
	 */
	private static int scrollMode;
	private static int indent;
	/**
	 * When set, the next paint draws top-down regardless of focus and then clears the flag.
	 */
	private static boolean needsRepaint;
	/**
	 * Backing list, created by the constructor; it is also the lock every list operation
	 * synchronizes on.
	 */
	private static Vector items;
	private static int focusIndex;

	/**
	 * Same defaults that staticClinitSuperClone restores; view sizes are taken from ChatScreen's
	 * static screen size when the class loads.
	 */
	static
	{
		MultiME.classLoaded("bw");
		margin = 2;
		padding = 3;
		viewHeight = ChatScreen.screenHeight - (2 * margin);
		viewWidth = ChatScreen.screenWidth - (2 * margin);
		iconGap = 4;
		topIndex = 0;
		scrollMode = 0;
		indent = 12;
		needsRepaint = false;
	}

	/**
	 * Replaces the shared list with a new one holding only a default ChatItem, so building another
	 * ContactList discards what earlier instances showed.
	 */
	public ContactList(final ChatScreen canvas)
	{
		this.canvas = canvas;
		ContactList.items = new Vector();
		focusIndex = 0;
		rowHeight = this.canvas.fontHeight + 6;
		if (rowHeight < indent + 1)
		{
			rowHeight = indent + 1;
		}
		ContactList.items.addElement(new ChatItem());
	}

	public static void setNeedsRepaint(final boolean needsRepaint)
	{
		ContactList.needsRepaint = needsRepaint;
	}

	/**
	 * Focuses the last visible row, then walks upwards spending one rowHeight per visible row to
	 * find topIndex. With viewHeight 100 and rowHeight 20 the loop runs for space 100, 80, 60, 40,
	 * 20 and 0, six steps, so topIndex ends five rows above the focused row. The inner do-while
	 * loops stop only at a non-contact row, so a header must sit above any run of hidden contacts.
	 */
	public final void scrollToBottom()
	{
		synchronized (items)
		{
			int bottom = items.size() - 1;
			// hidden contacts of a collapsed group take no row
			if (getItem(bottom).getType() == 1 && getItem(bottom).getContact().groupState == 1)
			{
				do
				{
					--bottom;
				}
				while (getItem(bottom).getType() == 1);
			}
			bottomIndex = bottom;
			focusIndex = bottom;
			for (int space = viewHeight; space >= 0 && bottom >= 0; space -= rowHeight, --bottom)
			{
				if (getItem(bottom).getType() == 1 && getItem(bottom).getContact().groupState == 1)
				{
					do
					{
						--bottom;
					}
					while (getItem(bottom).getType() == 1);
				}
			}
			topIndex = bottom + 1;
		}
	}

	/**
	 * Page down. If focus is not yet on the bottom row, the first press only moves focus there.
	 */
	public final void scrollDown()
	{
		synchronized (items)
		{
			if (getFocusIndex() != bottomIndex)
			{
				focusIndex = bottomIndex;
			}
			else
			{
				// The old bottom row becomes the new top, and rows are counted forward until the
				// view is full; a collapsed header adds its contactCount so its contacts are
				// passed over.
				topIndex = bottomIndex;
				int used = 0;
				int bottom = bottomIndex;
				for (; used < viewHeight && bottom <= items.size() - 1; used += rowHeight, ++bottom)
				{
					if (getItem(bottom).getType() == 0 && getItem(bottom).getGroup().collapsed)
					{
						bottom += getItem(bottom).getGroup().contactCount;
					}
				}
				// When the rows after bottomIndex cannot fill a whole page, scrollToBottom is used
				// instead, so the last page stays full.
				if (used < viewHeight)
				{
					this.scrollToBottom();
				}
				else
				{
					bottomIndex = bottom - 1;
					focusIndex = bottom - 1;
				}
			}
		}
	}

	public final void scrollToTop()
	{
		synchronized (items)
		{
			topIndex = 0;
			focusIndex = 0;
			this.updateVisibleRange(topIndex);
		}
	}

	/**
	 * Page up, mirroring scrollDown: a first press moves focus to the top row, later presses count
	 * rows backwards, and hidden contacts (groupState 1) cost no space.
	 */
	public final void scrollUp()
	{
		synchronized (items)
		{
			if (getFocusIndex() != topIndex)
			{
				focusIndex = topIndex;
			}
			else
			{
				bottomIndex = topIndex;
				int space = viewHeight;
				int index = topIndex;
				while (space >= 0 && index >= 0)
				{
					if (getItem(index).getType() == 1)
					{
						if (getItem(index).getContact().groupState != 1)
						{
							space -= rowHeight;
						}
					}
					else
					{
						space -= rowHeight;
					}
					--index;
				}
				// Space left over means the rows above could not fill a page, so the view snaps to
				// the very top.
				if (space >= 0)
				{
					this.scrollToTop();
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
	 * At the bottom edge the window slides down one selectable row. If nextSelectable finds
	 * nothing after bottomIndex, it returns its argument, and focus wraps to the top.
	 */
	public final void moveFocusDown()
	{
		synchronized (items)
		{
			if (getFocusIndex() >= bottomIndex)
			{
				if (nextSelectable(bottomIndex) == bottomIndex)
				{
					this.scrollToTop();
					return;
				}
				topIndex = nextSelectable(topIndex);
			}
			focusIndex = nextSelectable(getFocusIndex());
			this.updateVisibleRange(topIndex);
		}
	}

	/**
	 * From index 0 focus wraps to the bottom. At the top edge, focus and topIndex both step back
	 * one selectable row and a repaint is flagged.
	 */
	public final void moveFocusUp()
	{
		synchronized (items)
		{
			if (getFocusIndex() > 0)
			{
				if (getFocusIndex() == topIndex)
				{
					focusIndex = (topIndex = previousSelectable(topIndex));
					ContactList.setNeedsRepaint(true);
				}
				else
				{
					focusIndex = previousSelectable(getFocusIndex());
				}
				this.updateVisibleRange(topIndex);
			}
			else
			{
				this.scrollToBottom();
			}
		}
	}

	/**
	 * Returns the row before index, stepping back over hidden contacts. With items [header,
	 * hidden, hidden, header], previousSelectable(3) steps back to 1 and returns 0. An index past
	 * the end just yields index - 1, which lets adjustIndex pull focus back after a removal. Any
	 * index inside the list must be at least 1, because item index - 1 is read.
	 */
	private int previousSelectable(int index)
	{
		synchronized (items)
		{
			if (index > items.size() - 1)
			{
				return index - 1;
			}
			if (getItem(index - 1).getType() == 1)
			{
				for (; getItem(index - 1).getType() == 1 && getItem(index - 1).getContact().groupState == 1; --index)
				{
				}
			}
			else if (getItem(index).getType() == 3)
			{
				return index;
			}
			return index - 1;
		}
	}

	/**
	 * Steps forward over hidden contacts to the next row that can be shown. If only hidden
	 * contacts remain to the end, or index is already last, the start index comes back unchanged.
	 */
	private int nextSelectable(int index)
	{
		synchronized (items)
		{
			if (index + 1 <= items.size() - 1)
			{
				final int start = index;
				if (getItem(index + 1).getType() == 1)
				{
					for (; index + 1 <= items.size() - 1 && getItem(index + 1).getType() == 1 && getItem(index + 1).getContact().groupState == 1; ++index)
					{
					}
				}
				if (index + 1 > items.size() - 1)
				{
					return start;
				}
				return index + 1;
			}
			return index;
		}
	}

	/**
	 * Pulls an index that fell off the end of the list (for example after the last row was
	 * removed) back onto the previous selectable row.
	 */
	private int adjustIndex(final int index)
	{
		synchronized (items)
		{
			if (index > items.size() - 1)
			{
				return this.previousSelectable(index);
			}
			return index;
		}
	}

	/**
	 * For a contact, the owning header is found with a probe ChatItem carrying only the group id,
	 * and updateCount(1, 1) is called on it before the row is removed.
	 */
	public final void removeItem(final ChatItem listItem)
	{
		synchronized (items)
		{
			final int indexOfItem = indexOfItem(listItem);
			if (listItem.getType() == 1)
			{
				getItem(this.indexOfItem(new ChatItem(new GroupInfo("", listItem.getContact().groupId, false, 0)))).getGroup().updateCount(1, 1);
			}
			items.removeElementAt(indexOfItem);
			// Rows above the removed one shift up by one, so topIndex and focus step back when
			// they were below it. Focus is then clamped in case it pointed at the old last row.
			if (indexOfItem < topIndex)
			{
				topIndex = previousSelectable(topIndex);
			}
			if (indexOfItem < getFocusIndex())
			{
				focusIndex = previousSelectable(getFocusIndex());
			}
			focusIndex = this.adjustIndex(getFocusIndex());
			this.updateVisibleRange(topIndex);
		}
	}

	/**
	 * Places an item in sorted position, then fixes the indices. A group goes before the first
	 * header whose lower-cased name sorts after its own, so headers stay in case-insensitive
	 * order; other rows are passed over. A contact whose group header is absent ends up at the end
	 * of the list; any other type goes first.
	 */
	public final void insertItem(final ChatItem listItem, final boolean focus, final boolean hidden)
	{
		synchronized (items)
		{
			int n = 0;
			if (listItem.getType() == 0)
			{
				for (n = 0; n < items.size() && (getItem(n).getType() != 0 || getItem(n).getGroup().name.toLowerCase().compareTo(listItem.getGroup().name.toLowerCase()) < 0); ++n)
				{
				}
			}
			else if (listItem.getType() == 1)
			{
				while (n < items.size())
				{
					if (getItem(n).getType() == 0 && getItem(n).getGroup().id == listItem.getContact().groupId)
					{
						// The group count is updated and, unless the contact is hidden, the group
						// is expanded; a group's first contact goes straight after its header.
						getItem(n).getGroup().updateCount(0, 1);
						if (!hidden)
						{
							getItem(n).getGroup().collapsed = false;
						}
						if (getItem(n).getGroup().contactCount == 1)
						{
							++n;
							break;
						}
						++n;
						if (!hidden)
						{
							// Expanding the group tags its existing contacts with 0 via markGroup,
							// starting at the first row after the header.
							this.markGroup(0, n);
						}
						// Contacts with presence other than 99 are kept by name ahead of
						// presence-99 contacts, which follow by name. In a block [Ann 1, Zed 1,
						// Bob 99], Carl with presence 1 goes before Zed, and Amy with presence 99
						// skips Ann and Zed and goes before Bob.
						if (listItem.getContact().presence != 99)
						{
							while (n <= items.size() - 1 && getItem(n).getType() == 1 && getItem(n).getContact().presence != 99 && getItem(n).getContact().name.toLowerCase().compareTo(listItem.getContact().name.toLowerCase()) < 0)
							{
								++n;
							}
							break;
						}
						while (n <= items.size() - 1 && getItem(n).getType() == 1 && getItem(n).getContact().presence != 99)
						{
							++n;
						}
						while (n <= items.size() - 1 && getItem(n).getType() == 1 && getItem(n).getContact().name.toLowerCase().compareTo(listItem.getContact().name.toLowerCase()) < 0)
						{
							++n;
						}
						break;
					}
					else
					{
						++n;
					}
				}
			}
			items.insertElementAt(listItem, n);
			// Without focus, rows at or after n shift down by one, so topIndex and focus step
			// forward, and the window scrolls one more row if focus slipped past bottomIndex. With
			// focus, the new row becomes both top and focus.
			if (!focus)
			{
				if (n <= topIndex)
				{
					topIndex = nextSelectable(topIndex);
				}
				if (n <= getFocusIndex())
				{
					focusIndex = nextSelectable(getFocusIndex());
				}
				this.updateVisibleRange(topIndex);
				if (bottomIndex < getFocusIndex())
				{
					topIndex = nextSelectable(topIndex);
					this.updateVisibleRange(topIndex);
				}
			}
			else
			{
				focusIndex = (topIndex = n);
				ContactList.setNeedsRepaint(true);
				this.updateVisibleRange(topIndex);
			}
		}
	}

	public final void setFocusIndex(final int index)
	{
		synchronized (items)
		{
			topIndex = index;
			focusIndex = index;
			this.updateVisibleRange(topIndex);
			ContactList.setNeedsRepaint(true);
		}
	}

	/**
	 * Counts one rowHeight per row from start until viewHeight is spent or the list ends, then
	 * sets bottomIndex to the last row counted. With viewHeight 100, rowHeight 20 and nothing
	 * collapsed, start 0 runs five steps and sets bottomIndex to 4. The result is true, and a
	 * repaint is flagged, when the rows do not fill the view.
	 */
	private boolean updateVisibleRange(final int start)
	{
		synchronized (items)
		{
			int space = viewHeight;
			int index = start;
			for (; space > 0 && index <= items.size() - 1; space -= rowHeight, ++index)
			{
				if (getItem(index).getType() == 0 && getItem(index).getGroup().contactCount > 0 && getItem(index).getGroup().collapsed)
				{
					// A collapsed group that ends the list counts as one row and stops the scan,
					// leaving bottomIndex on its header.
					if (index + getItem(index).getGroup().contactCount == items.size() - 1)
					{
						space -= rowHeight;
						++index;
						break;
					}
					// A collapsed group's contacts are jumped over only while another row still
					// fits.
					if (space - rowHeight > 0)
					{
						index += getItem(index).getGroup().contactCount;
					}
				}
			}
			bottomIndex = index - 1;
			if (space > 0)
			{
				ContactList.setNeedsRepaint(true);
				return true;
			}
			return false;
		}
	}

	/**
	 * A new name changes the group's sorted place, so the header and its contacts are removed and
	 * inserted again. Contacts are first copied into new ChatItems, then removed from last to
	 * first so the indices of those not yet removed stay valid. The header is reinserted before
	 * its contacts so they find it, and focus finally lands on the header.
	 */
	public final void renameGroup(final String name)
	{
		synchronized (items)
		{
			this.canvas.selectedGroup.name = name;
			final int indexOfItem = this.indexOfItem(new ChatItem(this.canvas.selectedGroup));
			final Vector<ChatItem> contactsInGroup = new Vector<ChatItem>();
			if (this.canvas.selectedGroup.contactCount > 0)
			{
				for (int i = indexOfItem + 1; i <= indexOfItem + this.canvas.selectedGroup.contactCount; ++i)
				{
					contactsInGroup.addElement(new ChatItem(getItem(i).getContact()));
				}
				for (int j = indexOfItem + this.canvas.selectedGroup.contactCount; j > indexOfItem; --j)
				{
					this.removeItem(getItem(j));
				}
			}
			this.removeItem(new ChatItem(this.canvas.selectedGroup));
			this.insertItem(new ChatItem(this.canvas.selectedGroup), true, this.canvas.selectedGroup.collapsed);
			for (int k = 0; k < contactsInGroup.size(); ++k)
			{
				this.insertItem(contactsInGroup.elementAt(k), true, this.canvas.selectedGroup.collapsed);
			}
			this.setFocusIndex(this.indexOfItem(new ChatItem(this.canvas.selectedGroup)));
		}
	}

	/**
	 * Updates the first contact with contactId and moves it to its new sorted place. A presence
	 * argument of -1 leaves that network's attribute unchanged.
	 */
	public final void updateStatus(final int contactId, final int nativePresence, final int msnPresence, final int yahooPresence)
	{
		synchronized (items)
		{
			for (int i = 0; i < items.size(); ++i)
			{
				if (getItem(i).getType() == 1 && getItem(i).getContact().id == contactId)
				{
					boolean focused = false;
					final Contact contact = getItem(i).getContact();
					if (nativePresence != -1)
					{
						contact.setAttribute(58, "" + nativePresence);
					}
					if (msnPresence != -1)
					{
						contact.setAttribute(60, "" + msnPresence);
					}
					if (yahooPresence != -1)
					{
						contact.setAttribute(76, "" + yahooPresence);
					}
					// The shown presence comes from the first account, in mig, msn, yahoo order,
					// whose presence is not 99; failing that, from the first account that exists;
					// with no account it is 99. For example, with no mig account, msnPresence 99
					// and yahooPresence 1, the yahoo value 1 is chosen.
					byte presence;
					if (contact.migAccount != null && contact.migPresence != 99)
					{
						presence = contact.migPresence;
					}
					else if (contact.msnAccount != null && contact.msnPresence != 99)
					{
						presence = contact.msnPresence;
					}
					else if (contact.yahooAccount != null && contact.yahooPresence != 99)
					{
						presence = contact.yahooPresence;
					}
					else if (contact.migAccount != null)
					{
						presence = contact.migPresence;
					}
					else if (contact.msnAccount != null)
					{
						presence = contact.msnPresence;
					}
					else if (contact.yahooAccount != null)
					{
						presence = contact.yahooPresence;
					}
					else
					{
						presence = 99;
					}
					this.canvas.updatePresence(contactId, presence);
					contact.setAttribute(69, "" + presence);
					// Records whether the contact held focus, so the reinsertion can keep focus on
					// it.
					if (i == getFocusIndex())
					{
						focused = true;
					}
					// The contact is dropped, and not reinserted, when it has no mig or other
					// account, every msn or yahoo account it has is at 99, and offline contacts
					// are not shown.
					if (contact.otherAccount == null && contact.migAccount == null && ((contact.msnAccount != null && contact.msnPresence == 99 && contact.yahooAccount == null) || (contact.yahooAccount != null && contact.yahooPresence == 99 && contact.msnAccount == null) || (contact.msnAccount != null && contact.msnPresence == 99 && contact.yahooAccount != null && contact.yahooPresence == 99)) && !this.canvas.showOffline)
					{
						this.removeItem(getItem(i));
					}
					else
					{
						this.removeItem(getItem(i));
						this.insertItem(new ChatItem(contact), focused, contact.groupState == 1);
					}
					break;
				}
			}
		}
	}

	/**
	 * Resets the list to just the default item; topIndex, focusIndex and bottomIndex are left as
	 * they were.
	 */
	public static void clearItems()
	{
		synchronized (items)
		{
			items.removeAllElements();
			items.addElement(new ChatItem());
		}
	}

	/**
	 * Writes tag into attribute 70 of each consecutive contact from index onward. The do-while
	 * writes at least one row, so index must point at a contact.
	 */
	private void markGroup(final int tag, int index)
	{
		synchronized (items)
		{
			do
			{
				getItem(index).getContact().setAttribute(70, "" + tag);
				++index;
			}
			while (index <= items.size() - 1 && getItem(index).getType() == 1);
		}
	}

	/**
	 * Network 1 selects contacts with an msnAccount and network 2 those with a yahooAccount. They
	 * are gathered first because removeItem changes the list while it is being walked.
	 */
	public final void clearNetworkStatus(final int network)
	{
		synchronized (items)
		{
			final Vector<ChatItem> networkContacts = new Vector<ChatItem>();
			for (int i = 0; i < items.size(); ++i)
			{
				if (getItem(i).getType() == 1)
				{
					if (network == 1 && getItem(i).getContact().msnAccount != null)
					{
						networkContacts.addElement(getItem(i));
					}
					else if (network == 2 && getItem(i).getContact().yahooAccount != null)
					{
						networkContacts.addElement(getItem(i));
					}
				}
			}
			for (int j = 0; j < networkContacts.size(); ++j)
			{
				final ChatItem listItem = networkContacts.elementAt(j);
				listItem.getContact().setAttribute((network == 1) ? 60 : 76, "99");
				// A contact left with no mig or other account, and without both msn and yahoo
				// accounts, is removed for good.
				if (listItem.getContact().migAccount == null && listItem.getContact().otherAccount == null && (listItem.getContact().msnAccount == null || listItem.getContact().yahooAccount == null))
				{
					this.removeItem(listItem);
				}
				else
				{
					this.removeItem(listItem);
					// Attribute 69 is rebuilt from 99: a mig account's presence applies first, and
					// the msn and yahoo values apply only while presence still reads 99.
					listItem.getContact().setAttribute(69, "99");
					if (listItem.getContact().migAccount != null)
					{
						listItem.getContact().setAttribute(69, "" + listItem.getContact().migPresence);
					}
					if (listItem.getContact().msnAccount != null && listItem.getContact().presence == 99)
					{
						listItem.getContact().setAttribute(69, "" + listItem.getContact().msnPresence);
					}
					if (listItem.getContact().yahooAccount != null && listItem.getContact().presence == 99)
					{
						listItem.getContact().setAttribute(69, "" + listItem.getContact().yahooPresence);
					}
					this.insertItem(listItem, false, listItem.getContact().groupState == 1);
				}
			}
			// The view is sent back to the top because the removals and insertions may have moved
			// every index.
			topIndex = (focusIndex = 0);
			this.updateVisibleRange(0);
		}
	}

	public final int indexOfContact(final int contactId)
	{
		synchronized (items)
		{
			for (int i = 0; i < items.size(); ++i)
			{
				if (getItem(i).getType() == 1 && getItem(i).getContact().id == contactId)
				{
					return i;
				}
			}
			return -1;
		}
	}

	public final int indexOfGroup(final int groupId)
	{
		synchronized (items)
		{
			for (int i = 0; i < items.size(); ++i)
			{
				if (getItem(i).getType() == 0 && getItem(i).getGroup().id == groupId)
				{
					return i;
				}
			}
			return -1;
		}
	}

	/**
	 * Finds an item by ids only, so probe ChatItems built from an id match real rows. A contact is
	 * searched only in the run of contacts after a header with its groupId; a group matches on its
	 * id. When nothing matches, the result is items.size().
	 */
	private int indexOfItem(final ChatItem listItem)
	{
		synchronized (items)
		{
			int i = 0;
			while (i < items.size())
			{
				if (getItem(i).getType() == 0)
				{
					if (listItem.getType() == 1)
					{
						if (getItem(i).getGroup().id == listItem.getContact().groupId)
						{
							for (++i; getItem(i).getType() == 1; ++i)
							{
								if (getItem(i).getContact().id == listItem.getContact().id)
								{
									return i;
								}
							}
						}
					}
					else if (listItem.getType() == 0 && getItem(i).getGroup().id == listItem.getGroup().id)
					{
						return i;
					}
				}
				++i;
			}
			return i;
		}
	}

	public static int getFocusIndex()
	{
		return focusIndex;
	}

	/**
	 * Starts at index 1 to pass over the default item the list always begins with.
	 */
	public final Vector getGroups()
	{
		synchronized (items)
		{
			final Vector<GroupInfo> groups = new Vector<GroupInfo>();
			for (int i = 1; i < items.size(); ++i)
			{
				if (getItem(i).getType() == 0)
				{
					groups.addElement(getItem(i).getGroup());
				}
			}
			return groups;
		}
	}

	/**
	 * Takes no lock itself; the callers here already hold items.
	 */
	public static ChatItem getItem(final int index)
	{
		return (ChatItem) items.elementAt(index);
	}

	/**
	 * The collapsed flag is set on the focused item's group, while contacts are tagged from index
	 * + 1, so index should be that header and the group should have at least one contact.
	 */
	public final void setGroupCollapsed(final boolean collapsed, final int index)
	{
		synchronized (items)
		{
			getItem(focusIndex).getGroup().collapsed = collapsed;
			this.markGroup(collapsed ? 1 : 0, index + 1);
			this.updateVisibleRange(topIndex);
		}
	}

	/**
	 * Draws the background image centred, then picks a direction. A pending repaint or focus on
	 * the top row means top-down. Focus on bottomIndex re-measures from topIndex and draws
	 * bottom-up only when the rows overflow, so the focused last row rests on the bottom edge.
	 * Focus in between keeps the previous direction.
	 */
	public final void paint(final Graphics graphics)
	{
		synchronized (items)
		{
			// 0 draws downwards from topIndex, 1 draws upwards from bottomIndex
			int mode = 0;
			final int x = ContactList.margin;
			final int y = ChatScreen.listTop + ContactList.margin + 2;
			graphics.drawImage(this.canvas.getImage(100), x + viewWidth / 2, y + viewHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
			if (needsRepaint)
			{
				ContactList.setNeedsRepaint(false);
			}
			else if (topIndex != bottomIndex)
			{
				if (getFocusIndex() == bottomIndex)
				{
					int space = viewHeight;
					for (int i = topIndex; space > 0 && i <= bottomIndex; space -= rowHeight, ++i)
					{
						if (getItem(i).getType() == 0 && getItem(i).getGroup().contactCount > 0 && getItem(i).getGroup().collapsed)
						{
							i += getItem(i).getGroup().contactCount;
						}
					}
					if (space > 0)
					{
						mode = 0;
					}
					else
					{
						mode = 1;
					}
				}
				else if (getFocusIndex() != topIndex)
				{
					if (scrollMode == 0)
					{
						mode = 0;
					}
					else
					{
						mode = 1;
					}
				}
			}
			scrollMode = mode;
			if (mode == 0)
			{
				// Top-down drawing: a collapsed header passes over its contacts, and the arrows
				// show more rows below (position past viewHeight) or rows above topIndex.
				int position = 0;
				int index = topIndex;
				while (position < viewHeight && index <= items.size() - 1)
				{
					if (getItem(index).getType() == 0)
					{
						drawGroupRow(x, y + position, index == getFocusIndex(), getItem(index).getGroup().name, getItem(index).getGroup().collapsed, graphics);
						if (getItem(index).getGroup().contactCount > 0 && getItem(index).getGroup().collapsed)
						{
							index += getItem(index).getGroup().contactCount;
						}
					}
					else if (getItem(index).getType() == 1)
					{
						final Contact contact = getItem(index).getContact();
						// The network label picks the icon set. The default label stays unless the
						// mig account is missing or at 99; then the first msn or yahoo account not
						// at 99 wins; with no mig account, the first msn or yahoo account that
						// exists wins.
						String network = "mig33";
						if (contact.migAccount == null || contact.migPresence == 99)
						{
							if (contact.msnAccount != null && contact.msnPresence != 99)
							{
								network = "MSN";
							}
							else if (contact.yahooAccount != null && contact.yahooPresence != 99)
							{
								network = "Yahoo!";
							}
							else if (contact.migAccount == null)
							{
								if (contact.msnAccount != null)
								{
									network = "MSN";
								}
								else if (contact.yahooAccount != null)
								{
									network = "Yahoo!";
								}
							}
						}
						drawContactRow(x, y + position, index == getFocusIndex(), contact.name, contact.presence, graphics, network);
					}
					else if (getItem(index).getType() == 3)
					{
						drawGroupRow(x, y + position, index == getFocusIndex(), null, false, graphics);
					}
					position += rowHeight;
					++index;
				}
				if (position > viewHeight)
				{
					ChatScreen.drawDownArrow(graphics, x + viewWidth - 10, y + viewHeight - 8);
				}
				if (topIndex != 0)
				{
					ChatScreen.drawUpArrow(graphics, x + viewWidth - 6, y + 2);
				}
			}
			else
			{
				// Bottom-up drawing starts just above the bottom edge and places each row above
				// position. Contacts with groupState other than 0 are skipped without using space,
				// which is how collapsed groups are left out in this direction.
				int position = viewHeight - margin - 2;
				int index = bottomIndex;
				while (position > 0 && index >= 0)
				{
					if (getItem(index).getType() == 0)
					{
						drawGroupRow(x, y + position - rowHeight, index == getFocusIndex(), getItem(index).getGroup().name, getItem(index).getGroup().collapsed, graphics);
						position -= rowHeight;
					}
					else if (getItem(index).getType() == 1)
					{
						final Contact contact = getItem(index).getContact();
						String network = "mig33";
						if (contact.migAccount == null || contact.migPresence == 99)
						{
							if (contact.msnAccount != null && contact.msnPresence != 99)
							{
								network = "MSN";
							}
							else if (contact.yahooAccount != null && contact.yahooPresence != 99)
							{
								network = "Yahoo!";
							}
							else if (contact.migAccount == null)
							{
								if (contact.msnAccount != null)
								{
									network = "MSN";
								}
								else if (contact.yahooAccount != null)
								{
									network = "Yahoo!";
								}
							}
						}
						if (contact.groupState == 0)
						{
							drawContactRow(x, y + position - rowHeight, index == getFocusIndex(), contact.name, contact.presence, graphics, network);
							position -= rowHeight;
						}
					}
					else if (getItem(index).getType() == 3)
					{
						drawGroupRow(x, y + position - rowHeight, index == getFocusIndex(), null, false, graphics);
						position -= rowHeight;
					}
					--index;
				}
				if (position < 0)
				{
					ChatScreen.drawUpArrow(graphics, x + viewWidth - 6, y + 2);
				}
				// A down arrow appears when rows follow bottomIndex, except when the only rows
				// left are the hidden contacts of a collapsed group that ends the list.
				if (bottomIndex + 1 <= items.size() - 1)
				{
					if (getItem(bottomIndex + 1).getType() == 0)
					{
						ChatScreen.drawDownArrow(graphics, x + viewWidth - 10, y + viewHeight - 8);
					}
					else if (getItem(bottomIndex).getType() == 1)
					{
						ChatScreen.drawDownArrow(graphics, x + viewWidth - 10, y + viewHeight - 8);
					}
					else if (!getItem(bottomIndex).getGroup().collapsed)
					{
						ChatScreen.drawDownArrow(graphics, x + viewWidth - 10, y + viewHeight - 8);
					}
					else if (getItem(bottomIndex).getGroup().contactCount + bottomIndex != items.size() - 1)
					{
						ChatScreen.drawDownArrow(graphics, x + viewWidth - 10, y + viewHeight - 8);
					}
				}
			}
		}
	}

	/**
	 * A null name draws the type 3 row labelled "Chat Rooms" in black with image 2. Otherwise the
	 * group name is drawn in blue with image 5 when collapsed or image 6 when expanded. With
	 * padding 3 and indent 12, the focus box starts at x + 18 and the text at x + 20.
	 */
	private void drawGroupRow(final int x, final int y, final boolean focused, final String name, final boolean collapsed, final Graphics graphics)
	{
		graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, focused ? Font.STYLE_BOLD : Font.STYLE_PLAIN, Font.SIZE_SMALL));
		final int fontHeight = ChatScreen.getFontHeight(graphics);
		final String label = ChatScreen.truncate((name != null) ? name : "Chat Rooms", viewWidth - 2 * padding - indent - ((name != null) ? 10 : 4), graphics);
		if (focused)
		{
			graphics.setColor(242, 245, 251);
			graphics.fillRect(x + 2 * padding + indent, y + 1, graphics.getFont().stringWidth(label) + 3, rowHeight - 2);
			graphics.setColor(51, 85, 153);
			graphics.drawRect(x + 2 * padding + indent, y + 1, graphics.getFont().stringWidth(label) + 3, rowHeight - 2);
		}
		if (name != null)
		{
			graphics.setColor(51, 85, 153);
			graphics.drawString(label, x + 2 * padding + indent + 2, y + rowHeight / 2 - fontHeight / 2, Graphics.TOP | Graphics.LEFT);
			graphics.drawImage(collapsed ? this.canvas.getImage(5) : this.canvas.getImage(6), x + padding, y + rowHeight / 2, Graphics.VCENTER | Graphics.LEFT);
		}
		else
		{
			graphics.setColor(0, 0, 0);
			graphics.drawString(label, x + 2 * padding + indent + 2, y + rowHeight / 2 - fontHeight / 2, Graphics.TOP | Graphics.LEFT);
			graphics.drawImage(this.canvas.getImage(2), x + padding, y + rowHeight / 2, Graphics.VCENTER | Graphics.LEFT);
		}
	}

	/**
	 * The icon is chosen by presence (1, 4, 3 or 99) and by the network label; any other presence
	 * draws no icon. With iconGap 4 and indent 12, the text starts at x + 26.
	 */
	private void drawContactRow(final int x, final int y, final boolean focused, final String name, final int presence, final Graphics graphics, final String network)
	{
		graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, focused ? Font.STYLE_BOLD : Font.STYLE_PLAIN, Font.SIZE_SMALL));
		final String label = ChatScreen.truncate(name, viewWidth - indent - 3 * iconGap - 10, graphics);
		if (focused)
		{
			graphics.setColor(242, 245, 251);
			graphics.fillRect(x + 3 * iconGap + indent, y + 1, graphics.getFont().stringWidth(label) + 3, rowHeight - 2);
			graphics.setColor(51, 85, 153);
			graphics.drawRect(x + 3 * iconGap + indent, y + 1, graphics.getFont().stringWidth(label) + 3, rowHeight - 2);
		}
		if (presence == 1)
		{
			graphics.drawImage(network.equals("mig33") ? this.canvas.getImage(10) : (network.equals("MSN") ? this.canvas.getImage(15) : this.canvas.getImage(20)), x + 2 * iconGap, y + rowHeight / 2, Graphics.VCENTER | Graphics.LEFT);
		}
		else if (presence == 4)
		{
			graphics.drawImage(network.equals("mig33") ? this.canvas.getImage(11) : (network.equals("MSN") ? this.canvas.getImage(16) : this.canvas.getImage(21)), x + 2 * iconGap, y + rowHeight / 2, Graphics.VCENTER | Graphics.LEFT);
		}
		else if (presence == 3)
		{
			graphics.drawImage(network.equals("mig33") ? this.canvas.getImage(12) : (network.equals("MSN") ? this.canvas.getImage(17) : this.canvas.getImage(22)), x + 2 * iconGap, y + rowHeight / 2, Graphics.VCENTER | Graphics.LEFT);
		}
		else if (presence == 99)
		{
			graphics.drawImage(network.equals("mig33") ? this.canvas.getImage(9) : (network.equals("MSN") ? this.canvas.getImage(14) : this.canvas.getImage(19)), x + 2 * iconGap, y + rowHeight / 2, Graphics.VCENTER | Graphics.LEFT);
		}
		graphics.setColor(0, 0, 0);
		graphics.drawString(label, x + 3 * iconGap + indent + 2, y + rowHeight / 2 - ChatScreen.getFontHeight(graphics) / 2, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Restores the same static defaults as the static initializer. rowHeight and items are not
	 * restored, so a constructor must run again before the list is used.
	 */
	public static void staticClinitSuperClone()
	{
		MultiME.classLoaded("bw");
		margin = 2;
		padding = 3;
		viewHeight = ChatScreen.screenHeight - (2 * margin);
		viewWidth = ChatScreen.screenWidth - (2 * margin);
		iconGap = 4;
		topIndex = 0;
		scrollMode = 0;
		indent = 12;
		needsRepaint = false;
	}

	/**
	 * Zeroes every static value and drops the list. Until a constructor runs again, any method
	 * that locks on items throws NullPointerException.
	 */
	public static void staticSuperCleaningRoutine()
	{
		rowHeight = 0;
		margin = 0;
		padding = 0;
		viewHeight = 0;
		viewWidth = 0;
		iconGap = 0;
		topIndex = 0;
		scrollMode = 0;
		indent = 0;
		needsRepaint = false;
		items = null;
		focusIndex = 0;
	}
}
