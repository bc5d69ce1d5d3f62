/*
 * Window bound of the form "last n units", rendered as text, as a dot label and as a
 * time-based-window XML element with number and time-unit attributes. It carries no score: the
 * setters ignore their input and the getters return 0. toCNF returns null, and subsumes and equals
 * return false, so no predicate ever matches or covers it.
 */
package roses.evaluation.operators.predicates;

import org.jdom.Element;

public class TimeBasedWindowPredicate implements WindowPredicate {

	private final int number;
	private final TimeUnit timeUnit;

	public TimeBasedWindowPredicate(int number, TimeUnit timeUnit) {
		this.number = number;
		this.timeUnit = timeUnit;
	}

	public int getNumber() {
		return number;
	}

	public TimeUnit getTimeUnit() {
		return timeUnit;
	}

	public float getScore() {
		return 0;
	}

	@Override
	public void setMinScore(float minscore) {		
	}

	@Override
	public void setScore(float score) {		
	}

	@Override
	public float getMinScore() {
		return 0;
	}

	@Override
	public String toString() {
		return "LAST " + number + " " + timeUnit;
	}

	@Override
	public String toHTMLString() {
		return this.toString();
	}

	@Override
	public String toDotString() {
		return "last " + number + " " + timeUnit.toDotString();
	}

	public Element toXML() {
		Element timeBasedWindow = new Element("time-based-window");
		timeBasedWindow.setAttribute("number", Integer.toString(number));
		timeBasedWindow.setAttribute("time-unit", timeUnit.toString());
		return timeBasedWindow;
	}

	@Override
	public Predicate toCNF() {
		return null;
	}

	@Override
	public boolean subsumes(Predicate predicate) {
		return false;
	}

	@Override
	public boolean equals(Predicate predicate) {
		return false;
	}
}
