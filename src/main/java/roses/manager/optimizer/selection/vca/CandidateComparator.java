package roses.manager.optimizer.selection.vca;

import java.sql.SQLException;
import java.util.Comparator;

import roses.evaluation.operators.predicates.SelectionPredicate;

/**
 * Orders predicates by ascending selectivity on the feed. If the lookup throws, the trace is
 * printed, and any selectivity not yet read stays -1, which sorts ahead of real values.
 * Predicates of equal selectivity are ordered by their text.
 */
public class CandidateComparator implements Comparator<SelectionPredicate> {
    private final String feedName;

    public CandidateComparator(String feedName) {
        this.feedName = feedName;
    }
    
    public int compare(SelectionPredicate selectionPredicate1, SelectionPredicate selectionPredicate2) {
        float selectivity1 = -1;
        float selectivity2 = -1;
        try {
            selectivity1 = selectionPredicate1.getSelectivity(feedName);
            selectivity2 = selectionPredicate2.getSelectivity(feedName);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (selectivity1 < selectivity2) {
            return -1;
        } else if (selectivity1 == selectivity2) {
            return selectionPredicate1.toString().compareTo(selectionPredicate2.toString());
        } else {
            return 1;
        }
    }
}
