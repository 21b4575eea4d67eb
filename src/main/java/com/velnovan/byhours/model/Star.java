/*
 * Holds one hotel star rating read from the service: an id, an abbreviation, a list name and a
 * name, with plain getters and setters. createFromJson builds it and requires the "id", "abbr" and
 * "order" keys.
 */
package com.velnovan.byhours.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Star {
	
	private int id;
	private String name;
	private String list_name;
	private String abbr;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getList_name() {
		return list_name;
	}
	public void setList_name(String list_name) {
		this.list_name = list_name;
	}
	public String getAbbr() {
		return abbr;
	}
	public void setAbbr(String abbr) {
		this.abbr = abbr;
	}
	
	/**
	 * If any of the three keys is missing or has the wrong type, JSONException is thrown. The name
	 * is never read from the JSON, so every parsed Star carries the same name.
	 */
	public static Star createFromJson (JSONObject starIn) throws JSONException {
        Star star = new Star () ;
        
        star.setId(starIn.getInt("id"));
        star.setAbbr(starIn.getString("abbr"));
        
        // the order value is used as the list name
        star.setList_name(Integer.toString(starIn.getInt("order")));
        // placeholder name
        star.setName("StarName");
        
        
		return star;
	}
}
