/*
 * Stand-in for a COM object's IDispatch interface (Windows), behind the OleAutomation stand-in.
 * A member's dispatch id is its place in the member list, counted from 1. Names compare as COM
 * compares them, ignoring case. forProgId knows the two hosts the program creates: the WMI locator
 * (answered from this machine's hardware information, see Wbem) and the Flash player (FlashPlayer).
 */
package org.eclipse.swt.ole.win32;

import java.util.Arrays;

abstract class Dispatch {
	private final String[] members;

	Dispatch(String... members) {
		this.members = members;
	}

	static Dispatch forProgId(String progId) {
		if ("WbemScripting.SWbemLocator".equalsIgnoreCase(progId))
			return new Wbem.Locator();
		if ("ShockwaveFlash.ShockwaveFlash".equalsIgnoreCase(progId))
			return new FlashPlayer();
		return null;
	}

	/* null when a name is not a member, as IDispatch::GetIDsOfNames fails */
	int[] getIDsOfNames(String[] names) {
		int[] ids = new int[names.length];
		for (int i = 0; i < names.length; i++) {
			ids[i] = -1;
			for (int j = 0; j < members.length; j++)
				if (members[j].equalsIgnoreCase(names[i]))
					ids[i] = j + 1;
			if (ids[i] < 0)
				return null;
		}
		return ids;
	}

	String nameOf(int dispId) {
		return dispId > 0 && dispId <= members.length ? members[dispId - 1] : null;
	}

	/** Property get; null when it fails. */
	abstract Variant get(String member);

	/** Property put; false when it is refused. */
	boolean set(String member, Variant value) {
		return false;
	}

	/** Method call; a method without arguments may be a property read, as COM allows. */
	Variant call(String member, Variant[] args) {
		return args.length == 0 ? get(member) : null;
	}

	static String text(Variant[] args, int i) {
		return args.length > i && args[i] != null ? args[i].getString() : null;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + Arrays.toString(members);
	}
}
