/*
 * Join test that decides whether the text attributes of two items are similar enough. It uses a
 * SimMetrics string metric and a pass threshold, both chosen by attribute and by the strings'
 * space counts. Each evaluate call overwrites the metric, threshold and score fields, so getScore
 * and getMinScore report the last pair tested. A threshold given through setMinScore therefore
 * lasts only until the next evaluate. The rendering, subsumption and equality methods look only at
 * the two attribute getters.
 */
package roses.evaluation.operators.predicates;

import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

import roses.common.Item;

import uk.ac.shef.wit.simmetrics.similaritymetrics.AbstractStringMetric;
import uk.ac.shef.wit.simmetrics.similaritymetrics.JaccardSimilarity;
import uk.ac.shef.wit.simmetrics.similaritymetrics.Levenshtein;
import uk.ac.shef.wit.simmetrics.similaritymetrics.OverlapCoefficient;
import uk.ac.shef.wit.simmetrics.similaritymetrics.QGramsDistance;
import uk.ac.shef.wit.simmetrics.tokenisers.TokeniserQGram3;
import uk.ac.shef.wit.simmetrics.tokenisers.TokeniserWhitespace;

public class Similar implements JoinAtom {

	private final static AbstractStringMetric jaccardwhitespace = new JaccardSimilarity(
			new TokeniserWhitespace());
	private final static AbstractStringMetric qgram3 = new QGramsDistance(
			new TokeniserQGram3());
	private final static AbstractStringMetric levenshtein = new Levenshtein(); 	
	private final static AbstractStringMetric overlapqgram3 = new OverlapCoefficient(
			new TokeniserQGram3());
	private final static AbstractStringMetric overlapwhitespace = new OverlapCoefficient(
			new TokeniserWhitespace());
	private AbstractStringMetric metric;

	private final AttributeGetter attributeGetter1;
	private final AttributeGetter attributeGetter2;
	
	private float minscore = 0;
	private float score;

	public Similar(AttributeGetter attributeGetter1,
			AttributeGetter attributeGetter2) {
		this.attributeGetter1 = attributeGetter1;
		this.attributeGetter2 = attributeGetter2;
	}

	/**
	 * Both attribute values must be Strings because of the casts, and case is ignored. Items with
	 * equal links are rejected before any scoring, so the score left from the previous call stays
	 * in place.
	 */
	public boolean evaluate(Item item1, Item item2) {
		String string1 = ((String) attributeGetter1.evaluate(item1))
				.toLowerCase();
		String string2 = ((String) attributeGetter2.evaluate(item2))
				.toLowerCase();


		if (item1.getLink().equals(item2.getLink())) {
			return false;
		}

		
		int end1 = string1.length();
		int end2 = string2.length();
		
		int minl = (end1 > end2) ? end2 : end1;

		// Counts spaces, not words: "big red dog" gives 2. minw is the smaller of the two counts.
		int wc1 = 0;
		int wc2 = 0;
		char space = ' ';
		for (int i = 0; i < end1; i++) {
			char ch = string1.charAt(i);
			if (ch == space) {
				wc1++;
			}
		}
		for (int i = 0; i < end2; i++) {
			char ch = string2.charAt(i);
			if (ch == space) {
				wc2++;
			}
		}

		int minw = (wc1 > wc2) ? wc2 : wc1;

		String measure;
		
		// The metric follows the first getter's attribute only. Titles where both strings have
		// more than two spaces use 3-gram overlap at 0.4. Shorter titles use word overlap and need
		// 1 at zero or one space, or 0.6 at two. Example: "big red dog" against "the big red dog
		// barks" gives minw 2, so word overlap with threshold 0.6.
		switch (attributeGetter1.attribute) {
		case TITLE:
			if (minw > 2) {
				metric = overlapqgram3;
				minscore = 0.4f;
				measure = "TITLE/OVERLAP";
			} else {
				metric = overlapwhitespace;
				switch (minw) {
				case 0:
					minscore = 1;
					break;
				case 1:
					minscore = 1;
					break;
				case 2:
					minscore = 0.6f;
					break;
				default:
					minscore = 0.4f;
				}
				measure="TITLE/OVERLAPWHITESPACE";
			}
			break;
		case DESCRIPTION:
			metric = qgram3;
			minscore = 0.2f;
			measure = "DESCRIPTION/QGRAM3";
			break;
		default:
			metric = qgram3;
			minscore = 0.2f;
			measure="OTHER/QGRAM3";
		}
		
		// If either string is empty, the pair matches outright with score 1 against threshold 0.
		if (minl==0) {
			score=1;
			minscore=0;
			measure="EMPTY";
		} else 
			score = metric.getSimilarity(string1, string2);

		
		// Matches are printed to standard output, each string cut to its first 50 characters.
		if (score >= minscore) {
			if (end1> 50) end1 = 50;
			if (end2 > 50) end2 = 50;
			System.out.println("la similarite ("+measure+") entre  >>" + string1.substring(0, end1)
					+ "<< ---------- >>" + string2.substring(0, end2)
					+ "<< est : "+score);
		}
		
		if (score >= minscore) {
			return true;		
		}
		return false;

	}

	public float getScore() {
		return score;
	}

	public void setScore(float cscore) {
		score = cscore;
	}

	public float getMinScore() {
		return minscore;
	}

	public void setMinScore(float mscore) {
		minscore=mscore;		
	}

	@Override
	public String toString() {
		return attributeGetter1.toString() + " SIMILAR WINDOW."
				+ attributeGetter2.toString();
	}

	@Override
	public String toHTMLString() {
		return this.toString();
	}

	@Override
	public String toDotString() {
		return attributeGetter1.toDotString() + " similar window."
				+ attributeGetter2.toDotString();
	}

	public Element toXML() {
		Element similar = new Element("similar");
		similar.setAttribute("flow-attribute", attributeGetter1.toString());
		similar.setAttribute("window-attribute", attributeGetter2.toString());
		return similar;
	}

	@Override
	public Predicate toCNF() {
		return this;
	}

	/**
	 * Another Similar is subsumed only when equal, and a negation never. An Or is subsumed only
	 * when every disjunct is, and an And when any conjunct is.
	 */
	@Override
	public boolean subsumes(Predicate predicate) {
		if (predicate instanceof Similar) {
			return this.equals(predicate);
		}
		if (predicate instanceof Not) {

			return false;
		}
		if (predicate instanceof Or) {
			List<Predicate> orPredicates = ((Or) predicate).getPredicates();
			boolean subsumes = true;
			for (Predicate orPredicate : orPredicates) {
				subsumes = this.subsumes(orPredicate);
				if (!subsumes) {
					break;
				}
			}
			return subsumes;
		}
		if (predicate instanceof And) {
			List<Predicate> andPredicates = ((And) predicate).getPredicates();
			boolean subsumes = false;
			for (Predicate andPredicate : andPredicates) {
				subsumes = this.subsumes(andPredicate);
				if (subsumes) {
					break;
				}
			}
			return subsumes;
		}
		return false;
	}

	@Override
	public boolean equals(Predicate predicate) {
		// Compares only the two attribute getters, not scores or thresholds.
		if (predicate instanceof Similar) {
			Similar similar = (Similar) predicate;
			if (this.attributeGetter1.equals(similar.attributeGetter1)
					&& this.attributeGetter2.equals(similar.attributeGetter2)) {
				return true;
			}
		}
		return false;
	}
}
