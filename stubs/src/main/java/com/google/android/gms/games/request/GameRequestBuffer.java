// Stand-in for Google Play games services: loaded requests.
package com.google.android.gms.games.request;

import com.google.android.gms.common.data.DataBuffer;

import java.util.List;

public class GameRequestBuffer extends DataBuffer<GameRequest>
{
	public GameRequestBuffer(List<GameRequest> items)
	{
		super(items);
	}
}
