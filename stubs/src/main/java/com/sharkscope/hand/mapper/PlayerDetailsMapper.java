// Stand-in for the SharkScope hand-history mapper SDK's PlayerDetailsMapper (vendor library, not
// published): the seats in acting order, the big blind last.
package com.sharkscope.hand.mapper;

import com.sharkscope.hand.mapper.config.ConversionOptions;
import com.evlador.parser.model.Hand;
import com.evlador.parser.model.Position;
import com.evlador.parser.model.SeatPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class PlayerDetailsMapper {

    public PlayerDetailsMapper(ConversionOptions options) {
    }

    /**
     * The seated players from the seat after the big blind round to the big blind; when no big
     * blind is known, in seat order.
     */
    public static List<SeatPlayer> rotateBigBlindToEnd(Hand hand) {
        List<SeatPlayer> seats = new ArrayList<>(Arrays.asList(hand.getSeatPlayer()));
        seats.removeIf(seat -> seat == null);
        seats.sort(Comparator.comparingInt(SeatPlayer::getSeatNumber));
        int bigBlind = -1;
        for (int i = 0; i < seats.size(); i++) {
            if (seats.get(i).getPosition() == Position.BIG_BLIND) {
                bigBlind = i;
            }
        }
        List<SeatPlayer> rotated = new ArrayList<>(seats.size());
        for (int i = 1; i <= seats.size(); i++) {
            rotated.add(seats.get((bigBlind + i + seats.size()) % seats.size()));
        }
        return bigBlind < 0 ? seats : rotated;
    }
}
