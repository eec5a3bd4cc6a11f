CREATE TABLE xml (
    xml_id INTEGER NOT NULL,
    xml_seq INTEGER NOT NULL,
    xml_type VARCHAR(3) NOT NULL,
    xml_val VARCHAR(4000),
    PRIMARY KEY (xml_id, xml_seq)
)
