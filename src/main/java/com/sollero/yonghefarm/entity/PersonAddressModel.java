/*
 * Holds one delivery address as public fields. AdressActivity reads id, area, address,
 * accept_name, mobile and is_default from it.
 */
package com.sollero.yonghefarm.entity;

import java.io.Serializable;

public class PersonAddressModel implements Serializable {

	private static final long serialVersionUID = 1L;
	public int id;
	public int row_number;
	public int user_id;
	public String accept_name;
	public String mobile;
	public String address;
	public int is_default;
	public String area;

}
