package com.lorratec;

/**
 * Exposes some basic info about the GPIO port
 */
public class Gpio_Info {
    private int id;
    private int high;


    /**
     * id and level are fixed at construction, and there are no setters.
     */
    public Gpio_Info(int id, int high) {
        this.id = id;
        this.high = high;
    }

    /**
     * Returns the id.
     * @return id
     */
    public int getID() {
        return id;
    }

    /**
     * Returns the level of the port.
     * @return level
     */
    public int getHigh() {
        return this.high;
    }
}
