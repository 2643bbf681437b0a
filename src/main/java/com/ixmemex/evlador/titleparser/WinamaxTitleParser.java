/*
 * Reads this client's window titles. isCandidateWindow accepts titles with a " / " separator, a
 * "Playground" marker or a non-blank name after "Winamax ". isTournament looks for a parenthesised
 * id with a "#" table number, or a single numeric parenthesised value. extractTableId joins the id
 * and table number as "id-tableNumber", and extractName returns the text before " / " or the title
 * without its "Winamax " prefix. runSamples prints results for fixed sample titles.
 */
package com.ixmemex.evlador.titleparser;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

class WinamaxTitleParser extends TitleParser {

    @Override
    public String extractTableId(String title) {
        // A "Playground" title is used whole as its own key.
        if (title.startsWith("Playground")) {
            return title;
        } else {
            // The first parenthesised text is the id. If it is shorter than five characters and a
            // ")(" follows, the next group is used instead; "Winamax KING 5 - Week 4
            // (E)(1056090813)(#0220)" moves from "E" to "1056090813".
            String _888TableId = StringUtils.substringBetween(title, "(", ")");
            if (_888TableId.length() < 5 && title.contains(")(")) {
                _888TableId = StringUtils.substringBetween(title, ")(", ")");
            }
            String tableNumber;
            // The table number is whatever follows the last "#", cut at " / " and stripped of ")".
            // In the sample above, "0220)" becomes "0220", giving "1056090813-0220".
            String afterHash = StringUtils.substringAfterLast(title, "#");
            tableNumber = StringUtils.substringBefore(afterHash, " / ");
            tableNumber = tableNumber.replace(")", "").trim();
            // With no "#" in the title, the number comes out empty and only the id is returned.
            if (!tableNumber.isEmpty()) {
                return _888TableId + "-" + tableNumber;
            } else {
                return _888TableId;
            }
        }
    }

    @Override
    public boolean isTournament(String title) {
        String _888TableId = StringUtils.substringBetween(title, "(", ")");
        // The number is first read up to " / " and otherwise up to ")", so both "#3 / ..." and
        // "(#2)" forms count.
        String tableNumber = StringUtils.substringBetween(title, "#", " / ");
        if (tableNumber == null) {
            tableNumber = StringUtils.substringBetween(title, "#", ")");
        }
        return (_888TableId != null && tableNumber != null) || hasNumericTableId(title);
    }

    @Override
    public boolean isCandidateWindow(String title, WindowBounds windowBounds) {
        // Replayer windows contain " / " too, so they are excluded explicitly.
        boolean candidate = title.contains(" / ") && !title.startsWith("Replayer - ");
        if (!candidate) {
            candidate = title.contains("Playground");
        }
        if (!candidate && title.startsWith("Winamax ")) {
            String tableName = title.substring(8).trim(); // chop off leading "Winamax "
            candidate = StringUtils.isNotBlank(tableName); // must not be blank
        }

        return candidate;
    }

    @Override
    public String extractName(String title) {
        if (title.contains(" / ")) {
            return title.substring(0, title.indexOf(" / ")).trim();
        } else if (title.startsWith("Winamax ")) {
            title = title.substring(8).trim(); // chop off leading "Winamax "
        }
        return title;
    }

    /**
     * The first "(" and the next ")" after it must enclose something NumberUtils accepts as a
     * number, and no "(" may follow that ")". "Freeroll(121212121)" is true, but
     * "Freeroll(+442745045)(" is false because of the trailing "(".
     */
    private boolean hasNumericTableId(String title) {
        if (title.contains("(") && title.contains(")")) {
            int openIndex = title.indexOf("(");
            int closeIndex = title.indexOf(")", openIndex + 1);
            int nextOpenIndex = title.indexOf("(", closeIndex);
            if (nextOpenIndex < 0) {
                return NumberUtils.isCreatable(title.substring(openIndex + 1, closeIndex));
            }
        }
        return false;
    }

    public static void runSamples(String[] s) {
        System.out.println(new WinamaxTitleParser().hasNumericTableId("Freeroll(121212121)"));
        System.out.println(new WinamaxTitleParser().hasNumericTableId("Test #2(JA)"));
        System.out.println(new WinamaxTitleParser().hasNumericTableId("Freda #2"));
        System.out.println(new WinamaxTitleParser().hasNumericTableId("Freeroll(+442745045)"));
        System.out.println(new WinamaxTitleParser().hasNumericTableId("Freeroll(+442745045)("));
        System.out.println(new WinamaxTitleParser().isTournament("Double or nothing (442745045)(#2)"));
        System.out.println(new WinamaxTitleParser().extractTableId("Double or nothing (442745045)(#2)"));

        System.out.println(new WinamaxTitleParser().isTournament("Winamax KING 5 - Week 4 (E)(1056090813)(#0220)"));
        System.out.println(new WinamaxTitleParser().extractTableId("Winamax KING 5 - Week 4 (E)(1056090813)(#0220)"));
    }
}
