package roses.evaluation;

import roses.common.TimeGetter;
import roses.evaluation.operators.Operator;
import roses.evaluation.operators.State;

/**
 * Runs one operator on the pool and adds the measured CPU and user time to it; the operator stays
 * ACTIVE from construction until the run ends, so the graphs' passive-operator pickers skip it.
 */
public class Task implements Runnable {
	private final Operator operator;
	private final int itemsNumber;
	
	public Task(Operator operator) {
		// An itemsNumber of 0 means run until the operator has no more items.
		this(operator, 0);
	}
	
	public Task(Operator operator, int itemsNumber) {
		this.operator = operator;
		this.itemsNumber = itemsNumber;
		operator.setState(State.ACTIVE);
	}

	@Override
	public void run() {
		// récupération du temps de calcul (system et user)
		long startTaskCpuTime = TimeGetter.getCpuTime();
		long startTaskUserTime = TimeGetter.getUserTime();
		// checking task flavor...
		if (itemsNumber == 0) {
			// execution until queues are empty
			operator.executeUntilNoMoreItems();
		} else {
			// finite execution
			operator.execute(itemsNumber);
		}
		// récupération du temps de calcul (system et user)
		long taskCpuTime = TimeGetter.getCpuTime() - startTaskCpuTime;
		long taskUserTime = TimeGetter.getUserTime() - startTaskUserTime;
		// dans certains cas, le temps de calcul mesuré peut être nul ou négatif ; afin de ne pas introduire d'erreurs
		// on choisit de mettre le resultat à 5000
		if (taskCpuTime <= 0L) {
			taskCpuTime = 5000L;
		}
		if (taskUserTime <= 0L) {
			taskUserTime = 5000L;
		}
		// Mise à jour des temps de calcul
		operator.incrementCpuTime(taskCpuTime);
		operator.incrementUserTime(taskUserTime);
		// setting the state of the operator
		operator.setState(State.PASSIVE);
	}

}
