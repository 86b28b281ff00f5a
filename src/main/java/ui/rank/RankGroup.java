package ui.rank;

import java.util.ArrayList;
import java.util.List;

/**
 * An index-letter section of the institution list: "a" to "z", then "#".
 */
public class RankGroup {

    private final String letter;

    private RankGroup(String letter) {
        this.letter = letter;
    }

    public static List<RankGroup> getAll() {
        List<RankGroup> groups = new ArrayList<>();
        for (char c = 'a'; c <= 'z'; c++) {
            groups.add(new RankGroup(String.valueOf(c)));
        }
        groups.add(new RankGroup("#"));
        return groups;
    }
}
