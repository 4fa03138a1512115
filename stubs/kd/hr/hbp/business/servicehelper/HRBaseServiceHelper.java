/* Platform stand-in: ORM helper over tables of rows in memory, which kd.bos.host.Host loads and writes back. */
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class HRBaseServiceHelper {

    public static final Map<String, List<DynamicObject>> TABLES = new LinkedHashMap<>();

    private final String entity;

    private HRBaseServiceHelper(String entity) {
        this.entity = entity;
    }

    public static HRBaseServiceHelper create(String entity) {
        return new HRBaseServiceHelper(entity);
    }

    private List<DynamicObject> rows() {
        return TABLES.computeIfAbsent(entity, k -> new ArrayList<>());
    }

    public List<DynamicObject> load(QFilter... filters) {
        return rows().stream().filter(row -> Arrays.stream(filters).allMatch(f -> f.test(row))).collect(Collectors.toList());
    }

    public boolean isExists(QFilter... filters) {
        return !load(filters).isEmpty();
    }

    public List<DynamicObject> query(String select, QFilter[] filters, String orderBy, int start, int limit) {
        Stream<DynamicObject> rows = load(filters).stream();
        if (orderBy != null) {
            Comparator<DynamicObject> order = (a, b) -> 0;
            for (String part : orderBy.split(",")) {
                String[] words = part.trim().split("\\s+");
                Comparator<DynamicObject> key = (a, b) -> QFilter.compare(a.get(words[0]), b.get(words[0]));
                order = order.thenComparing(words.length > 1 && "desc".equalsIgnoreCase(words[1]) ? key.reversed() : key);
            }
            rows = rows.sorted(order);
        }
        return rows.skip(start).limit(limit < 0 ? Long.MAX_VALUE : limit).map(row -> {
            DynamicObject out = generateEmptyDynamicObject();
            for (String name : select.trim().split("\\s*,\\s*")) {
                out.set(name, row.get(name));
            }
            return out;
        }).collect(Collectors.toList());
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(entity, new LinkedHashMap<>());
    }

    public void saveOne(DynamicObject row) {
        if (rows().stream().noneMatch(r -> r == row)) {
            row.set("id", rows().stream().mapToLong(r -> r.getLong("id")).max().orElse(0L) + 1);
            rows().add(row);
        }
    }

    public int deleteByFilter(QFilter... filters) {
        List<DynamicObject> gone = load(filters);
        rows().removeAll(gone);
        return gone.size();
    }
}
