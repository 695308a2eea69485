package nz.prilavia.natlib.ndha.rosettaIEMetaDataParser;

/**
 * The objectType values of a DNX objectCharacteristics section.
 */
public enum ObjectType {
	INTELLECTUAL_ENTITY,
	REPRESENTATION,
	FILE
}
