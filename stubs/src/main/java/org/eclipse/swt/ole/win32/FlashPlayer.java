/*
 * Stand-in for the Shockwave Flash ActiveX control ("ShockwaveFlash.ShockwaveFlash", Windows only,
 * and no longer made). It keeps the settings it is given and plays and shows no movie: Playing
 * stays false, and it has no FlashVersion, since no player is installed.
 */
package org.eclipse.swt.ole.win32;

import java.util.HashMap;
import java.util.Map;

class FlashPlayer extends Dispatch {
	private final Map<String, Variant> settings = new HashMap<String, Variant>();

	FlashPlayer() {
		super("Movie", "Loop", "WMode", "Quality2", "ScaleMode", "Scale", "Playing", "Play", "Stop", "LoadMovie");
	}

	@Override
	Variant get(String member) {
		// Playing always reads false in this stub, since nothing plays, whereas the ActiveX
		// control reports true while its movie is playing.
		if ("Playing".equalsIgnoreCase(member))
			return new Variant(false);
		Variant value = settings.get(member.toLowerCase());
		return value != null ? value.copy() : new Variant((Dispatch) null);
	}

	@Override
	boolean set(String member, Variant value) {
		if ("Playing".equalsIgnoreCase(member) || "Play".equalsIgnoreCase(member)
				|| "Stop".equalsIgnoreCase(member) || "LoadMovie".equalsIgnoreCase(member))
			return false;
		settings.put(member.toLowerCase(), value.copy());
		return true;
	}

	@Override
	Variant call(String member, Variant[] args) {
		// LoadMovie(layer, url) on layer 0 replaces the movie; Play and Stop have nothing to play
		if ("LoadMovie".equalsIgnoreCase(member)) {
			if (args.length == 2 && args[0].getInt() == 0)
				settings.put("movie", new Variant(args[1].getString()));
			return null;
		}
		if ("Play".equalsIgnoreCase(member) || "Stop".equalsIgnoreCase(member))
			return null;
		return super.call(member, args);
	}
}
