/*
 * Holds one join as four values, a feed id, a join predicate, a window predicate and a window id,
 * set once by the constructor in final fields and only read back through getters.
 */
package roses.manager.analyser;

import roses.evaluation.operators.predicates.JoinPredicate;
import roses.evaluation.operators.predicates.WindowPredicate;

public class JoinsEntry {
	private final Integer feedId;
	private final JoinPredicate joinPredicate;
	private final WindowPredicate windowPredicate;
	/**
	 * Id of the feed the window predicate applies to, kept apart from feedId so that the two sides
	 * of a join can name different feeds.
	 */
	private final Integer windowId;
	
	public JoinsEntry(Integer feedId, JoinPredicate joinPredicate,
			WindowPredicate windowPredicate, Integer windowId) {
		this.feedId = feedId;
		this.joinPredicate = joinPredicate;
		this.windowPredicate = windowPredicate;
		this.windowId = windowId;
	}

	public Integer getFeedId() {
		return feedId;
	}

	public JoinPredicate getJoinPredicate() {
		return joinPredicate;
	}

	public WindowPredicate getWindowPredicate() {
		return windowPredicate;
	}

	public Integer getWindowId() {
		return windowId;
	}
}
