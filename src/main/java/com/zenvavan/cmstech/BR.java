/*
 * Data-binding id holder with the single constant _all set to zero.
 */
package com.zenvavan.cmstech;

public class BR {
    public static final int _all = 0;
}
