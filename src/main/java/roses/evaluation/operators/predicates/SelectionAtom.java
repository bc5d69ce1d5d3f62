/*
 * Base for single-item atoms, sharing one selectivity taken from the configuration properties.
 */
package roses.evaluation.operators.predicates;

import roses.common.Properties;

public abstract class SelectionAtom implements SelectionPredicate {

	protected static final float SELECTIVITY = Properties.getInstance().getSelectionAtomSelectivity();

}
