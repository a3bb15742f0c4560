/*
 * ArrayList of Drawable2 with lookups by name, a readiness check over all entries and a depth
 * sort; every lookup scans in list order, so the first match is the earliest entry.
 */
package com.quatevo.leengl.wallpaper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

/**
 * Scene objects in draw order.
 */
public class SpriteList extends ArrayList<Drawable2> {
	
	public SpriteList() {
		super();
	}
	
	/**
	 * The first object with exactly this name, or null.
	 */
	public Drawable2 findByName(String name) {
		Iterator<Drawable2> iterator = iterator();
		
		while(iterator.hasNext()) {
			Drawable2 object = iterator.next();
			// name must not be null, since equals is called on it; entries with a null name never
			// match.
			if(name.equals(object.getName())) return object;
		}
		
		return null;
	}
	
	/**
	 * Every object whose name contains the given part, e.g. "Cloud" finds "LargeCloud2".
	 */
	public ArrayList<Drawable2> filterByName(String part) {
		ArrayList<Drawable2> result = new ArrayList<Drawable2>();
		Iterator<Drawable2> iterator = iterator();
		
		while(iterator.hasNext()) {
			Drawable2 object = iterator.next();
			// Entries without a name are skipped.
			if(object.getName() != null && object.getName().contains(part)) result.add(object);
		}
		
		return result;
	}
	
	public boolean allReady() {
		Iterator<Drawable2> iterator = iterator();
		
		while(iterator.hasNext()) {
			// Stops at the first entry that is not ready; an empty list counts as ready.
			if(!iterator.next().isReady()) return false;
		}
		
		return true;
	}
	
	/**
	 * Far layers (more negative depth, e.g. the sky at -100) come first, so they are drawn
	 * first. Equal depths keep their order.
	 */
	public void sortByDepth() {
		// Collections.sort is stable, which is what keeps equal depths in their order.
		Collections.sort(this, new Comparator<Drawable2>() {
			@Override
			public int compare(Drawable2 a, Drawable2 b) {
				return Float.compare(a.getDepth(), b.getDepth());
			}
		});
	}

}
