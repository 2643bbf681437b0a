/*
 * Exposes a single integer database status through JMX.
 */
package com.ixmemex.evlador.database;

import javax.management.MXBean;

@MXBean
public interface DatabaseStatusMXBean {

    int getStatus();

}
