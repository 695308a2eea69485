/*
 * Holds a record's descriptive values as plain strings that callers fill through setters and read
 * back through the CmsRecord getters. Rights is the only value interpreted here. getRightsCode and
 * getRightsDetails split the rights string at its first colon into the part before it and the part
 * after it. Every field starts out null until it is set.
 */
package nz.prilavia.natlib.ndha.common.ilsquery.impl;

import nz.prilavia.natlib.ndha.common.ilsquery.CmsRecord;

public class DcRecordImpl implements CmsRecord {
	
	private String id;
	private String title;
	private String publisher;
	private String authorPersonal;
	private String authorCorporate;
	private String reference;
	private String depositType;
	private String description;
	private String coverage;
	private String rights;
	private String relation;
	
	
	public void setId(String id) {
		this.id = id;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}
	public void setAuthorPersonal(String authorPersonal) {
		this.authorPersonal = authorPersonal;
	}
	public void setAuthorCorporate(String authorCorporate) {
		this.authorCorporate = authorCorporate;
	}
	
	
	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getTitleStatement() {
		return title;
	}
	
	@Override
	public String getPublisher() {
		return publisher;
	}

	@Override
	public String getAuthorPersonal() {
		return authorPersonal;
	}
	
	@Override
	public String getAuthorCorporate() {
		return authorCorporate;
	}

	@Override
	public String getReference() {
		return reference;
	}
	
	@Override
	public String getDepositType() {
		return depositType;
	}
	
	@Override
	public String getDescription() {
		return description;
	}
	
	public void setReference(String value) {
		this.reference = value;
	}
	
	public void setDepositType(String value) {
		this.depositType = value;
	}
	
	public void setDescription(String value) {
		this.description = value;
	}

	@Override
	public String getCoverage() {
		return coverage;
	}

	public void setCoverage(String value) {
		this.coverage = value;
	}
	
	@Override
	public String getRights() {
		return rights;
	}

	public void setRights(String value) {
		this.rights = value;
	}
	
	@Override
	public String getRightsCode() {
		// TODO this might not work, check for Dublin Core spec
		String retVal = rights;		
		// The split needs a colon after position 0. Null, "", text with no colon, and ":cd" are
		// all returned unchanged, because ":cd" gives indexOf 0.
		if (retVal != null && !retVal.equals("") && retVal.indexOf(":") > 0) {
			// The code ends before the colon: "ab:cd" gives "ab".
			retVal = retVal.substring(0,retVal.indexOf(":"));
		}
		
		return retVal;
	}
	
	@Override
	public String getRightsDetails() {
		// TODO this might not work, check for Dublin Core spec
		String retVal = rights;		
		// Only the first colon splits, so "ab:cd:ef" gives "cd:ef". Under the same guard as
		// getRightsCode, an unsplit value is returned whole, so the code and the details can be
		// the identical string.
		if (retVal != null && !retVal.equals("") && retVal.indexOf(":") > 0) {
			// Starts after the colon: "ab:cd" gives "cd".
			retVal = retVal.substring(retVal.indexOf(":") + 1);
		}
		
		return retVal;
	}
	
	
	@Override
	public String getRelation() {
		return relation;
	}
	
	public void setRelation(String value) {
		this.relation = value;
	}
	
}
