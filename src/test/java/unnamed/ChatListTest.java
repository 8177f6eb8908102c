/*
 * Drives the running list the way a user would, by inserting rows through the RunningChat helpers
 * and pressing game keys, then checks row order with rows(), focus with getFocusIndex and what is
 * drawn with pixels from painted(). Each test starts from a list holding just the Chat Rooms row
 * at index 0, with focus and top at 0.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;

public class ChatListTest extends RunningChat
{
	private static final int HIGHLIGHT = 0xF2F5FB;

	private static String focused()
	{
		return name(ChatList.getItem(ChatList.getFocusIndex()));
	}

	/** The row, counted from the top of the drawn list, that carries the focus highlight. */
	private static int highlightedRow()
	{
		Image image = painted();
		// The first row's top: the list area's top, plus the margin, plus 2.
		int top = ChatScreen.listTop + ChatList.margin + 2;
		// Tries each row that starts inside listHeight, and gives -1 when none is highlighted.
		for(int row = 0; row * ChatList.rowHeight < ChatList.listHeight; row++)
		{
			// inside both a group's and a contact's highlight, above the text
			if(pixel(image, ChatList.margin + 3 * ChatList.iconSpacing + 12 + 1, top + row * ChatList.rowHeight + 2) == HIGHLIGHT)
			{
				return row;
			}
		}
		return -1;
	}

	/** A group of n online contacts, c0 to c(n-1). */
	private static void longGroup(int n)
	{
		group("Long", 1);
		for(int i = 0; i < n; i++)
		{
			// Names run "ca", "cb" and so on, with ids from 100; with n 25 the last is "cy", id
			// 124. The names sort in the order they are added.
			add(100 + i, 1, "c" + (char)('a' + i), 1);
		}
	}

	/** Group A with a1 and a2, collapsed by FIRE on its focused header, then group B with b1. */
	private static void collapsedGroupAThenB()
	{
		group("A", 1);
		add(10, 1, "a1", 1);
		add(11, 1, "a2", 1);
		group("B", 2);
		add(20, 2, "b1", 1);
		// DOWN moves focus from Chat Rooms (0) to A (1), and FIRE collapses A because it has
		// contacts.
		press(Canvas.DOWN);
		press(Canvas.FIRE);
	}

	@Test
	public void addsGroupsByNameAndContactsOnlineFirst()
	{
		group("beta", 2);
		group("Alpha", 1);
		group("Gamma", 3);
		add(10, 1, "zed", 1);
		add(11, 1, "bob", 99);
		add(12, 1, "Amy", 99);
		add(13, 1, "carl", 4);
		// Groups sort by name ignoring case; in a group, online contacts (1, 4) come before
		// offline ones (99), each part by name ignoring case. Chat Rooms stays first.
		assertEquals("Chat Rooms,Alpha,carl,zed,Amy,bob,beta,Gamma", rows());
		assertEquals(4, ((GroupInfo)list.getGroups().elementAt(0)).contactCount);

		// A true second argument moves focus onto the new row.
		list.insertItem(new ChatItem(contact(14, 2, "dan", 1)), true, false);
		assertEquals("dan", focused());
	}

	@Test
	public void removesARowAndKeepsTheFocusedItem()
	{
		GroupInfo friends = group("Friends", 1);
		Contact amy = add(10, 1, "amy", 1);
		Contact bob = add(11, 1, "bob", 1);
		add(12, 1, "carl", 1);
		add(13, 1, "dan", 1);
		// UP from Chat Rooms wraps to the last row.
		press(Canvas.UP);
		assertEquals("dan", focused());
		list.removeItem(ChatList.getItem(list.indexOfContact(bob.id)));
		assertEquals("Chat Rooms,Friends,amy,carl,dan", rows());
		assertEquals(3, friends.contactCount);
		// dan's index drops from 5 to 4, but focus stays on dan.
		assertEquals("dan", focused());

		press(Canvas.UP);
		list.removeItem(ChatList.getItem(list.indexOfContact(amy.id)));
		assertEquals("carl", focused());
	}

	@Test
	public void movesTheFocusRowByRowWrappingAndPassingOverHiddenContacts()
	{
		// Rows are Chat Rooms, A, a1, a2, B, b1; a1 and a2 are hidden and focus is on A.
		collapsedGroupAThenB();

		String down = "";
		for(int i = 0; i < 4; i++)
		{
			press(Canvas.DOWN);
			down += focused() + " ";
		}
		// DOWN from A goes B, b1, wraps to Chat Rooms, then A, never landing on a1 or a2.
		assertEquals("B b1 Chat Rooms A ", down);
		String up = "";
		for(int i = 0; i < 5; i++)
		{
			press(Canvas.UP);
			up += focused() + " ";
		}
		assertEquals("Chat Rooms b1 B A Chat Rooms ", up);
	}

	@Test
	public void pagesAFocusToTheEdgeThenAScreen()
	{
		longGroup(25);
		// visibleEnd serves as one page's row count; the 27 rows (Chat Rooms, Long, 25 contacts)
		// are expected to need more than one page.
		int page = list.visibleEnd;
		assertNotEquals(0, page);
		// The first RIGHT moves focus to the page's last row without scrolling; the second scrolls
		// top by a page and takes focus a page further.
		press(Canvas.RIGHT);
		assertEquals(page, ChatList.getFocusIndex());
		assertEquals(0, ChatList.topIndex);
		press(Canvas.RIGHT);
		assertEquals(page, ChatList.topIndex);
		assertEquals(2 * page, ChatList.getFocusIndex());

		press(Canvas.LEFT);
		assertEquals(page, ChatList.getFocusIndex());
		press(Canvas.LEFT);
		assertEquals(0, ChatList.topIndex);
		assertEquals(0, ChatList.getFocusIndex());
	}

	@Test
	public void collapsesAndExpandsAGroup()
	{
		// FIRE on the Chat Rooms row changes nothing.
		press(Canvas.FIRE);
		assertEquals("Chat Rooms", rows());
		collapsedGroupAThenB();
		press(Canvas.DOWN);
		assertEquals("B", focused());
		// The hidden a1 and a2 are not drawn, so B sits on drawn row 2, after Chat Rooms and A.
		assertEquals(2, highlightedRow());

		press(Canvas.UP);
		// FIRE on A again expands it, so a1 is drawn on row 2 and B moves down to row 4.
		press(Canvas.FIRE);
		press(Canvas.DOWN);
		assertEquals("a1", focused());
		assertEquals(2, highlightedRow());
		press(Canvas.DOWN);
		press(Canvas.DOWN);
		assertEquals("B", focused());
		assertEquals(4, highlightedRow());
	}

	@Test
	public void renamesAGroupIntoItsPlaceWithItsContacts() throws Exception
	{
		group("Alpha", 1);
		add(10, 1, "a1", 1);
		add(11, 1, "a2", 99);
		group("Beta", 2);
		add(20, 2, "b1", 1);
		press(Canvas.DOWN);
		// Focus is on Alpha, so Rename opens the box; awaitCurrent waits because setCurrent takes
		// effect later.
		midlet.commandAction(midlet.renameCommand, screen);
		TextBox box = (TextBox)awaitCurrent(TextBox.class);
		assertEquals("Alpha", box.getString());
		box.setString("Zed");
		midlet.commandAction(midlet.okCommand, box);

		// The renamed group sorts after Beta, its contacts move with it and focus stays on it.
		assertEquals("Chat Rooms,Beta,b1,Zed,a1,a2", rows());
		assertEquals("Zed", focused());
		assertSame(screen, awaitCurrent(ChatScreen.class));
	}

	@Test
	public void updatesAStatusAndResortsTheContact()
	{
		group("A", 1);
		add(10, 1, "amy", 99);
		Contact bob = add(11, 1, "bob", 1);
		Contact carl = add(12, 1, "carl", 99);
		carl.migAccount = null;
		carl.msnAccount = "carl";
		carl.yahooAccount = "carl";

		// Arguments are id, native, MSN and Yahoo presence; -1 leaves that network as it is. amy
		// coming online sorts her before bob by name.
		list.updateItemStatus(10, 4, -1, -1);
		assertEquals("Chat Rooms,A,amy,bob,carl", rows());
		list.updateItemStatus(10, 99, -1, -1);
		assertEquals("Chat Rooms,A,bob,amy,carl", rows());
		// Only bob's MSN changes; his overall presence stays at his native 1.
		list.updateItemStatus(11, -1, 3, -1);
		assertEquals(1, bob.migPresence);
		assertEquals(3, bob.msnPresence);
		assertEquals(1, bob.presence);

		// With showOffline on, carl, who has no native account, takes Yahoo 3, then MSN 1, then 99
		// once both are offline, and stays listed.
		screen.showOffline = true;
		list.updateItemStatus(12, -1, -1, 3);
		assertEquals(3, carl.presence);
		list.updateItemStatus(12, -1, 1, -1);
		assertEquals(1, carl.presence);
		list.updateItemStatus(12, -1, 99, 99);
		assertEquals(99, carl.presence);
		assertEquals("Chat Rooms,A,bob,amy,carl", rows());
		screen.showOffline = false;
		// With showOffline off, an update that finds carl offline drops his row.
		list.updateItemStatus(12, -1, -1, -1);
		assertEquals("Chat Rooms,A,bob,amy", rows());

		// An unknown id changes no row.
		list.updateItemStatus(77, 1, 1, 1);
		assertEquals("Chat Rooms,A,bob,amy", rows());
	}

	@Test
	public void signsOutOfANetwork()
	{
		group("A", 1);
		Contact msnOnly = contact(10, 1, "msn", 1);
		msnOnly.migAccount = null;
		msnOnly.msnAccount = "m";
		msnOnly.msnPresence = 1;
		Contact both = contact(11, 1, "both", 3);
		both.migAccount = null;
		both.msnAccount = "b";
		both.msnPresence = 3;
		both.yahooAccount = "b";
		both.yahooPresence = 4;
		Contact onNative = contact(12, 1, "native", 1);
		onNative.msnAccount = "n";
		onNative.msnPresence = 3;
		// Inserted directly so the network fields are set first; add would fill only the native
		// ones.
		list.insertItem(new ChatItem(msnOnly), false, false);
		list.insertItem(new ChatItem(both), false, false);
		list.insertItem(new ChatItem(onNative), false, false);
		// Wraps focus to the last row, so the focus reset below can be seen.
		press(Canvas.UP);

		// Network 1 is MSN here: the MSN-only contact goes, both falls back to Yahoo 4, native
		// keeps 1, and focus and top return to 0.
		list.clearNetworkStatus(1);
		assertEquals("Chat Rooms,A,both,native", rows());
		assertEquals(99, both.msnPresence);
		assertEquals(4, both.presence);
		assertEquals(1, onNative.presence);
		assertEquals(0, ChatList.getFocusIndex());
		assertEquals(0, ChatList.topIndex);
	}

	@Test
	public void findsRowsByIdAndListsTheGroups()
	{
		GroupInfo a = group("A", 1);
		GroupInfo b = group("B", 2);
		add(20, 2, "b1", 1);
		// Indices are Chat Rooms 0, A 1, B 2, b1 3; contact and group ids are looked up apart, so
		// 2 is no contact and 20 no group.
		assertEquals(3, list.indexOfContact(20));
		assertEquals(2, list.indexOfGroup(2));
		assertEquals(-1, list.indexOfContact(2));
		assertEquals(-1, list.indexOfGroup(20));
		Vector groups = list.getGroups();
		assertEquals(2, groups.size());
		assertSame(a, groups.elementAt(0));
		assertSame(b, groups.elementAt(1));
	}

	@Test
	public void clearsAllButTheChatRoomsRow()
	{
		group("A", 1);
		add(10, 1, "a1", 1);
		ChatList.clearItems();
		assertEquals("Chat Rooms", rows());
	}

	@Test
	public void drawsTheHighlightAtTheFocusAndTheDownArrowOnALongList()
	{
		group("A", 1);
		add(10, 1, "a1", 1);
		// A point inside the down arrow, 6 left of the list's right edge and 7 above its bottom:
		// white while everything fits, black once it does not.
		int arrowX = ChatList.margin + ChatList.listWidth - 6;
		int arrowY = ChatScreen.listTop + ChatList.margin + 2 + ChatList.listHeight - 7;
		press(Canvas.DOWN);
		press(Canvas.DOWN);
		assertEquals(2, highlightedRow());
		assertEquals(0xFFFFFF, pixel(painted(), arrowX, arrowY));

		ChatList.clearItems();
		// clearItems leaves focus and top as they were, so resetToTop puts them back to 0.
		list.resetToTop();
		longGroup(25);
		press(Canvas.DOWN);
		assertEquals(1, highlightedRow());
		assertEquals(0x000000, pixel(painted(), arrowX, arrowY));
	}

	@Test
	public void worksAgainAfterAnExitAndANewStart()
	{
		group("A", 1);
		int listHeight = ChatList.listHeight;
		// destroyApp zeroes listHeight; a new start must bring back the same value and a list
		// holding only Chat Rooms.
		midlet.destroyApp(true);
		assertEquals(0, ChatList.listHeight);
		midlet.screen = null;
		midlet.startApp();
		// The shared screen and list are read again, because the helpers act on the new screen's
		// list.
		screen = midlet.screen;
		list = screen.list;

		assertEquals(listHeight, ChatList.listHeight);
		assertEquals("Chat Rooms", rows());
		group("B", 2);
		add(20, 2, "b1", 1);
		press(Canvas.DOWN);
		assertEquals("B", focused());
	}
}
