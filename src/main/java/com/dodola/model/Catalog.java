/*
 * Serializable data record used by both database helpers; width and height default to 0, and
 * imagelists starts empty and is stored by neither helper.
 */
package com.dodola.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Catalog implements Serializable{

	 private static final long serialVersionUID = 1L;
	
	 public int id;
	 public String icon ;
	 public String title;
	 public String link;
	 public String linkContent;
	 public String pubDate;
	 public  int height = 0;//高
	 public  int width = 0;  //宽
	 public ArrayList<String> imagelists = new ArrayList<String>();
	 
}
