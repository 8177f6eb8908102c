package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The screen that owns the contact list: it gives the list its sizes, font and images, and turns
 * keys into moves of the list.
 */
public class ChatScreen extends Canvas
{
	public static int screenWidth;
	// the list area's height, starting at listTop
	public static int screenHeight;
	public static int listTop;
	public int fontHeight;
	public GroupInfo selectedGroup;
	public boolean showOffline;
	ChatList list;
	private Hashtable images = new Hashtable();

	public ChatScreen()
	{
		// ChatList reads the sizes when it is loaded and in staticClinitSuperClone.
		screenWidth = getWidth();
		listTop = 0;
		screenHeight = getHeight() - listTop;
		fontHeight = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getHeight();
		ChatList.staticClinitSuperClone();
		list = new ChatList(this);
	}

	protected void paint(Graphics g)
	{
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, getWidth(), getHeight());
		list.paint(g);
	}

	protected void keyPressed(int keyCode)
	{
		switch(getGameAction(keyCode))
		{
			case UP:
				list.selectPrevious();
				break;
			case DOWN:
				list.selectNext();
				break;
			case LEFT:
				list.pageUp();
				break;
			case RIGHT:
				list.pageDown();
				break;
			case FIRE:
				int focus = ChatList.getFocusIndex();
				ChatItem item = ChatList.getItem(focus);
				if(item.getType() == 0 && item.getGroup().contactCount > 0)
				{
					list.setGroupCollapsed(!item.getGroup().collapsed, focus);
				}
				break;
		}
		repaint();
	}

	/**
	 * Loads each image once, from the PNG resource named by its id.
	 */
	public Image getImage(int id)
	{
		Integer key = new Integer(id);
		Image image = (Image)images.get(key);
		if(image == null)
		{
			try
			{
				image = Image.createImage("/images/" + id + ".png");
			}
			catch(IOException e)
			{
				throw new IllegalStateException("no image " + id);
			}
			images.put(key, image);
		}
		return image;
	}

	public void updatePresence(int id, byte presence)
	{
		repaint();
	}

	public static int getFontHeight(Graphics g)
	{
		return g.getFont().getHeight();
	}

	/**
	 * The text as it is when it fits width in g's font, else shortened with "..." to fit.
	 */
	public static String truncate(String text, int width, Graphics g)
	{
		Font font = g.getFont();
		if(font.stringWidth(text) <= width)
		{
			return text;
		}
		int end = text.length();
		while(end > 0 && font.stringWidth(text.substring(0, end) + "...") > width)
		{
			end--;
		}
		return text.substring(0, end) + "...";
	}

	/**
	 * Its tip is at (x, y).
	 */
	public static void drawUpArrow(Graphics g, int x, int y)
	{
		g.setColor(0x000000);
		g.fillTriangle(x, y, x - 4, y + 4, x + 4, y + 4);
	}

	/**
	 * Its top left corner is at (x, y).
	 */
	public static void drawDownArrow(Graphics g, int x, int y)
	{
		g.setColor(0x000000);
		g.fillTriangle(x, y, x + 8, y, x + 4, y + 4);
	}
}
