/*
 * Holder built by Province.getProvinces; the district list is kept as given, not copied.
 */
package com.lorsalin.entity;

import java.util.List;

/**
 * A city of the region list with its districts.
 */
public class Citys {
	private String cname;
	private List<Town> clist;

	public Citys(String cname, List<Town> clist) {
		this.cname = cname;
		this.clist = clist;
	}

	public String getCname() {
		return cname;
	}

	public List<Town> getClist() {
		return clist;
	}
}
