/*
 * Evaluates a seven-card hand by walking a node graph loaded once from a tab-separated classpath
 * table, where each row holds thirteen successor indexes, a flush class and a rank class. After
 * loading, every node is wired against the full array. Evaluation walks one path per suit and one
 * over all cards. It returns a flush class from a suit path if one is present, else the rank class
 * of the all-cards path.
 */
package com.ixmemex.handevaluator.purejava;

import com.ixmemex.handevaluator.HandEvaluator;
import com.evlador.parser.handevaluator.classes.EquivalenceClass;
import com.evlador.parser.handevaluator.classes.EquivalenceClasses;
import com.google.common.base.Preconditions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class HoldEmHandEvaluator extends HandEvaluator {

    private final DAGNode[] nodes = new DAGNode[76154];

    private HoldEmHandEvaluator(Reader reader) throws IOException {
        BufferedReader r = new BufferedReader(reader);
        String line;
        int i = 0;
        while ((line = r.readLine()) != null) {
            String[] values = line.split("\t");
            int k = 0;
            // first column is the node's own index, parsed but not used
            Integer.parseInt(values[k++]);

            int[] next = new int[13];
            for (int j = 0; j < 13; j++) {
                next[j] = Integer.parseInt(values[k++]);
            }
            int flushclass = Integer.parseInt(values[k++]);
            int rankclass = Integer.parseInt(values[k]);

            nodes[i++] = new DAGNode(next, flushclass, rankclass);
        }
        r.close();

        // Wiring runs only after every row is loaded, so successor indexes that point at later
        // rows resolve to nodes that exist.
        for (DAGNode node : nodes) {
            node.wire(nodes, EquivalenceClasses.getInstance());
        }
    }

    @Override
    public EquivalenceClass calculateEquivalenceClass(byte[] cards) {
        Preconditions.checkNotNull(cards);
        Preconditions.checkArgument(cards.length == 7);

        DAGNode[] flushnodes = new DAGNode[4];
        DAGNode ranknode = null;
        for (int c : cards) {
            // The low two bits pick the suit and the rest the rank index: card 22 gives suit 2 and
            // rank index 5. A suit's first card starts its path at the node with that rank index,
            // and later cards follow successors.
            int suit = c & 0x3;
            if (flushnodes[suit] == null)
                flushnodes[suit] = nodes[c >> 2];
            else
                flushnodes[suit] = flushnodes[suit].next[c >> 2];

            if (ranknode == null)
                ranknode = nodes[c >> 2];
            else
                ranknode = ranknode.next[c >> 2];
        }

        // Only suit paths that ended on a node with a flush class count; the first such suit wins.
        for (DAGNode n : flushnodes) {
            if (n != null && n.flushclass != null) {
                return n.flushclass;
            }
        }

        return ranknode.rankclass;
    }

    private static final HoldEmHandEvaluator INSTANCE = createInstance();

    public static HoldEmHandEvaluator getInstance() {
        return INSTANCE;
    }

    private static HoldEmHandEvaluator createInstance() {
        try {
            final InputStream input = HoldEmHandEvaluator.class.getClassLoader()
                    .getResourceAsStream("com/ixmemex/handevaluator/carddag.txt");
            final InputStreamReader reader = new InputStreamReader(input);
            return new HoldEmHandEvaluator(reader);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

}
