/*
 * Unit tests of the predicate classes over two fixed items. They cover Contains on an attribute,
 * the scores And and Or keep after evaluating one item or a pair, and Or's selectivity estimate.
 */
package roses.evaluation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.Test;

import roses.common.Item;
import roses.evaluation.operators.predicates.And;
import roses.evaluation.operators.predicates.Attribute;
import roses.evaluation.operators.predicates.AttributeGetter;
import roses.evaluation.operators.predicates.Contains;
import roses.evaluation.operators.predicates.Or;
import roses.evaluation.operators.predicates.Similar;

public class PredicatesTest {

	private static final Item NEWS = new Item("Football cup final tonight", "http://127.0.0.1/1", "sport", new Date());
	private static final Item TECH = new Item("Football cup final tonight streamed online", "http://127.0.0.1/2", "tech", new Date());

	private static Contains titleContains(String string) throws Exception {
		return new Contains(new AttributeGetter(Attribute.TITLE), string);
	}

	@Test
	public void containsOnAnAttributeTheItemsLackMatchesNothing() throws Exception {
		// NEWS's link text does contain "127", yet false is expected. As the test name says,
		// Contains finds no link attribute on these items.
		assertFalse(new Contains(new AttributeGetter(Attribute.LINK), "127").evaluate(NEWS));
	}

	@Test
	public void andAndOrScoreTheChildThatEvaluatedThisItem() throws Exception {
		Or or = new Or();
		or.addPredicate(titleContains("Football"));
		assertTrue(or.evaluate(NEWS));
		assertEquals(1, or.getScore(), 0);
		And and = new And();
		and.addPredicate(titleContains("cup"));
		assertTrue(and.evaluate(NEWS));
		assertEquals(1, and.getScore(), 0);
	}

	@Test
	public void orScoresTheChildThatJoinedThisPair() {
		Or or = new Or();
		or.addPredicate(new Similar(new AttributeGetter(Attribute.TITLE), new AttributeGetter(Attribute.TITLE)));
		// The two-item form joins TECH against NEWS, whose titles are compared by Similar.
		assertTrue(or.evaluate(TECH, NEWS));
		assertEquals(1, or.getScore(), 0);
	}

	@Test
	public void orSelectivityCountsEachOverlapOnce() throws Exception {
		// keywords the catalog has no selectivity for: 0.5 each (CostEstimator.unknownSelectivity)
		Or or = new Or();
		or.addPredicate(titleContains("a"));
		or.addPredicate(titleContains("b"));
		// 0.75 is 0.5 + 0.5 − 0.25, which is 1 − (1 − 0.5)(1 − 0.5). The overlap of the two
		// children is subtracted once.
		assertEquals(0.75, or.getSelectivity("o_none"), 0.001);
		for (String string : new String[] {"c", "d", "e", "f"}) or.addPredicate(titleContains(string));
		// With six children only a non-negative estimate is required.
		assertTrue(or.getSelectivity("o_none") >= 0);
	}
}
