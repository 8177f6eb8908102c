/*
 * Base for the list tests. It starts ChatMIDlet headless in MicroEmulator once, keeping the
 * instance in a static field so every test class in the same JVM shares it. Before each test it
 * reads the screen and list, waits for the list screen to be current, and empties the list back to
 * its Chat Rooms row, with focus at the top and showOffline off. The helpers add groups and
 * contacts through insertItem, press game keys, name the rows and read pixels of the drawn list.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts ChatMIDlet headless in MicroEmulator once for all tests, and empties its list before each.
 */
public abstract class RunningChat
{
	static ChatMIDlet midlet;
	static ChatScreen screen;
	static ChatList list;

	@BeforeClass
	public static void startProgram() throws Exception
	{
		// A later test class finds midlet already set and reuses the emulator already running.
		if(midlet == null)
		{
			Headless.main(new String[] {"--appclassloader", "system", "unnamed.ChatMIDlet"});
			// Gets the instance the emulator started, since Headless.main does not return it.
			midlet = (ChatMIDlet)MIDletBridge.getCurrentMIDlet();
		}
	}

	@Before
	public void emptyList() throws Exception
	{
		// Read again each time, because a test may replace the MIDlet's screen.
		screen = midlet.screen;
		list = screen.list;
		awaitCurrent(ChatScreen.class);
		ChatList.clearItems();
		list.resetToTop();
		screen.showOffline = false;
	}

	/** What the display shows once it is of that type, as setCurrent lands a moment later. */
	static Displayable awaitCurrent(Class type) throws InterruptedException
	{
		// Tries up to 100 times, 20 ms apart (about 2 seconds); after that it returns whatever is
		// current, so a caller's cast can fail.
		for(int i = 0; i < 100 && !type.isInstance(Display.getDisplay(midlet).getCurrent()); i++)
		{
			Thread.sleep(20);
		}
		return Display.getDisplay(midlet).getCurrent();
	}

	static GroupInfo group(String name, int id)
	{
		GroupInfo group = new GroupInfo(name, id, false, 0);
		list.insertItem(new ChatItem(group), false, false);
		return group;
	}

	/** A contact on the native network, with that presence. */
	static Contact contact(int id, int groupId, String name, int presence)
	{
		Contact contact = new Contact();
		contact.id = id;
		contact.groupId = groupId;
		contact.name = name;
		contact.migAccount = name;
		contact.migPresence = (byte)presence;
		contact.presence = (byte)presence;
		return contact;
	}

	static Contact add(int id, int groupId, String name, int presence)
	{
		Contact contact = contact(id, groupId, name, presence);
		list.insertItem(new ChatItem(contact), false, false);
		return contact;
	}

	static void press(int gameAction)
	{
		// getKeyCode turns the game action into a key code that keyPressed maps back through
		// getGameAction.
		screen.keyPressed(screen.getKeyCode(gameAction));
	}

	static String name(ChatItem item)
	{
		// Type 0 gives the group name, 1 the contact name, and anything else "Chat Rooms".
		return item.getType() == 0 ? item.getGroup().name : item.getType() == 1 ? item.getContact().name : "Chat Rooms";
	}

	/** The rows by name. */
	static String rows()
	{
		StringBuffer rows = new StringBuffer();
		try
		{
			// Walks getItem from index 0 until it throws past the last row; an emptied list gives
			// "Chat Rooms".
			for(int i = 0; ; i++)
			{
				String name = name(ChatList.getItem(i));
				rows.append(i == 0 ? "" : ",").append(name);
			}
		}
		catch(ArrayIndexOutOfBoundsException end)
		{
			return rows.toString();
		}
	}

	/** The list drawn onto an off-screen image. */
	static Image painted()
	{
		// Draws only the list, not the screen's background, so points outside it keep a new
		// image's white.
		Image image = Image.createImage(screen.getWidth(), screen.getHeight());
		list.paint(image.getGraphics());
		return image;
	}

	static int pixel(Image image, int x, int y)
	{
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		// The mask drops the alpha byte so values compare as plain RGB.
		return rgb[0] & 0xFFFFFF;
	}
}
