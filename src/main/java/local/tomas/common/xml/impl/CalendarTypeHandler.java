/*
 * Writes a Calendar as seven int children: year, month, day of month, hour of day, minute, second
 * and millisecond, always in that order, each through the int type handler. Reading starts from
 * Calendar.getInstance() and sets each named child back onto the matching Calendar field.
 * fieldList fixes the write order, and fieldMap maps each name to its Calendar field constant. The
 * static block fills both once, when the class loads.
 */
package local.tomas.common.xml.impl;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import local.tomas.common.xml.XMLException;
import local.tomas.common.xml.XMLSerializer;
import local.tomas.common.xml.XMLTokenGenerator;
import local.tomas.common.xml.XMLTypeHandler;

public class CalendarTypeHandler extends DefaultTypeHandler {

    public static final String YEAR_FIELD = "year";
    public static final String MONTH_FIELD = "month";
    public static final String DAY_FIELD = "day";
    public static final String HOUR_FIELD = "hour";
    public static final String MINUTE_FIELD = "minute";
    public static final String SECOND_FIELD = "second";
    public static final String MILLISECOND_FIELD = "milli";

    /**
     * Resolved when the class is initialised, so XMLSerializer must already be able to supply the
     * int handler at that point.
     */
    private static final XMLTypeHandler intTypeHandler = XMLSerializer.getTypeHandler(int.class);

    /**
     * HashMap iteration order is unspecified, so lookups use this map while the list beside it
     * keeps the write order.
     */
    private static Map<String,Integer> fieldMap = new HashMap<String,Integer>();
    private static List<String> fieldList = new ArrayList<String>();

    private static void registerField(String name, int id) {
        fieldList.add(name);
        fieldMap.put(name, new Integer(id));
    }

    static {
        registerField(YEAR_FIELD, Calendar.YEAR);
        registerField(MONTH_FIELD, Calendar.MONTH);
        registerField(DAY_FIELD, Calendar.DAY_OF_MONTH);
        registerField(HOUR_FIELD, Calendar.HOUR_OF_DAY);
        registerField(MINUTE_FIELD, Calendar.MINUTE);
        registerField(SECOND_FIELD, Calendar.SECOND);
        registerField(MILLISECOND_FIELD, Calendar.MILLISECOND);
    }

    public CalendarTypeHandler() {
        super(Calendar.class);
    }

    @Override
    public Object newInstance(Class<?> type) throws XMLException {
        // A fresh instance starts at the current time in the default zone. Any field never read
        // from input keeps its current-time value.
        return Calendar.getInstance();
    }

    protected void marshallValue(Class type, Object src, XMLTokenGenerator gen) throws XMLException {
        Calendar cal = (Calendar)src;

        for (String fieldName : fieldList) {
            // Values are Calendar's raw field values, so the month is zero-based: March is written
            // as 2, and setProperty sets 2 back, which keeps the round trip consistent.
            intTypeHandler.marshall(
                    fieldName,
                    int.class,
                    new Integer(cal.get(fieldMap.get(fieldName).intValue())),
                    gen);
        }
    }

    public void setProperty(
            Object dest,
            String name,
            int index,
            Object value) throws XMLException {
        // Only the seven registered names are accepted. Any other name is rejected.
        Integer i = fieldMap.get(name);
        if (i == null) {
            throw new XMLException("no property " + name + " on Calendar");
        }

        Calendar cal = (Calendar)dest;
        // The value must be an Integer. Calendar.set only stores the field, so conflicting or
        // out-of-range values are resolved when the calendar next computes its time.
        cal.set(i.intValue(), ((Integer)value).intValue());
    }
}
