/*
 * Runs SReader commands against a local TcpReaderDevice that holds one tag on antenna 3, then
 * against a scripted SerialTransport, and last checks error-code messages, power lists, regions
 * and Gen2 bank lookups. JUnit builds a new test instance per test, so each test gets its own
 * device, started in up() and stopped in down(). The command test depends on call order: once
 * inventory runs, configuration calls return -4 until Inventry_stop, and the listener only counts
 * down after tag sending is started.
 */
package com.lorratec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.json.Reader_Param;
import com.json.Reader_ReadPower;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import reader.device.TcpReaderDevice;

public class SReaderTest {
    /**
     * The serial "SN-0001" given here is what getSerial is expected to return in commandsOverTcp
     * and replyInChunksOrCutShort.
     */
    TcpReaderDevice dev = new TcpReaderDevice(1, "SN-0001");

    @Before
    public void up() throws Exception {
        // This EPC and antenna 3 are what the listener later reports, joined as "E2000...@3".
        dev.putTag("E20000001234567890ABCDEF", 3);
        dev.start();
    }

    @After
    public void down() {
        dev.stop();
    }

    @Test
    public void commandsOverTcp() throws Exception {
        // Connect only works because up() has already started the device.
        SReader r = SReader.create("tcp://127.0.0.1");
        r.Connect();
        assertEquals("SN-0001", r.getSerial());
        assertEquals(0, r.setAntenna(new int[]{1, 3, 10}));
        assertEquals(0, r.setGen2Param(5, 1));
        assertEquals(0, r.setReaderTime());
        // A five-value list for type 1 is accepted, and the device then holds 20, 21, 22, 23 as
        // its first four powers; three values for type 1, sixteen for type 4 and an empty antenna
        // list each return -2.
        assertEquals(0, r.setReaderPower(1, new int[]{20, 21, 22, 23, 99}));
        assertEquals(-2, r.setReaderPower(1, new int[]{20, 21, 22}));
        assertEquals(-2, r.setReaderPower(4, new int[16]));
        assertEquals(-2, r.setAntenna(new int[0]));
        // The values read back come from the earlier setAntenna({1, 3, 10}), setGen2Param(5, 1)
        // and power calls: Q 5, session 1, antenna 4 power 23.
        Reader_Param p = r.getReaderParam();
        assertEquals(1, p.getType());
        assertEquals(5, p.getAntL());
        assertEquals(2, p.getAntH());
        assertEquals(5, p.getQ());
        assertEquals(1, p.getSession());
        assertEquals(23, p.getAnt4Power());
        assertArrayEquals(new int[]{20, 21, 22, 23}, java.util.Arrays.copyOf(dev.getPowers(), 4));

        // The listener runs on another thread, so the latch signals arrival and the one-element
        // array carries the "EPC@antenna" text back out.
        final CountDownLatch got = new CountDownLatch(1);
        final String[] epc = new String[1];
        r.addReadListener(new ReaderListener() {
            public void ReaderGPIO(Gpio_Info g) {
            }

            public void TagReadData(TagData t) {
                epc[0] = t.getTagList().get(0).getEpc() + "@" + t.getTagList().get(0).getAnt();
                got.countDown();
            }

            public void ReaderException(Exception e) {
            }
        });
        // While inventory runs, a second Inventry, setAntenna and setReaderPower each return -4,
        // and getSerial throws instead of returning a code.
        assertEquals(0, r.Inventry(0));
        assertEquals(-4, r.Inventry(0));
        assertEquals(-4, r.setAntenna(new int[]{1}));
        assertEquals(-4, r.setReaderPower(1, new int[4]));
        assertThrows(SReaderCommException.class, r::getSerial);
        assertEquals(0, r.setReaderStartSendTag());
        // Starting tag sending twice returns -7 on the second call.
        assertEquals(-7, r.setReaderStartSendTag());
        assertTrue(got.await(5, TimeUnit.SECONDS));
        assertEquals("E20000001234567890ABCDEF@3", epc[0]);
        assertEquals(0, r.setReaderStopSendTag());
        // After tag sending stops the work status is still -1 because inventory is running; it
        // reads 0 only after Inventry_stop, and a second stop returns -4.
        assertEquals(-1, r.getReaderWorkStatus());
        assertEquals(0, r.Inventry_stop());
        assertEquals(-4, r.Inventry_stop());
        assertEquals(0, r.getReaderWorkStatus());
        r.ShutDown();
    }

