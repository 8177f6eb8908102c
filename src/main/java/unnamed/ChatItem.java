package unnamed;

/**
 * One row of the list: a group header (type 0), a contact (type 1) or the "Chat Rooms" row (type 3).
 */
public class ChatItem
{
	private final int type;
	private GroupInfo group;
	private Contact contact;

	public ChatItem()
	{
		type = 3;
	}

	public ChatItem(GroupInfo group)
	{
		type = 0;
		this.group = group;
	}

	public ChatItem(Contact contact)
	{
		type = 1;
		this.contact = contact;
	}

	public int getType()
	{
		return type;
	}

	public GroupInfo getGroup()
	{
		return group;
	}

	public Contact getContact()
	{
		return contact;
	}
}
