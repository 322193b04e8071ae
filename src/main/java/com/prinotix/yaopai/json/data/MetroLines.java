/*
 * Top of the metro line data: a list of Lines, null until set.
 */
package com.prinotix.yaopai.json.data;

import java.util.List;

public class MetroLines {

	private List<Lines> lines;

	public List<Lines> getLines() {
		return lines;
	}
	public void setLines(List<Lines> lines) {
		this.lines = lines;
	}
}
