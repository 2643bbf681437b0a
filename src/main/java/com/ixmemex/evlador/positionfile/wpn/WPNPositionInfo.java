/*
 * Tags position info built from seating files and adds no members of its own.
 */
package com.ixmemex.evlador.positionfile.wpn;

import com.ixmemex.evlador.positionfile.PositionInfo;

public class WPNPositionInfo extends PositionInfo {
}
