/*
 * Generic serializable page of results: list holds the items and the ints carry totals and media
 * counts. toString prints only count, pagecount and size, with no separators.
 */
package com.branovo.spark.model;

import java.io.Serializable;
import java.util.List;

public class UniversalModel<T> implements Serializable {
	public int count;
	public int pagecount;
	public int size;
	public List<T> list;
	public int photocount;
	public int videocount;

	@Override
	public String toString() {
		StringBuffer stringBuffer = new StringBuffer();

		stringBuffer.append("count:" + count);
		stringBuffer.append("pagecount:" + pagecount);
		stringBuffer.append("size:" + size);
		return stringBuffer.toString();
	}
}
