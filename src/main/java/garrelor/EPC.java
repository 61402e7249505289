/*
 * Serializable value holder pairing an epc string with two int fields, ant and count.
 */
package garrelor;

import java.io.Serializable;

public class EPC implements Serializable {
    public String epc;
    public int ant;
    public int count;
}