    @Test
    public void unframedOrForeignReplies() throws Exception {
        // The transport hands back the reply only if it contains "<", and null otherwise, so
        // "garbage>" looks like no answer and commands get -6 and getReaderParam null.
        final String[] reply = {"garbage>"};
        SReader r = new SerialReader("tcp://127.0.0.1", new SerialTransport() {
            public void setPort(int port) {
            }

            public int getBaudRate() {
                return 0;
            }

            public void setBaudRate(int baud) {
            }

            public void open() {
            }

            public void shutdown() {
            }

            public void sendBytes(String cmd) {
            }

            public String receiveBytes(int timeout) {
                return reply[0].contains("<") ? reply[0] : null;
            }

            public void flush() {
            }
        });
        r.Connect();
        assertEquals(-6, r.setAntenna(new int[]{1}));
        assertEquals(-6, r.Inventry(0));
        assertNull(r.getReaderParam());
        // A framed reply with stray text on both sides, carrying the cmd that getReaderWorkStatus
        // reads: setReaderPower rejects it with -5, while getReaderWorkStatus takes status 0 from
        // it.
        reply[0] = "x<{\"cmd\":\"1000A\",\"data\":{\"status\":0}}>y";
        assertEquals(-5, r.setReaderPower(1, new int[4]));
        assertEquals(0, r.getReaderWorkStatus());
        // The leftover "}>" before the real frame is skipped, and the status -1 inside the frame
        // is returned.
        reply[0] = "}><{\"cmd\":\"1000A\",\"data\":{\"status\":-1}}>";
        assertEquals(-1, r.getReaderWorkStatus());
        reply[0] = "garbage>";
        assertEquals(-6, r.setReaderStartSendTag());
    }

    /**
     * The timeout fails the test if a cut-short reply leaves a read waiting.
     */
    @Test(timeout = 10000)
    public void replyInChunksOrCutShort() throws Exception {
        SReader r = SReader.create("tcp://127.0.0.1");
        r.Connect();
        // With split the device sends its reply in pieces and getSerial must still join them; with
        // cut the reply ends early and getSerial throws.
        dev.split = true;
        assertEquals("SN-0001", r.getSerial());
        dev.cut = true;
        assertThrows(SReaderCommException.class, r::getSerial);
        r.ShutDown();
    }

    @Test
    public void codesRegionsBanks() throws Exception {
        // Codes 0x05 and 0xF8 map to their own messages, an unlisted code such as 0x30 falls back
        // to a generic one, and getCode returns the code as given.
        assertEquals("访问密码错误", new ReaderCodeException(0x05).getMessage());
        assertEquals(0xFA, new ReaderCodeException(0xFA).getCode());
        assertEquals("检测天线错误", new ReaderCodeException(0xF8).getMessage());
        assertEquals("未知错误", new ReaderCodeException(0x30).getMessage());

        // Type 2 leaves antenna 9 at 0 although the list has a ninth value, type 3 fills all
        // sixteen, and type 0 or a seven-value list for type 2 throws with the quoted message.
        assertEquals(0, new Reader_ReadPower(2, new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10}).getAnt9Power());
        assertEquals(16, new Reader_ReadPower(3, new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16}).getAnt16Power());
        assertEquals("type error!", assertThrows(SReaderCommException.class, () -> new Reader_ReadPower(0, new int[16])).getMessage());
        assertEquals("antPowerList length error!", assertThrows(SReaderCommException.class, () -> new Reader_ReadPower(2, new int[7])).getMessage());

        // Each row is maxFre, minFre and the expected region number; the last two rows match no
        // region and expect 0 with a null name.
        int[][] pairs = {{0x00, 0x40, 1}, {0x3F, 0x80, 2}, {0x00, 0xC0, 3}, {0x4A, 0x05, 4}, {0x40, 0x80, 5},
                {0x40, 0xC0, 6}, {0x80, 0x00, 7}, {0x80, 0x40, 8}, {0xC0, 0x00, 9}, {0x80, 0x80, 10}, {0x00, 0x00, 0}, {0xC0, 0x40, 0}};
        String[] names = {"China 2", "US", "Korean", "EU", "UKraine", "Peru", "China 1", "EU3", "US 3", "Taiwan", null, null};
        ReaderInfo ri = new ReaderInfo();
        for (int i = 0; i < pairs.length; i++) {
            ri.maxFre = pairs[i][0];
            ri.minFre = pairs[i][1];
            assertEquals(pairs[i][2], ri.getCurrentRegion());
            assertEquals(names[i], ri.getCurrentRegionString());
        }

        // Every Bank round-trips through its rep; rep 4 is no Bank but is USER_LOCK in LockBank,
        // and a Select on the RESERVED bank is refused.
        for (Gen2.Bank b : Gen2.Bank.values()) assertEquals(b, Gen2.Bank.getBank(b.rep));
        assertEquals(Gen2.Bank.TID, Gen2.Bank.getBank(2));
        assertEquals(Gen2.LockBank.USER_LOCK, Gen2.LockBank.getBank(4));
        assertThrows(IllegalArgumentException.class, () -> Gen2.Bank.getBank(4));
        assertThrows(IllegalArgumentException.class, () -> Gen2.LockBank.getBank(-1));
        assertThrows(IllegalArgumentException.class, () -> new Gen2.Select(Gen2.Bank.RESERVED, 0, 0, null));
    }
}
