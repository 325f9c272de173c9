package com.selnetro.third;

/**
 * 表情：one entry of assets/brow.xml; name is the R.drawable field of its face.
 */
public class Smile {
	/**
	 * Plain holder; name stays null until setName is called.
	 */
	private String name;

	public Smile() {
		super();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
