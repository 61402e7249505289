package com.lorratec;

/**
 * Makes a reader for one URI scheme; SReader.create hands it the full connection string.
 */
public interface ReaderFactory
{
    SReader createReader(String uri) throws ReaderException;
}
