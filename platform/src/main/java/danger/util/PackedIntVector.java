package danger.util;

/**
 * A growable table of ints with a fixed number of columns, kept row after row in one array.
 * Rows can be inserted and removed anywhere, and a delta can be added to one column over a
 * range of rows, as a line table needs when text before its lines changes.
 */
public class PackedIntVector
{
	private final int mNumColumns;
	private int mNumRows;
	private int[] mValues;

	public PackedIntVector(int numColumns)
	{
		mNumColumns = numColumns;
		mValues = new int[ArrayUtils.idealIntArrayLength(numColumns * 4)];
	}

	public final int numRows()
	{
		return mNumRows;
	}

	public final int numColumns()
	{
		return mNumColumns;
	}

	public final int valueAt(int row, int column)
	{
		checkRow(row);
		return mValues[row * mNumColumns + column];
	}

	/**
	 * Copies row into values, which must have room for a row.
	 */
	public final void valueAt(int row, int[] values)
	{
		checkRow(row);
		System.arraycopy(mValues, row * mNumColumns, values, 0, mNumColumns);
	}

	/**
	 * A new array holding a copy of row.
	 */
	public final int[] valueAt(int row)
	{
		int[] values = new int[mNumColumns];
		valueAt(row, values);
		return values;
	}

	public final void setValue(int row, int column, int value)
	{
		checkRow(row);
		mValues[row * mNumColumns + column] = value;
	}

	public final void setValue(int row, int[] values)
	{
		checkRow(row);
		System.arraycopy(values, 0, mValues, row * mNumColumns, mNumColumns);
	}

	/**
	 * Appends a row of zeros.
	 */
	public final void newRow()
	{
		newRowAt(mNumRows, null);
	}

	/**
	 * Appends a row holding a copy of values.
	 */
	public final void newRow(int[] values)
	{
		newRowAt(mNumRows, values);
	}

	/**
	 * Inserts a row holding a copy of values (zeros when values is null) before row; row may be
	 * numRows() to append.
	 */
	public final void newRowAt(int row, int[] values)
	{
		if (row < 0 || row > mNumRows)
			throw new ArrayIndexOutOfBoundsException(row);

		int need = (mNumRows + 1) * mNumColumns;
		if (need > mValues.length) {
			int[] grown = new int[ArrayUtils.idealIntArrayLength(need + need / 2)];
			System.arraycopy(mValues, 0, grown, 0, mNumRows * mNumColumns);
			mValues = grown;
		}

		int at = row * mNumColumns;
		System.arraycopy(mValues, at, mValues, at + mNumColumns, (mNumRows - row) * mNumColumns);
		if (values != null) {
			System.arraycopy(values, 0, mValues, at, mNumColumns);
		} else {
			for (int i = 0; i < mNumColumns; i++)
				mValues[at + i] = 0;
		}
		mNumRows++;
	}

	public final void removeRowAt(int row)
	{
		checkRow(row);
		int at = row * mNumColumns;
		System.arraycopy(mValues, at + mNumColumns, mValues, at, (mNumRows - row - 1) * mNumColumns);
		mNumRows--;
	}

	public final void removeAllRows()
	{
		mNumRows = 0;
	}

	/**
	 * Adds delta to column in every row.
	 */
	public final void applyColumnDelta(int column, int delta)
	{
		applyColumnDelta(column, 0, mNumRows, delta);
	}

	/**
	 * Adds delta to column in the rows from startRow to the last.
	 */
	public final void applyColumnDelta(int column, int startRow, int delta)
	{
		applyColumnDelta(column, startRow, mNumRows, delta);
	}

	/**
	 * Adds delta to column in the rows from startRow up to, not including, endRow.
	 */
	public final void applyColumnDelta(int column, int startRow, int endRow, int delta)
	{
		if (column < 0 || column >= mNumColumns)
			throw new ArrayIndexOutOfBoundsException(column);
		if (endRow > mNumRows)
			endRow = mNumRows;
		for (int row = Math.max(0, startRow); row < endRow; row++)
			mValues[row * mNumColumns + column] += delta;
	}

	private final void checkRow(int row)
	{
		if (row < 0 || row >= mNumRows)
			throw new ArrayIndexOutOfBoundsException(row);
	}
}
