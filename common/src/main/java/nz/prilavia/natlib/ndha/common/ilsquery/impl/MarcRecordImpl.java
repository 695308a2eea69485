/*
 * Wraps a marc4j Record and copies selected values out of it once, in the constructor, into string
 * fields that the MarcRecord getters return. Control fields supply the id, the latest-transaction
 * date and the general information. Data fields supply the title statement and the comma-joined
 * subject, publisher, personal author and corporate author. Reference, deposit type, description,
 * coverage, rights and relation are never read from the record and stay null until set. Later
 * changes to the wrapped Record are not reflected in the copied fields.
 */
package nz.prilavia.natlib.ndha.common.ilsquery.impl;

import java.util.List;

import nz.prilavia.natlib.ndha.common.ilsquery.MarcRecord;
import nz.prilavia.natlib.ndha.common.ilsquery.impl.marcattributes.AuthorCorporateSubfieldCodes;
import nz.prilavia.natlib.ndha.common.ilsquery.impl.marcattributes.AuthorPersonalSubfieldCodes;
import nz.prilavia.natlib.ndha.common.ilsquery.impl.marcattributes.PublisherSubfieldCodes;
import nz.prilavia.natlib.ndha.common.ilsquery.impl.marcattributes.SubjectSubfieldCodes;
import nz.prilavia.natlib.ndha.common.ilsquery.impl.marcattributes.TitleStatementSubfieldCodes;

import org.marc4j.marc.ControlField;
import org.marc4j.marc.DataField;
import org.marc4j.marc.Record;
import org.marc4j.marc.Subfield;

public class MarcRecordImpl implements MarcRecord {

	/**
	 * Tags are compared as exact strings against each field's tag.
	 */
	private static final String MARC_CONTROL_NUMBER = "001";
	private static final String MARC_DATE_OF_LATEST_TRANSACTION = "005";
	private static final String GENERAL_INFORMATION = "008";
	private static final String TITLE_STATEMENT = "245";
	private static final String SUBJECT = "650";
	private static final String PUBLISHER = "260";
	private static final String AUTHOR_PERSONAL = "100";
	private static final String AUTHOR_CORPORATE = "110";
	/**
	 * The order of this array is the order the parts appear in the title, and codes absent from a
	 * 245 field are skipped.
	 */
	private static final TitleStatementSubfieldCodes[] SUBTITLES_TO_RETRIEVE = {TitleStatementSubfieldCodes.Title, TitleStatementSubfieldCodes.RemainderOfTitle, TitleStatementSubfieldCodes.NumberOfPart_SectionOfWork, TitleStatementSubfieldCodes.NameOfPart_SectionOfWork}; 
	
	private String id;
	private String dateOfLatestTransaction;
	private String generalInformation;
	private Record marcjRecord;
	
	/**
	 * Stays null when the record has no 245 field, while the four joined fields start as "" so
	 * that += can append to them.
	 */
	private String titleStatement;
	private String subject = "";
	private String publisher = "";
	private String authorPersonal = "";
	private String authorCorporate = "";
	
	private String reference;
	private String depositType;
	private String description;
	private String coverage;
	private String rights;
	private String relation;
	

	/**
	 * Parsing runs only here, and the setters never touch the parsed fields.
	 */
	public MarcRecordImpl(Record marcjRecord) {		
		this.marcjRecord = marcjRecord;
		populateFieldsFromRecord(marcjRecord);
	}
	
	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getDateOfLatestTransaction() {
		return dateOfLatestTransaction;
	}

	@Override
	public String getGeneralInformation() {
		return generalInformation;
	}

	@Override
	public Record getMarcJRecord() {
		return marcjRecord;
	}

	@Override
	public String getTitleStatement() {
		return titleStatement;
	}

