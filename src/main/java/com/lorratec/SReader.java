package com.lorratec;

import com.json.Reader_Param;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * This class provides an abstraction layer for accessing RFID readers with
 * consistent semantics.  Literally
 *
 *     SReader r;
 *     r = SReader.create("tcp://192.168.0.123:8345");
 *     r.Connect();
 *     r.addReadListener(listener);
 *     r.Inventry(0);
 *     ...
 *     r.Inventry_stop();
 *
 * The specific protocol to use for the reader connection
 * is encoded in the connection string.
 */
public abstract class SReader
{
    /**
     * Shared by all readers. It maps a URI scheme to its factory, and create only ever registers
     * "tcp".
     */
    static Map<String, ReaderFactory> readerFactoryDispatchTable = new HashMap<String, ReaderFactory>();
    /**
     * Vector methods lock on the list itself, so the synchronized blocks below also hold off add
     * and remove while a notification runs.
     */
    protected List<ReaderListener> readerListeners = new Vector<ReaderListener>();


    /**
     * Add a reader listener
     * @param l
     */
    public void addReadListener(ReaderListener l)
    {
        this.readerListeners.add(l);
    }

    /**
     * Remove a reader listener, previously installed with addReadListener()
     * @param l
     */
    public void removeReadListener(ReaderListener l)
    {
        this.readerListeners.remove(l);
    }

    // package-level interface to support Readers invoking read listener
    void notifyGpioListeners(Gpio_Info Gpio_info)
    {
        // Listeners are called in the order they were added, on the caller's thread. A listener
        // that adds or removes a listener during the callback makes the iterator throw
        // ConcurrentModificationException, because the lock is reentrant for that thread.
        synchronized(this.readerListeners)
        {
            for (ReaderListener l : this.readerListeners)
                l.ReaderGPIO(Gpio_info);
        }
    }

    void notifyReadListners(TagData t)
    {
        synchronized(this.readerListeners)
        {
            for (ReaderListener l : this.readerListeners)
                l.TagReadData(t);
        }
    }

    void notifyReaderExceptionListeners(Exception re)
    {
        synchronized(this.readerListeners)
        {
            for (ReaderListener l : this.readerListeners)
                l.ReaderException(re);
        }
    }

    /**
     * Create a Reader object as specified by the connection string. Example
     * {@code SReader r = SReader.create("tcp://192.168.0.123:8345");}.
     * Makes no network connection.
     * @param connectionString
     * @return Reader object that can be used to connect and read tags with,
     * or null if the scheme is not supported.
     * @throws ReaderException If an invalid URI was specified
     */
    public static SReader create(String connectionString) throws ReaderException {
        // Only the scheme is examined here. The factory receives the full string, including host
        // and port.
        URI uri;
        try {
            uri = new URI(connectionString);
        } catch (URISyntaxException ex) {
            throw new ReaderException(ex.getMessage());
        }
        String scheme = uri.getScheme();

        // On Android the tcp factory is replaced on every call; elsewhere it is added only while
        // the table is empty, so other entries already registered are kept. An unknown scheme
        // returns null rather than throwing.
        if (scheme == null)
            throw new ReaderException("Blank URI scheme");
        else if(System.getProperty("java.runtime.name").equalsIgnoreCase("Android Runtime") )
            SReader.readerFactoryDispatchTable.put("tcp", new SerialTransportTCP.Factory());
        else if(SReader.readerFactoryDispatchTable.isEmpty())
            SReader.readerFactoryDispatchTable.put("tcp", new SerialTransportTCP.Factory());

        /* Call the appropriate factory constructor based on the scheme */

        if (SReader.readerFactoryDispatchTable.containsKey(scheme))
            return SReader.readerFactoryDispatchTable.get(scheme).createReader(connectionString);
        else
            return null;

    }

    /**
     * Connect to the reader.
     * @throws ReaderException If unable to communicate with reader device
     */
    public abstract void Connect() throws ReaderException;

    /**
     * Get Serial information.
     */
    public abstract String getSerial()  throws ReaderException;

    public abstract int getReaderWorkStatus() throws ReaderException;

    public abstract int setReaderStartSendTag()  throws ReaderException;

    public abstract int setReaderStopSendTag()  throws ReaderException;

    public abstract int setReaderTime() throws ReaderException;

    public abstract Reader_Param getReaderParam() throws ReaderException;

    public abstract int setGen2Param( int q, int session) throws ReaderException;  //链路梳理。

    public abstract int setAntenna(int[] antenna ) throws ReaderException ;  //设置天线。

    public abstract int setReaderPower(int ant_type,int[] ant_power) throws ReaderException;//设置功率

    /**
     * Start inventory.
     * @throws ReaderException
     */
    public abstract int Inventry(int time) throws ReaderException;

    public abstract int Inventry_stop() throws ReaderException;//停止查询.

    /**
     * Release all threads and other resources associated with
     * this reader
     */
    public abstract void ShutDown();

}
