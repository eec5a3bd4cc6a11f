/*
 * Type tags stored with each token value; XMLSourceReaderImpl maps each tag to the SAX event it
 * replays.
 */
package local.tomas.common.xml.impl;

interface TokenNames {

    String DOC_TYPE = "doc";
    String DOC_END_TYPE = "cod";
    String CHAR_TYPE = "chr";

    String START_TOKEN_TYPE = "tok";
    String END_TOKEN_TYPE = "kot";
    String ATTRIBUTE_TYPE = "att";
    String URI_TYPE = "uri";
    String QNAME_TYPE = "qnm";
    String LOCAL_NAME_TYPE = "loc";

}
