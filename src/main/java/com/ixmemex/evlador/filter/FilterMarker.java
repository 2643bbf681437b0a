/*
 * Declares an empty package-private interface with no methods or constants.
 */
package com.ixmemex.evlador.filter;

interface FilterMarker {

}