	@Override
	public String getSubject() {
		return subject;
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

	
	/**
	 * Rights are supplied only by the caller, because the MARC record is not read for them.
	 */
	public void setRights(String value) {
		this.rights = value;
	}
	
	/**
	 * Same split rule as DcRecordImpl: "ab:cd" gives "ab".
	 */
	@Override
	public String getRightsCode() {
		// TODO this might not work, check for DC spec
		String retVal = rights;		
		// Null, empty, colon-free values and values starting with a colon are returned unchanged.
		if (retVal != null && !retVal.equals("") && retVal.indexOf(":") > 0) {
			retVal = retVal.substring(0,retVal.indexOf(":"));
		}
		
		return retVal;
	}
	
	@Override
	public String getRightsDetails() {
		// TODO this might not work, check for DC spec
		String retVal = rights;		
		if (retVal != null && !retVal.equals("") && retVal.indexOf(":") > 0) {
			// "ab:cd" gives "cd".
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
	
	
	/**
	 * Prints the wrapped marc4j record, not the copied fields.
	 */
	@Override
	public String toString() {
		return marcjRecord.toString();
	}


	private void populateFieldsFromRecord(Record marcjRecord) {
		List<ControlField> controlFields = marcjRecord.getControlFields();
		// If a control tag repeats, each occurrence overwrites the field, so the last one wins.
		for(ControlField controlField : controlFields) {
			if (controlField.getTag().equals(MARC_CONTROL_NUMBER)) {
				id = controlField.getData();
			} else if (controlField.getTag().equals(MARC_DATE_OF_LATEST_TRANSACTION)) {
				dateOfLatestTransaction = controlField.getData();
			} else if (controlField.getTag().equals(GENERAL_INFORMATION)) {
				generalInformation = controlField.getData();
			}
		}
		
		List<DataField> dataFields = marcjRecord.getDataFields();
		for(DataField dataField : dataFields) {
			// Each 245 field rebuilds the title from scratch, so with several 245 fields the last
			// one wins.
			if (dataField.getTag().equals(TITLE_STATEMENT)) {
				StringBuffer titleBuffer = new StringBuffer();
				for (TitleStatementSubfieldCodes title : SUBTITLES_TO_RETRIEVE) {
					// getSubfield yields one subfield per code, so each code contributes at most
					// one value.
					Subfield subfield = dataField.getSubfield(title.getSubField());
					if (subfield != null) {
						titleBuffer.append(subfield.getData()).append(" ");
					}
				}
				// trim removes the space left after the last part. With no matching subfields the
				// title becomes "".
				titleStatement = titleBuffer.toString().trim();	
			}
			// Repeated 650 fields accumulate: each topical term is appended after ", " and
			// trailing dots are then removed. Example: "Birds." gives "Birds", and then "Nests."
			// gives "Birds, Nests".
			if (dataField.getTag().equals(SUBJECT)) {
				SubjectSubfieldCodes subjectCode = SubjectSubfieldCodes.TopicalTermOrGeographicName;
				Subfield subjectSubfield = dataField.getSubfield(subjectCode.getSubField());
				if (subjectSubfield != null) {
					if (subject != null && !subject.equals("")) {
						subject += ", ";
					}
					subject += subjectSubfield.getData();
					// chop off .'s
					while (subject.endsWith(".")) {
						// The loop removes every trailing dot, so "etc.." loses both. Only the end
						// of the accumulated string is touched, and earlier terms were already
						// stripped when they were added.
						subject = subject.substring(0,subject.length()-1);						
					}
				}
			}
			// Tag 260 publisher names follow the same join-and-strip rule as subjects.
			if (dataField.getTag().equals(PUBLISHER)) {
				PublisherSubfieldCodes publisherCode = PublisherSubfieldCodes.NameOfPublisher;
				Subfield publisherSubfield = dataField.getSubfield(publisherCode.getSubField());
				if (publisherSubfield != null) {
					if (publisher != null && !publisher.equals("")) {
						publisher += ", ";
					}
					publisher += publisherSubfield.getData();
					// chop off .'s
					while (publisher.endsWith(".")) {
						publisher = publisher.substring(0,publisher.length()-1);						
					}
				}
			}
			// Tag 100 personal names follow the same join-and-strip rule.
			if (dataField.getTag().equals(AUTHOR_PERSONAL)) {
				AuthorPersonalSubfieldCodes authorPersonalCode = AuthorPersonalSubfieldCodes.PersonalName;
				Subfield authorPersonalSubfield = dataField.getSubfield(authorPersonalCode.getSubField());
				if (authorPersonalSubfield != null) {
					if (authorPersonal != null && !authorPersonal.equals("")) {
						authorPersonal += ", ";
					}
					authorPersonal += authorPersonalSubfield.getData();
					// chop off .'s
					while (authorPersonal.endsWith(".")) {
						authorPersonal = authorPersonal.substring(0,authorPersonal.length()-1);						
					}
				}
			}
			
			// Tag 110 corporate names follow the same rule. The checks are separate ifs, but a
			// field has one tag, so at most one of them matches.
			if (dataField.getTag().equals(AUTHOR_CORPORATE)) {
				AuthorCorporateSubfieldCodes authorCorporateCode = AuthorCorporateSubfieldCodes.CorporateName;
				Subfield authorCorporateSubfield = dataField.getSubfield(authorCorporateCode.getSubField());
				if (authorCorporateSubfield != null) {
					if (authorCorporate != null && !authorCorporate.equals("")) {
						authorCorporate += ", ";
					}
					authorCorporate += authorCorporateSubfield.getData();
					// chop off .'s
					while (authorCorporate.endsWith(".")) {
						authorCorporate = authorCorporate.substring(0,authorCorporate.length()-1);						
					}
				}
			}
		}
		
	}
	
	
}
