/*
 * Compares two predicate lists as sets: each element of either list must equal some element of the
 * other, so order and repeats are ignored, e.g. [A, A, B] equals [B, A]. Two empty lists are
 * equal; an empty list and a non-empty one are not.
 */
package roses.evaluation.operators.predicates;

import java.util.Iterator;
import java.util.List;

public class Utils {

	public static boolean equals(List<Predicate> predicates1,
			List<Predicate> predicates2) {
		boolean equals = true;
		Iterator<Predicate> iterator1 = predicates1.iterator();
		while (iterator1.hasNext() && equals) {
			Predicate p1 = iterator1.next();
			Iterator<Predicate> iterator2 = predicates2.iterator();
			equals = false;
			while (iterator2.hasNext() && !equals) {
				Predicate p2 = iterator2.next();
				equals = p1.equals(p2);
			}
		}
		Iterator<Predicate> iterator2 = predicates2.iterator();
		while (iterator2.hasNext() && equals) {
			Predicate p2 = iterator2.next();
			iterator1 = predicates1.iterator();
			equals = false;
			while (iterator1.hasNext() && !equals) {
				Predicate p1 = iterator1.next();
				equals = p2.equals(p1);
			}
		}
		return equals;
	}
}
