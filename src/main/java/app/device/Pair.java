/*
 * Holds one or two Room entries and records which case applies in kind.
 */
package app.device;

@SuppressWarnings("unused")
public class Pair
{
	public enum PairKind
	{
		two,single
	}
	public Room first;
	public Room second;
	public PairKind kind;

	public Pair(Room first, Room second)
	{
		this.first = first;
		this.second = second;
		// A non-null second leaves kind unset here; only setSecond assigns two.
		if(this.second == null) kind = PairKind.single;
	}

	public void setSecond(Room second)
	{
		this.second = second;
		kind = PairKind.two;
	}
}
