package unnamed;

/**
 * A contact with an account and a presence on each network: the native network (mig), MSN and
 * Yahoo. A null account means none on that network, and presence 99 is offline. groupState 1 hides
 * the contact in a collapsed group.
 */
public class Contact
{
	public int id;
	public int groupId;
	public String name;
	public String migAccount;
	public String msnAccount;
	public String yahooAccount;
	public String otherAccount;
	public byte presence = 99;
	public byte migPresence = 99;
	public byte msnPresence = 99;
	public byte yahooPresence = 99;
	public byte groupState;

	/**
	 * Sets the field of key: 58 migPresence, 60 msnPresence, 76 yahooPresence, 69 presence and 70
	 * groupState. Other keys are ignored.
	 */
	public void setAttribute(int key, String value)
	{
		byte number = (byte)Integer.parseInt(value);
		switch(key)
		{
			case 58:
				migPresence = number;
				break;
			case 60:
				msnPresence = number;
				break;
			case 76:
				yahooPresence = number;
				break;
			case 69:
				presence = number;
				break;
			case 70:
				groupState = number;
				break;
		}
	}
}
