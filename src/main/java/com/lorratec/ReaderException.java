package com.lorratec;

/**
 * Base of the reader library's checked exceptions; carries only a message.
 */
public class ReaderException extends Exception
{
    public ReaderException(String s) { super(s); }
}
