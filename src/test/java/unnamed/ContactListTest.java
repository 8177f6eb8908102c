/*
 * Uses ContactList directly, without keys: adds a group and three contacts, moves the focus,
 * updates a status and removes a row. From index 1, rows are expected to be Friends, al, bob, amy.
 * Four moves take focus to amy at 4; coming online takes her to 3 with focus kept. Removing al
 * then leaves focus on bob.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ContactListTest extends RunningChat
{
	private static String focused()
	{
		return ContactList.getItem(ContactList.getFocusIndex()).getContact().name;
	}

	@Test
	public void addsMovesTheFocusUpdatesAStatusAndRemovesOverTheSameClasses()
	{
		ContactList contacts = new ContactList(screen);
		contacts.insertItem(new ChatItem(new GroupInfo("Friends", 1, false, 0)), false, false);
		contacts.insertItem(new ChatItem(contact(10, 1, "bob", 1)), false, false);
		contacts.insertItem(new ChatItem(contact(11, 1, "amy", 99)), false, false);
		contacts.insertItem(new ChatItem(contact(12, 1, "al", 1)), false, false);
		contacts.moveFocusDown();
		contacts.moveFocusDown();
		assertEquals("al", focused());
		contacts.moveFocusDown();
		contacts.moveFocusDown();
		assertEquals("amy", focused());

		contacts.updateStatus(11, 4, -1, -1);
		assertEquals(3, contacts.indexOfContact(11));
		assertEquals("amy", focused());
		assertEquals(4, ContactList.getItem(3).getContact().presence);

		contacts.moveFocusDown();
		contacts.removeItem(ContactList.getItem(contacts.indexOfContact(12)));
		assertEquals("bob", focused());
	}
}
