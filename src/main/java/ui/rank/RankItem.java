package ui.rank;

import java.util.Locale;

/**
 * A row of the institution picker. It is an InstitutionInfo, so the picked row can be returned
 * as the "result" extra and read back as an InstitutionInfo.
 */
public class RankItem extends InstitutionInfo {

    private static final long serialVersionUID = 1L;

    // Lower-case first letter of the name's pinyin, or "#".
    private String indexLetter;

    public String getIndexLetter() {
        return indexLetter;
    }

    public void setIndexLetter(String indexLetter) {
        this.indexLetter = indexLetter;
    }

    /**
     * Section header shown above the row: the index letter in upper case.
     */
    public String getTitle() {
        return indexLetter == null ? "#" : indexLetter.toUpperCase(Locale.ROOT);
    }
}
