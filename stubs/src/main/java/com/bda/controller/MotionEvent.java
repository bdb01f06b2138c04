// Stand-in for the MOGA controller SDK (a device): the axes' values.
package com.bda.controller;

import java.util.HashMap;
import java.util.Map;

public class MotionEvent
{
	private final Map<Integer, Float> mAxes = new HashMap<>();

	public MotionEvent(Map<Integer, Float> axes)
	{
		mAxes.putAll(axes);
	}

	public float getAxisValue(int axis)
	{
		Float value = mAxes.get(axis);
		return value != null ? value : 0f;
	}
}
