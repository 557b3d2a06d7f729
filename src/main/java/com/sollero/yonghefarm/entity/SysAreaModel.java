/*
 * Holds one area record as public fields: id, layer number, parent id and title.
 */
package com.sollero.yonghefarm.entity;

import java.io.Serializable;

public class SysAreaModel implements Serializable{
	
	private static final long serialVersionUID = 9119866010386865542L;
	public int id;
	public int AreaLayer;
	public int parent_id;
	public String title;

	

}
