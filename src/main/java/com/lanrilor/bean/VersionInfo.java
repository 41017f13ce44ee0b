/*
 * Serializable model of a version record: a header holding a state string and data holding version
 * number, file URL, size, description and name.
 */
package com.lanrilor.bean;

import java.io.Serializable;

public class VersionInfo implements Serializable {
	
	private static final long serialVersionUID = 1L;

	public Header header;
	
	public Data data;
	
	/**
	 * Inner, non-static class, so each instance needs an enclosing VersionInfo and serializes it
	 * too.
	 */
	public class Header implements Serializable {
		
		private static final long serialVersionUID = 1L;

		public String state;
	}

	public class Data implements Serializable {
			
		private static final long serialVersionUID = 1L;

		public int version;
		
		public String fileurl;
		
		public String filesize;
		
		public String description;
		
		public String name;
		
	}
	
}
