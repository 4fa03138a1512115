/* Platform stand-in: query filter: a property, a compare and a value, and-ed with more; the stand-in store evaluates it. */
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonCreator;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> ands = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    @JsonCreator
    static QFilter of(List<Object> triple) {
        return new QFilter((String) triple.get(0), (String) triple.get(1), triple.get(2));
    }

    public QFilter and(String property, String cp, Object value) {
        ands.add(new QFilter(property, cp, value));
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public boolean test(DynamicObject row) {
        Object v = row.get(property);
        boolean ok;
        if ("in".equals(cp)) {
            Collection<?> in = value instanceof Collection ? (Collection<?>) value : Arrays.asList((Object[]) value);
            ok = in.stream().anyMatch(x -> compare(v, x) == 0);
        } else {
            int c = compare(v, value);
            // Any other compare, such as "like" or "not in", matches no row here, though the
            // platform filter supports such operators.
            ok = "!=".equals(cp) ? c != 0 : cp.contains("=") && c == 0 || cp.startsWith("<") && c < 0 || cp.startsWith(">") && c > 0;
        }
        return ok && ands.stream().allMatch(f -> f.test(row));
    }

    public static int compare(Object a, Object b) {
        a = norm(a);
        b = norm(b);
        if (a == null || b == null) {
            return a == b ? 0 : a == null ? -1 : 1;
        }
        return a instanceof BigDecimal && b instanceof BigDecimal ? ((BigDecimal) a).compareTo((BigDecimal) b) : a.toString().compareTo(b.toString());
    }

    private static Object norm(Object o) {
        // Dates compare by day only, since their time of day is dropped here, unlike a database
        // compare of date-time values.
        return o instanceof Number ? new BigDecimal(o.toString()) : o instanceof Date ? new SimpleDateFormat("yyyy-MM-dd").format(o) : o;
    }
}
