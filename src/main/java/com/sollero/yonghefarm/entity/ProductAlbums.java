/*
 * Holds one album image record as public fields: its id, article id, and two paths.
 */
package com.sollero.yonghefarm.entity;

import java.io.Serializable;

public class ProductAlbums implements Serializable {

	private static final long serialVersionUID = 1L;

	public int id;
	public int article_id;
	public String original_path;
	public String thumb_path;
}
