/*
 * Thrown by reportMissingGames when its reply lacks MissingTournamentsResponse.
 */
package com.ixmemex.evlador.sharkscope;

public class MissingTournamentsResponseException extends RuntimeException {
}
