package com.ixmemex.evlador.loader;

import com.csvreader.CsvReader;

/**
 * Extracts a PokerRoomInfo from a CSV reader.
 */
public interface RoomInfoExtractor {

    /**
     * Builds one room from the reader's current record.
     */
    PokerRoomInfo extract(final CsvReader csvReader);
}
