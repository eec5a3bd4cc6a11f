/*
 * Writes a Date by copying its instant into a Calendar in the default zone and marshalling that
 * Calendar under "cal" with the Calendar handler. Reading takes the instant of the rebuilt
 * Calendar and stores it into the Date made by newInstance.
 */
package local.tomas.common.xml.impl;

import java.util.Calendar;
import java.util.Date;

import local.tomas.common.xml.XMLException;
import local.tomas.common.xml.XMLSerializer;
import local.tomas.common.xml.XMLTokenGenerator;
import local.tomas.common.xml.XMLTypeHandler;

public class DateTypeHandler extends DefaultTypeHandler {

    public static final String CALENDAR_FIELD = "cal";

    /**
     * Resolved when the class is initialised, through XMLSerializer.
     */
    private static final XMLTypeHandler calTypeHandler =
        XMLSerializer.getTypeHandler(Calendar.class);

    /**
     * Constructor de <code>DateTypeHandler.java</code>.
     */
    public DateTypeHandler() {
        super(Date.class);
    }

    @Override
    public Object newInstance(Class<?> type) throws XMLException {
        // A placeholder, overwritten in place when the "cal" child is read. Without that child it
        // keeps the current time.
        return new Date();
    }

    protected void marshallValue(Class type, Object src, XMLTokenGenerator gen) throws XMLException {
        Calendar cal = Calendar.getInstance();
        // The written fields are wall-clock values in the writing JVM's default zone. Reading
        // rebuilds them in the reading JVM's default zone.
        cal.setTime((Date)src);
        calTypeHandler.marshall(CALENDAR_FIELD, Calendar.class, cal, gen);
    }

    public void setProperty(
            Object dest,
            String name,
            int index,
            Object value) throws XMLException {
        // Only "cal" is accepted. Any other name throws.
        if (!name.equals(CALENDAR_FIELD)) {
            throw new XMLException("no property " + name + " on Date");
        }
        // The value must be a Calendar. The Date is changed in place through setTime, so the
        // instance the caller already holds keeps the result.
        Date date = ((Calendar)value).getTime();
        ((Date)dest).setTime(date.getTime());
    }
}
