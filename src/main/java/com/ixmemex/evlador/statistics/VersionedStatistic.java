package com.ixmemex.evlador.statistics;

/**
 * A statistic tagged with the major version that introduced it; see {@link MajorVersionGate}.
 */
public interface VersionedStatistic {

    /**
     * The major version in which this statistic was introduced.
     */
    int sinceMajorVersion();
}
