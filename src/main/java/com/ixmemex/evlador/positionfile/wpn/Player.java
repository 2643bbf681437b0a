/*
 * One seated player: seat number, name and starting stack as text.
 */
package com.ixmemex.evlador.positionfile.wpn;

public class Player {
    int seat;
    String name;
    String startingStack;
}
