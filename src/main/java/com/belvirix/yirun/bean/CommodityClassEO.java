/*
 * A commodity category node that can hold child categories in subList, which forms a tree; sort is
 * the only numeric field.
 */
package com.belvirix.yirun.bean;

import java.io.Serializable;
import java.util.List;

public class CommodityClassEO implements Serializable {

	private static final long serialVersionUID = 1L;

	public String imgUrlFull;
	public String parentId;
	public String classId;
	public List<CommodityClassEO> subList;
	public String className;
	public String imgUrl;
	public int sort;
}
