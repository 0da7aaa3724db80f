/*
 * Maps the site table, keyed by a string siteID that is set through setSiteID rather than
 * generated, with client and instance columns. LicenceKey reads it lazily through its own siteId
 * column.
 */
package com.cylalor.swivellicencekeyserver.domain;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "site")
public class Site {

	/**
	 * No generation strategy, so the id must be set before persisting.
	 */
	@Id
	@Column
	private String siteID;
	
	@Column
	private String client;
			
	@Column
	private String instance;

	public String getSiteID() {
		return siteID;
	}

	public void setSiteID(String siteID) {
		this.siteID = siteID;
	}

	public String getClient() {
		return client;
	}

	public void setClient(String client) {
		this.client = client;
	}

	public String getInstance() {
		return instance;
	}

	public void setInstance(String instance) {
		this.instance = instance;
	}
	
	@Override
	public String toString() {
		return "Site [siteID=" + siteID + ", client=" + client + ", instance=" + instance + "]";		
	}	
}
