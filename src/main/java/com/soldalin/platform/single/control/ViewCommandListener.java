package com.soldalin.platform.single.control;

/**
 * The pay center as its views see it: they open views and send commands through it.
 */
public interface ViewCommandListener {
	void onViewCommand(ViewType viewType, ViewCommand cmd, int commandId);

	/**
	 * PayMainView passes its getHash() as requestCode.
	 */
	void dispatchViewCommand(ViewType viewType, ViewCommand cmd, Object cmdData, int requestCode);

	void openView(ViewType viewType, Object viewData);

	void onCommandProgress(ViewCommand cmd, int progress, int max);

	void onCommandAck(ViewCommand cmd, int result);
}
