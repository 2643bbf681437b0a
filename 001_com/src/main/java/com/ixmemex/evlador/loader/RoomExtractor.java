package com.ixmemex.evlador.loader;

import com.csvreader.CsvReader;

/**
 * Turns the current CSV record into one room; the reader is already at that record.
 */
public interface RoomExtractor {

    PokerRoomInfo extract(CsvReader reader
    );

}
