package de.brirovio.unrar.unpack.decode;

public class CodeTable
{
	int[] values;
}
