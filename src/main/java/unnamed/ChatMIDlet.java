/*
 * Shows the contact list screen and answers its commands. startApp builds one ChatScreen carrying
 * Rename and Exit. Rename on a focused group header puts that group in screen.selectedGroup, then
 * opens a TextBox with OK and Cancel. OK hands only the typed text to list.renameGroup and returns
 * to the list, and Cancel just returns. Exit runs destroyApp, then notifyDestroyed.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

/**
 * Starts the chat client on its contact list, and answers the list's commands.
 */
public class ChatMIDlet extends MIDlet implements CommandListener
{
	ChatScreen screen;
	final Command renameCommand = new Command("Rename", Command.SCREEN, 1);
	final Command exitCommand = new Command("Exit", Command.EXIT, 2);
	final Command okCommand = new Command("OK", Command.OK, 1);
	final Command cancelCommand = new Command("Cancel", Command.CANCEL, 2);

	protected void startApp()
	{
		// The screen is built only on the first start, so a start after pauseApp shows the same
		// list again; setting screen to null forces a new one.
		if(screen == null)
		{
			screen = new ChatScreen();
			screen.addCommand(renameCommand);
			screen.addCommand(exitCommand);
			screen.setCommandListener(this);
		}
		Display.getDisplay(this).setCurrent(screen);
	}

	protected void pauseApp()
	{
	}

	protected void destroyApp(boolean unconditional)
	{
		// Resets ChatList's static state; after this ChatList.listHeight reads 0 until a new
		// ChatScreen runs staticClinitSuperClone again.
		ChatList.staticSuperCleaningRoutine();
	}

	public void commandAction(Command command, Displayable displayable)
	{
		if(command == renameCommand)
		{
			ChatItem item = ChatList.getItem(ChatList.getFocusIndex());
			// Only a group header (type 0) can be renamed; on a contact or the Chat Rooms row,
			// Rename does nothing.
			if(item.getType() == 0)
			{
				screen.selectedGroup = item.getGroup();
				// The box starts with the current name and takes at most 64 characters.
				TextBox box = new TextBox("Rename", item.getGroup().name, 64, TextField.ANY);
				box.addCommand(okCommand);
				box.addCommand(cancelCommand);
				box.setCommandListener(this);
				Display.getDisplay(this).setCurrent(box);
			}
		}
		else if(command == okCommand)
		{
			// The cast holds because okCommand is only ever added to the rename TextBox.
			screen.list.renameGroup(((TextBox)displayable).getString());
			Display.getDisplay(this).setCurrent(screen);
		}
		else if(command == cancelCommand)
		{
			Display.getDisplay(this).setCurrent(screen);
		}
		else if(command == exitCommand)
		{
			// destroyApp is called by hand because the platform does not call it after
			// notifyDestroyed.
			destroyApp(true);
			notifyDestroyed();
		}
	}
}
