package roses.evaluation;

import static org.junit.Assert.assertFalse;

import java.util.Date;

import org.junit.Test;

import roses.common.Item;
import roses.evaluation.operators.predicates.Attribute;
import roses.evaluation.operators.predicates.AttributeGetter;
import roses.evaluation.operators.predicates.Contains;

public class PredicatesTest {

	private static final Item NEWS = new Item("Football cup final tonight", "http://127.0.0.1/1", "sport", new Date());

	@Test
	public void containsOnAnAttributeTheItemsLackMatchesNothing() throws Exception {
		assertFalse(new Contains(new AttributeGetter(Attribute.LINK), "127").evaluate(NEWS));
	}
}
