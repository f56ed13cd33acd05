package com.calvator.util;

import java.util.Random;

/**
 * This is a very simple extension of java.util.Random, that allows
 * it to act as a singleton.
 * 
 */
public class NBCRandom extends Random {

    /** Singleton instance. */
    private static NBCRandom onlyInstance = null;

    /**
     * Get the sole Random instance.
     * 
     * @return the instance
     */
    public synchronized static NBCRandom getInstance() {
	// Seeded from the clock on first use. The method is synchronized, so concurrent first calls
	// still create only one instance.
	if (onlyInstance == null) {
	    onlyInstance = new NBCRandom(System.currentTimeMillis());
	}

	return onlyInstance;
    }
    
    /**
     * Constructor that is private, in order to ensure that our Singleton
     * property is not circumvented.
     * 
     * @param seed the seed
     */
    private NBCRandom(long seed) {
	super(seed);
    }

}
