package com.soldalin.platform.single.view;

import android.view.View;

import com.soldalin.platform.single.control.ViewCommand;
import com.soldalin.platform.single.control.ViewType;

/**
 * A view of the pay center. By default it is shown in the container, kept in the back stack and
 * leaves the back key to the container.
 */
public abstract class BaseView {

	public abstract View getView();

	public abstract void setData(Object data);

	public abstract ViewType getViewType();

	public abstract boolean isHalfWidth();

	/**
	 * Views that take no commands ignore them.
	 */
	public void handleCommand(ViewCommand cmd, Object cmdData) {
	}

	public boolean isFinalView() {
		return false;
	}

	public boolean needsContainer() {
		return true;
	}

	public boolean keepInStack() {
		return true;
	}

	public boolean consumesBackPress() {
		return false;
	}

	/** The id the container finds this view by. */
	public int getHash() {
		// By default this is the object's hashCode, so a new instance of the same view gets a new
		// id unless a subclass overrides hashCode.
		return hashCode();
	}

	public void start() {
	}

	public void restart() {
	}

	public void resume() {
	}

	public void pause() {
	}

	public void stop() {
	}
}
