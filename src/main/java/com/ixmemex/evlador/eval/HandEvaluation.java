package com.ixmemex.evlador.eval;

/**
 * The evaluation of a matchup as served by DatabaseQueryService.
 */
public class HandEvaluation {
}
