/*
 * Exposes a single read-only Count attribute to JMX as an MXBean.
 */
package com.ixmemex.evlador.database;

import javax.management.MXBean;

@MXBean
public interface DatabaseInfoMXBean {
    public int getCount();
}
