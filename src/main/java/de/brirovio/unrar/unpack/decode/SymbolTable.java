package de.brirovio.unrar.unpack.decode;

public class SymbolTable extends CodeTable
{
	public SymbolTable() {
		// Sizes this table's values array to 20 entries.
		values = new int[20];
	}
}
