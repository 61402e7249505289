/*
 * Exception type for reader communication failures, carrying only a message.
 */
package com.lorratec;

public class SReaderCommException extends ReaderException
{
    public SReaderCommException(String s) { super(s); }
}
