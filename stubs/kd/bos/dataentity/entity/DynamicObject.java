/* Platform stand-in: data row: named values; a dotted name reads through referenced rows. */
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public class DynamicObject {

    private final String entity;
    private final Map<String, Object> values = new LinkedHashMap<>();

    @JsonCreator
    public DynamicObject(Map<String, Object> values) {
        this(null, values);
    }

    public DynamicObject(String entity, Map<String, ?> values) {
        this.entity = entity;
        values.forEach((k, v) -> this.values.put(k, v instanceof Map ? new DynamicObject(null, (Map<String, ?>) v) : v));
    }

    public Object get(String name) {
        int dot = name.indexOf('.');
        if (dot < 0 || values.containsKey(name)) {
            return values.get(name);
        }
        Object ref = values.get(name.substring(0, dot));
        return ref == null ? null : ((DynamicObject) ref).get(name.substring(dot + 1));
    }

    public void set(String name, Object value) {
        values.put(name, value);
    }

    public long getLong(String name) {
        Object value = get(name);
        return value == null ? 0L : ((Number) value).longValue();
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    public EntityType getDataEntityType() {
        return () -> entity;
    }

    public interface EntityType {
        String getName();
    }

    @JsonValue
    public Map<String, Object> toMap() {
        return values;
    }
}
