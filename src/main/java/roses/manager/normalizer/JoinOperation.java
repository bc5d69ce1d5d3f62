/*
 * Immutable value holding one join: the flow it applies to, its join predicate and the window id
 * it joins against. No equals or hashCode is defined, so sets of these compare by identity.
 */
package roses.manager.normalizer;

import roses.evaluation.operators.predicates.JoinPredicate;

public class JoinOperation {

    private final int flowId;

    private final JoinPredicate joinPredicate;

    private final int windowId;

    public JoinOperation(int flowId, JoinPredicate joinPredicate, int windowId) {
        this.flowId = flowId;
        this.joinPredicate = joinPredicate;
        this.windowId = windowId;
    }

    public int getFlowId() {
        return flowId;
    }

    public JoinPredicate getJoinPredicate() {
        return joinPredicate;
    }

    public int getWindowId() {
        return windowId;
    }
}
