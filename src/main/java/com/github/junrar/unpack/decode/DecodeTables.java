package com.github.junrar.unpack.decode;

/**
 * Holds the values of one decode table as plain fields. The setters accept any int without range
 * checks. The fields are package-private, so classes in this package can read and write them
 * without the accessors.
 */
public class DecodeTables
{
	int symbolCount;
	int firstPos;
	int codeCount;
	int maxCode;
	int minCode;
	int bitLength;
	int decodeBits;
	int decodeStart;
	int decodeEnd;
	int decodeCount;
	int lastLen;
	int maxLen;
	/**
	 * Always has 11 entries. getDecodeTable returns this same array, so a caller that writes into
	 * the result changes this object's table.
	 */
	int[] decodeTable = new int[11];

	/**
	 * @return the lastLen
	 */
	public int getLastLen()
	{
		return lastLen;
	}
	/**
	 * @param lastLen
	 *            the lastLen to set
	 */
	public void setLastLen(int lastLen)
	{
		this.lastLen = lastLen;
	}
	/**
	 * @return the bitLength
	 */
	public int getBitLength()
	{
		return bitLength;
	}
	/**
	 * @param bitLength the bitLength to set
	 */
	public void setBitLength(int bitLength)
	{
		this.bitLength = bitLength;
	}
	/**
	 * @return the decodeBits
	 */
	public int getDecodeBits()
	{
		return decodeBits;
	}
	/**
	 * @param decodeBits the decodeBits to set
	 */
	public void setDecodeBits(int decodeBits)
	{
		this.decodeBits = decodeBits;
	}
	/**
	 * @return the decodeStart
	 */
	public int getDecodeStart()
	{
		return decodeStart;
	}
	/**
	 * @param decodeStart the decodeStart to set
	 */
	public void setDecodeStart(int decodeStart)
	{
		this.decodeStart = decodeStart;
	}
	/**
	 * @return the decodeEnd
	 */
	public int getDecodeEnd()
	{
		return decodeEnd;
	}
	/**
	 * @param decodeEnd the decodeEnd to set
	 */
	public void setDecodeEnd(int decodeEnd)
	{
		this.decodeEnd = decodeEnd;
	}
	public void setSymbolCount(int symbolCount)
	{
		this.symbolCount = symbolCount;
	}

	/**
	 * @return the decodeTable
	 */
	public int[] getDecodeTable()
	{
		// Returns the live array rather than a copy, so changes made through it are seen by every
		// other holder of this object.
		return decodeTable;
	}
	/**
	 * @return the symbolCount
	 */
	public int getSymbolCount()
	{
		return symbolCount;
	}
	/**
	 * @param firstPos the firstPos to set
	 */
	public void setFirstPos(int firstPos)
	{
		this.firstPos = firstPos;
	}
	/**
	 * @return the firstPos
	 */
	public int getFirstPos()
	{
		return firstPos;
	}
	/**
	 * @param codeCount the codeCount to set
	 */
	public void setCodeCount(int codeCount)
	{
		this.codeCount = codeCount;
	}
	/**
	 * @return the codeCount
	 */
	public int getCodeCount()
	{
		return codeCount;
	}
	/**
	 * @param maxCode the maxCode to set
	 */
	public void setMaxCode(int maxCode)
	{
		this.maxCode = maxCode;
	}
	/**
	 * @return the maxCode
	 */
	public int getMaxCode()
	{
		return maxCode;
	}
	/**
	 * @param minCode the minCode to set
	 */
	public void setMinCode(int minCode)
	{
		this.minCode = minCode;
	}
	/**
	 * @return the minCode
	 */
	public int getMinCode()
	{
		return minCode;
	}
	/**
	 * @param maxLen the maxLen to set
	 */
	public void setMaxLen(int maxLen)
	{
		this.maxLen = maxLen;
	}
	/**
	 * @return the maxLen
	 */
	public int getMaxLen()
	{
		return maxLen;
	}
    /**
     * @param decodeCount the decodeCount to set
     */
    public void setDecodeCount(int decodeCount)
    {
        this.decodeCount = decodeCount;
    }
    /**
     * @return the decodeCount
     */
    public int getDecodeCount()
    {
        return decodeCount;
    }
}
