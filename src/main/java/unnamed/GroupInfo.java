package unnamed;

/**
 * A contact group. When collapsed is set the list steps over the group's contacts.
 */
public class GroupInfo
{
	public String name;
	public int id;
	public boolean collapsed;
	public int contactCount;

	public GroupInfo(String name, int id, boolean collapsed, int contactCount)
	{
		this.name = name;
		this.id = id;
		this.collapsed = collapsed;
		this.contactCount = contactCount;
	}

	/**
	 * Operation 0 adds n to contactCount, 1 takes n away.
	 */
	public void updateCount(int operation, int n)
	{
		if(operation == 0)
		{
			contactCount += n;
		}
		else if(operation == 1)
		{
			contactCount -= n;
		}
	}
}
