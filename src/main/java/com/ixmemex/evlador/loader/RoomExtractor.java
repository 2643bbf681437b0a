/*
 * Turns data read through a CsvReader into a PokerRoomInfo, passing read failures on as
 * IOException.
 */
package com.ixmemex.evlador.loader;

import com.csvreader.CsvReader;

import java.io.IOException;

public interface RoomExtractor {

    PokerRoomInfo extract(CsvReader reader
    ) throws IOException;

}
