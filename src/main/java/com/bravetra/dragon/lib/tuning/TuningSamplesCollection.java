package com.bravetra.dragon.lib.tuning;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Enthält alle Tuningsample-Container nach TP aufgegliedert. 
 */

public class TuningSamplesCollection {
	private Hashtable<Integer, Vector<TuningSamplesContainer>> container;
	private String bikeModel;
	
	public TuningSamplesCollection(String bikeModel) {
		this.container = new Hashtable<Integer, Vector<TuningSamplesContainer>>();
		this.bikeModel = bikeModel;
	}
	
	/**
	 * Hängt den Container an die Liste seines TP an.
	 * 
	 * @param c
	 */
	public void addTuningSamplesContainer(TuningSamplesContainer c) {
		// Appends to the list for this tp and creates the list on first use, keeping the order in
		// which containers are added.
		int tp = c.getTp();
		Vector<TuningSamplesContainer> v = this.container.get(tp);
		if (v == null) {
			v = new Vector<TuningSamplesContainer>();
			v.add(c);
			this.container.put(tp,v);
		} else {
			v.add(c);
		}
	}	
	
	/**
	 * Fügt den Container am Anfang der Liste seines TP ein.
	 * 
	 * @param c
	 */
	public void insertTuningSamplesContainerOnBegin(TuningSamplesContainer c) {
		// Puts the container ahead of all existing ones for its tp, so it is returned first.
		int tp = c.getTp();
		Vector<TuningSamplesContainer> v = this.container.get(tp);
		if (v == null) {
			v = new Vector<TuningSamplesContainer>();
			v.add(c);
			this.container.put(tp,v);
		} else {
			v.insertElementAt(c, 0);
		}
	}	

	/**
	 * Returns the containers stored for the given TP, or null if there are none.
	 */
	public Vector<TuningSamplesContainer> getSamplesForTpPos(int tp) {
		return this.container.get(tp);
	}

	public String getBikeModel() {
		return this.bikeModel;
	}
}
