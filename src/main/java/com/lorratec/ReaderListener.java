package com.lorratec;

/**
 * Receives what a reader reports on its own: GPIO changes, tag batches, and the error that ended
 * tag receiving.
 */
public interface ReaderListener
{
    void ReaderGPIO(Gpio_Info gpio_info);

    void TagReadData(TagData t);

    void ReaderException(Exception e);
}
