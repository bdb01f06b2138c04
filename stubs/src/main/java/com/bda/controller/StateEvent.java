// Stand-in for the MOGA controller SDK (a device): a change of one of the controller's states.
package com.bda.controller;

public class StateEvent
{
	private final int mState;
	private final int mAction;

	public StateEvent(int state, int action)
	{
		mState = state;
		mAction = action;
	}

	public int getState()
	{
		return mState;
	}

	public int getAction()
	{
		return mAction;
	}
}
