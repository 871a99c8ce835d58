package com.github.junrar.unpack.decode;

public class SymbolTable extends Decode
{
	public SymbolTable() {
		// Sizes this table's decodeNum array to 20 entries.
		decodeNum = new int[20];
	}
}
