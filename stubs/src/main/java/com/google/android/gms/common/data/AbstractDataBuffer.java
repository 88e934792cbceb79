// Stand-in for Google Play services (stubs/): the rows of a loaded result.
package com.google.android.gms.common.data;

import java.util.List;

public abstract class AbstractDataBuffer<T>
{
	private final List<T> mRows;

	protected AbstractDataBuffer(List<T> Rows)
	{
		mRows = Rows;
	}

	public int getCount()
	{
		return mRows.size();
	}

	public T get(int Index)
	{
		return mRows.get(Index);
	}

	// The rows are plain memory here, so releasing only drops them.
	public void release()
	{
		mRows.clear();
	}
}
