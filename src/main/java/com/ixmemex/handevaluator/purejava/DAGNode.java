/*
 * Builds each node in two steps, so that nodes can point to one another regardless of creation
 * order. The constructor keeps table indices and int class representations. wire, called once the
 * whole nodes array exists, turns them into the next references and the two EquivalenceClass
 * fields. Until wire runs, next holds only nulls and both classes are null.
 */
package com.ixmemex.handevaluator.purejava;

import com.evlador.parser.handevaluator.classes.EquivalenceClass;
import com.evlador.parser.handevaluator.classes.EquivalenceClasses;

/**
 * A node of the card DAG: the multiset of ranks dealt so far. next[rank] is the node after one more
 * card of that rank, null where that would make a fifth card of a rank or an eighth card. The
 * classes are the best hand these ranks make: flushclass when they are all of one suit (only on
 * nodes of five or more different ranks), rankclass otherwise (on nodes of five or more cards).
 */
class DAGNode {

    /**
     * One slot per rank, indexed 0 to 12.
     */
    final DAGNode[] next = new DAGNode[13];
    EquivalenceClass flushclass;
    EquivalenceClass rankclass;

    private final int[] nextIndices;
    private final int flushclassRepresentation;
    private final int rankclassRepresentation;

    /**
     * Indices into the node table, -1 for none; classes as their int representation, -1 for none.
     */
    DAGNode(int[] next, int flushclass, int rankclass) {
        this.nextIndices = next;
        this.flushclassRepresentation = flushclass;
        this.rankclassRepresentation = rankclass;
    }

    void wire(DAGNode[] nodes, EquivalenceClasses classes) {
        for (int i = 0; i < 13; i++) {
            // A negative index leaves the slot null; any other index must be valid in nodes.
            next[i] = nextIndices[i] < 0 ? null : nodes[nextIndices[i]];
        }
        flushclass = flushclassRepresentation < 0 ? null : classes.getEquivalenceClassFromIntRepresentation(flushclassRepresentation);
        rankclass = rankclassRepresentation < 0 ? null : classes.getEquivalenceClassFromIntRepresentation(rankclassRepresentation);
    }
}
