package com.soldalin.platform.single.item;

import java.io.Serializable;

/**
 * A game that the recommend data points at without showing it.
 */
public class XLPointerGameData implements Serializable {
	/**
	 * Serialized with the rest of the recommend data into the cms file.
	 */
	private static final long serialVersionUID = 1L;

	private final String gameId;

	public XLPointerGameData(String gameId) {
		this.gameId = gameId;
	}

	public String getGameId() {
		return gameId;
	}
}
