package jp.co.ixvomex.solitaire.cardgame;

import java.util.ArrayList;

/**
 * A history of steps. The index counts the steps in force; the steps past it were taken back, and
 * commit() drops them for good.
 */
public class MyUndoManager<T> {
	private final ArrayList<T> steps = new ArrayList<T>();
	private int index;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void commit() {
		while (steps.size() > index) {
			steps.remove(steps.size() - 1);
		}
	}

	/**
	 * Adds a step after those in force.
	 */
	public void add(T step) {
		commit();
		steps.add(step);
		index++;
	}

	/**
	 * Takes back the last step in force and returns it, or null when there is none.
	 */
	public T undo() {
		return index > 0 ? steps.get(--index) : null;
	}
}
