/*
 * Contract for turning rows read by a CsvReader into a PokerRoomInfo.
 */
package com.ixmemex.evlador.loader;

import com.csvreader.CsvReader;

import java.io.IOException;

public interface PokerRoomExtractor {
    PokerRoomInfo extract(CsvReader reader) throws IOException;
}
