/*
 * Checks that after launch the list screen is current, holding only Chat Rooms with focus 0. After
 * Friends, amy and bob are added, DOWN moves focus to Friends (1), and the next reaches amy.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.junit.Test;

public class StartTest extends RunningChat
{
	@Test
	public void startsOnTheListAndMovesItsFocusDown()
	{
		assertSame(screen, Display.getDisplay(midlet).getCurrent());
		assertEquals("Chat Rooms", rows());
		group("Friends", 1);
		add(10, 1, "amy", 1);
		add(11, 1, "bob", 1);
		assertEquals(0, ChatList.getFocusIndex());
		press(Canvas.DOWN);
		assertEquals(1, ChatList.getFocusIndex());
		press(Canvas.DOWN);
		assertEquals("amy", ChatList.getItem(ChatList.getFocusIndex()).getContact().name);
	}
}
