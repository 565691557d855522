/*
 * Generic ArrayList of BaseType elements that itself implements BaseType, so groups can hold other
 * groups.
 */
package cn.melrivio.fyc.model;

import java.util.ArrayList;
import java.util.Collection;

public class Group<T extends BaseType> extends ArrayList<T> implements BaseType {
	private static final long serialVersionUID = 6628875144902990459L;

	public Group() {
		super();
	}

	public Group(Collection<T> c) {
		super(c);
	}

}
