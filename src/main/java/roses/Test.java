/*
 * Prints the selectivity the CostEstimator singleton reports for one fixed pair of names.
 */
package roses;

import roses.manager.optimizer.CostEstimator;

public class Test {
	public static void main(String[] args) throws Exception {
		CostEstimator ce = CostEstimator.getInstance();

		System.out.println(">>> " + ce.getSelectivity("lemonde", "cantonales"));
	}
}
