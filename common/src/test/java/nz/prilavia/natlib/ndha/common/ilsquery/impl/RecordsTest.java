/*
 * Checks the record classes. Both DcRecordImpl and MarcRecordImpl split the rights text at its
 * first colon. MarcRecordImpl reads its id, control fields 005 and 008, and the title, subject,
 * publisher and author fields from a marc4j Record built in memory.
 */
package nz.prilavia.natlib.ndha.common.ilsquery.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;
import org.marc4j.marc.DataField;
import org.marc4j.marc.MarcFactory;
import org.marc4j.marc.Record;

class RecordsTest {

	private final MarcFactory factory = MarcFactory.newInstance();

	/**
	 * Adds a data field with blank indicators and a single subfield.
	 */
	private void addDataField(Record record, String tag, char code, String data) {
		DataField field = factory.newDataField(tag, ' ', ' ');
		field.addSubfield(factory.newSubfield(code, data));
		record.addVariableField(field);
	}

	@Test
	void splitsRightsAtTheFirstColon() {
		DcRecordImpl dcRecord = new DcRecordImpl();
		dcRecord.setRights("ab:cd:ef");
		assertEquals("ab", dcRecord.getRightsCode());
		assertEquals("cd:ef", dcRecord.getRightsDetails());

		MarcRecordImpl marcRecord = new MarcRecordImpl(factory.newRecord());
		marcRecord.setRights("ab:cd");
		assertEquals("ab", marcRecord.getRightsCode());
		assertEquals("cd", marcRecord.getRightsDetails());
		marcRecord.setRights("abcd");
		// Without a colon, the whole text becomes the code.
		assertEquals("abcd", marcRecord.getRightsCode());
	}

	@Test
	void readsTheFieldsOfAMarcRecord() {
		Record record = factory.newRecord();
		record.addVariableField(factory.newControlField("001", "9917"));
		record.addVariableField(factory.newControlField("005", "20240101120000.0"));
		record.addVariableField(factory.newControlField("008", "240101s2024    nz            000 0 eng d"));
		DataField title = factory.newDataField("245", '1', '0');
		title.addSubfield(factory.newSubfield('p', "Rivers"));
		title.addSubfield(factory.newSubfield('a', "Atlas"));
		// The subfields are added out of order; the expected statement shows them joined in the a,
		// b, n, p order of TitleStatementSubfieldCodes, separated by single spaces.
		title.addSubfield(factory.newSubfield('n', "Part 2"));
		title.addSubfield(factory.newSubfield('b', "of the north"));
		record.addVariableField(title);
		addDataField(record, "650", 'a', "Birds.");
		// Trailing full stops are dropped from each 650 value, both of this one's two, and the
		// subjects are joined with a comma and a space.
		addDataField(record, "650", 'a', "Ships..");
		addDataField(record, "260", 'b', "Kauri Press.");
		addDataField(record, "100", 'a', "Harrow, Ellen.");
		addDataField(record, "110", 'a', "Archive Board.");

		MarcRecordImpl marcRecord = new MarcRecordImpl(record);
		assertEquals("9917", marcRecord.getId());
		assertEquals("20240101120000.0", marcRecord.getDateOfLatestTransaction());
		assertEquals("240101s2024    nz            000 0 eng d", marcRecord.getGeneralInformation());
		assertEquals("Atlas of the north Part 2 Rivers", marcRecord.getTitleStatement());
		assertEquals("Birds, Ships", marcRecord.getSubject());
		assertEquals("Kauri Press", marcRecord.getPublisher());
		assertEquals("Harrow, Ellen", marcRecord.getAuthorPersonal());
		assertEquals("Archive Board", marcRecord.getAuthorCorporate());
		assertSame(record, marcRecord.getMarcJRecord());

		// A record with no 245 field gives a null title statement, not an empty string.
		assertNull(new MarcRecordImpl(factory.newRecord()).getTitleStatement());
	}
}
