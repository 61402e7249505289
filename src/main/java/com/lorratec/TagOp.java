package com.lorratec;

/**
 * Base of operations on tag memory, such as Gen2.ReadData and Gen2.WriteData.
 */
public class TagOp
{
}
