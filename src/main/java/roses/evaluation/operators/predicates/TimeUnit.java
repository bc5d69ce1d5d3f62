package roses.evaluation.operators.predicates;

public enum TimeUnit {
	SECONDS, MINUTES, HOURS, DAYS, WEEKS, MONTHS;

	/**
	 * Lower-case labels for the dot output. toString keeps the upper-case constant name.
	 */
	public String toDotString() {
		switch (this) {
		case SECONDS:
			return "seconds";
		case MINUTES:
			return "minutes";
		case HOURS:
			return "hours";
		case DAYS:
			return "days";
		case WEEKS:
			return "weeks";
		case MONTHS:
			return "months";
		default:
			return null;
		}
	}
}
