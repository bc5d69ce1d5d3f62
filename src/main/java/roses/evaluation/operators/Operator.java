package roses.evaluation.operators;

import java.awt.Paint;
import java.awt.Shape;

import roses.evaluation.graphs.Vertex;

/**
 * This abstract class abstracts something that performs something on
 * a set of inputs and produces a set of outputs.
 */
public abstract class Operator extends Vertex{

	/**
	 *  The state in which the operator is.
	 */
	private State state = State.PASSIVE;

	/**
	 * The number of items read by the 
	 * Operator (used only for statitics).
	 */
	protected int readItems = 0;

	/**
	 * The number of items evaluated by the 
	 * Operator (used only for statitics).
	 */
	protected int evaluatedItems = 0;

	/**
	 * The number of items written by the 
	 * Operator (used only for statitics).
	 */
	protected int writtenItems = 0;

	/**
	 * Totals grow only through the increment methods below; no unit conversion or clamping is
	 * done, so a negative amount lowers the total.
	 */
	private long cpuTime = 0;

	private long userTime = 0;

	private long systemTime = 0;

	/** 
	 * Executes until there is no more items to evaluate.
	 */
	public abstract void executeUntilNoMoreItems();

	/** 
	 * Executes the operator.
	 * @param itemsNumber the number
	 * of items to evaluate.
	 */
	public abstract void execute(int itemsNumber);

	/**
	 * Returns true if there is items on the inputs
	 * of the Operator to evaluate, otherwise false.
	 * @return true if there is items on the inputs
	 * of the Operator to evaluate, otherwise false.
	 */
	public abstract boolean hasItemsToEvaluate();

	/**
	 * Sets the state the operator is in.
	 * @param state the state the operator is in.
	 */
	public void setState(State state){
		// No transition rule is enforced; any state may replace any other. New operators start
		// PASSIVE.
		this.state = state;
	}

	/**
	 * Returns the state of the operator.
	 * @return the state of the operator.
	 */
	public State getState(){
		return state;
	}

	/**
	 * Returns the number of items read by the 
	 * Operator.
	 * @return the number of items read by the 
	 * Operator.
	 */
	public int getReadItems(){
		// Join and TimeBasedWindower never change the three item counters, so theirs stay at zero.
		return readItems;
	}

	/**
	 * Returns the number of items evaluated by the 
	 * Operator.
	 * @return the number of items evaluated by the 
	 * Operator.
	 */
	public int getEvaluatedItems(){
		// Of these operators only Selection increments evaluatedItems.
		return evaluatedItems;
	}

	/**
	 * Returns the number of items written by the 
	 * Operator.
	 * @return the number of items written by the 
	 * Operator.
	 */
	public int getWrittenItems(){
		return writtenItems;
	}

	public void incrementCpuTime(long cpuTime){
		this.cpuTime += cpuTime;
	}

	public void incrementUserTime(long userTime){
		this.userTime += userTime;
	}

	public void incrementSystemTime(long systemTime){
		this.systemTime += systemTime;
	}

	public long getCpuTime(){
		return cpuTime;
	}

	public long getUserTime(){
		return userTime;
	}

	public long getSystemTime(){
		return systemTime;
	}
	
	
	public Shape getVertexShape(){
		return vertexShapeFactory.getEllipse(this);
	}
	
	public Integer getVertexSize(){
		// With the aspect ratio of 1 below, the ellipse is drawn as a circle of size 25.
		return 25;
	}
	
	/*
	 * (non-Javadoc)
	 * @see roses.evaluation.graphs.Vertex#getVertexAspectRatio()
	 */
	public Float getVertexAspectRatio(){
		return 1f;
	}
	

	/*
	 * (non-Javadoc)
	 * @see roses.evaluation.graphs.Vertex#getVertexFillPaint()
	 */
	public Paint getVertexFillPaint(){
		return PINK;
	}
}
