/*
 * Joins the libraries in a command-line program. It builds one title-and-subject criteria tree and
 * writes it both as a Z39.50 query and as an SRU query. It then sends the SRU query through an
 * SruService obtained from Guice and parses an IE METS file read from disk, printing each result.
 */
package nz.prilavia.natlib.ndha.example;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import com.google.inject.Guice;
import com.google.inject.Injector;

import nz.prilavia.natlib.ndha.common.ilsquery.criteria.CompositeCriteria;
import nz.prilavia.natlib.ndha.common.ilsquery.criteria.Criteria;
import nz.prilavia.natlib.ndha.common.ilsquery.criteria.Operator;
import nz.prilavia.natlib.ndha.common.ilsquery.criteria.SearchAttribute;
import nz.prilavia.natlib.ndha.common.ilsquery.criteria.SingleCriteria;
import nz.prilavia.natlib.ndha.common.ilsquery.criteria.SruQueryBuilderVisitorImpl;
import nz.prilavia.natlib.ndha.common.ilsquery.criteria.Z3950QueryBuilderVisitorImpl;
import nz.prilavia.natlib.ndha.rosettaIEMetaDataParser.DOMBasedIEMetaDataParser;
import nz.prilavia.natlib.ndha.srusearchclient.SruRequest;
import nz.prilavia.natlib.ndha.srusearchclient.SruService;

/**
 * Searches an SRU server for a title and a subject, and parses an IE METS file, as an
 * application joins the three libraries.
 */
public class ArchiveExample {

	/**
	 * Arguments: the SRU url ending in ?, a title, a subject, and an IE METS file.
	 */
	public static void main(String[] args) throws Exception {
		// The arguments are read by position: 0 is the url, 1 the title, 2 the subject and 3 the
		// METS path; fewer than four end in an ArrayIndexOutOfBoundsException.
		Criteria criteria = new CompositeCriteria(Operator.and, new SingleCriteria(SearchAttribute.Title, null, args[1]),
				new SingleCriteria(SearchAttribute.Subject, null, args[2]));
		SruQueryBuilderVisitorImpl sruQuery = new SruQueryBuilderVisitorImpl();
		// The same tree is walked twice, once by each visitor, and each visitor gathers its own
		// query text.
		criteria.accept(sruQuery);
		Z3950QueryBuilderVisitorImpl z3950Query = new Z3950QueryBuilderVisitorImpl();
		criteria.accept(z3950Query);
		System.out.println("Z39.50 query: " + z3950Query.toQuery());

		Injector injector = Guice.createInjector();
		SruRequest request = injector.getInstance(SruRequest.class);
		request.setUrl(args[0]);
		request.setQuery(sruQuery);
		System.out.println("SRU answer: " + injector.getInstance(SruService.class).execute(request));

		// The METS file is decoded as UTF-8 whatever the platform charset is.
		String mets = new String(Files.readAllBytes(Paths.get(args[3])), StandardCharsets.UTF_8);
		// The first argument is the IE PID handed to the parser, fixed here as IE1.
		System.out.println("IE: " + new DOMBasedIEMetaDataParser().parseIEMetadata("IE1", mets));
	}
}
